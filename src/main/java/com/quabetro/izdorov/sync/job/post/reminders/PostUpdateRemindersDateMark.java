/*
 * Reports the current time in whole seconds to the reminders service, together with the session
 * token and a flag for whether recommendations were viewed. It returns 0 on success, 101 without
 * internet, 100 in offline mode and 202 otherwise.
 */
package com.quabetro.izdorov.sync.job.post.reminders;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.sync.job.Job;

import java.util.Date;

public class PostUpdateRemindersDateMark extends Job {

	/**
	 * Fixed at construction; the no-argument constructor sets it to false.
	 */
	private boolean isRecommendationsViewed = false;

	public PostUpdateRemindersDateMark() {
		this(false);
	}

	public PostUpdateRemindersDateMark(boolean isRecommendationsViewed) {
		this.isRecommendationsViewed = isRecommendationsViewed;
	}

	@Override
	public int execute() {
		// Starts at 202, so the server connection, illegal state and HTTP response catches, which
		// set nothing, return that value.
		int result = 202;
		try {
			// Milliseconds are divided by 1000 with integer division, e.g. 12999 ms becomes 12.
			ServerServiceManager.getInstance().getRemindersService().updateDateMarks((new Date().getTime() / 1000),
					HPModel.getInstance().getSessionToken(), isRecommendationsViewed);
			result = 0;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			result = 101;
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			result = 100;
		}
		return result;
	}

	@Override
	public void notifyUI() {

	}

}
