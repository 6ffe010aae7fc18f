/*
 * Shows long Toast messages from any thread by posting the work to the shared
 * BaseActivity.handler, so the Toast is built wherever that handler runs. Any exception raised
 * while showing it is printed instead of thrown. The two trouble variants show the text they are
 * given, or a fixed fallback when it is null, empty or only whitespace.
 */
package com.quabetro.izdorov.utils;

import android.content.Context;
import android.widget.Toast;

import com.quabetro.izdorov.activity.base.BaseActivity;

public class MessageDialogUtil {

	public static void alertMessage(final Context ctx, final String message) {
		// The call returns as soon as the Runnable is queued, before the Toast appears. This is
		// why ctx and message are final: the Runnable captures them for the later run.
		BaseActivity.handler.post(new Runnable() {
			public void run() {
				try {
					Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

    public static void alertTroubleDB(final Context ctx, final String err) {
        BaseActivity.handler.post(new Runnable() {
            public void run() {
                try {
                    // The null check comes first so that trim is never called on null.
                    if (err == null || err.trim().equals("")) {
                        Toast.makeText(ctx, "Trouble with database", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ctx, err, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void alertTroubleBE(final Context ctx, final String err) {
        BaseActivity.handler.post(new Runnable() {
            public void run() {
                try {
                    if (err == null || err.trim().equals("")) {
                        Toast.makeText(ctx, "Trouble with back-end", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ctx, err, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
