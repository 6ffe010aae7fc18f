/*
 * Base async task that ties a BaseActivity's progress dialog to the task's lifecycle. onPreExecute
 * shows or hides the dialog according to the flag, and onPostExecute and onCancelled hide it.
 * Subclasses that override these callbacks must call super to keep this behavior.
 */
package com.quabetro.izdorov.sync;

import android.os.AsyncTask;

import com.quabetro.izdorov.activity.base.BaseActivity;

public abstract class HPAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
	protected BaseActivity baseActivity = null;
	/**
	 * Defaults to true, so the one-argument constructor shows the dialog.
	 */
	private Boolean isShowProgress = true;

	public HPAsyncTask(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public HPAsyncTask(BaseActivity baseActivity, Boolean isShowProgress) {
		this.baseActivity = baseActivity;
		this.isShowProgress = isShowProgress;
	}

	@Override
	protected void onCancelled() {
		try {
			// Any error while hiding the dialog is printed and swallowed, so super.onCancelled
			// still runs.
			baseActivity.hideProgressDialog();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}

	protected void onStarted() {
		try {
			if (isShowProgress) {
				baseActivity.showProgressDialog();
			} else {
				baseActivity.hideProgressDialog();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(R result) {
		try {
			baseActivity.hideProgressDialog();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		onStarted();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(G... values) {
		super.onProgressUpdate(values);
	}

}
