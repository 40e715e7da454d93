/*
 * Forwards AsyncTask's lifecycle to an AsyncTaskListener: the pre- and post-execute callbacks run
 * on the UI thread and the background callback runs on AsyncTask's worker. Each callback is
 * skipped when the listener is null.
 */
package com.bellera.app.top.utility.local_db;

import android.os.AsyncTask;

import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

public class WebserviceAsyncTask extends AsyncTask<String, String, Boolean> {

	private AsyncTaskListener asyncTaskListener;

	public WebserviceAsyncTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... aurl) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onDoInBackGround();
		}
		// The fixed false result never reaches the listener, because onPostExecute calls it
		// without arguments.
		return false;
	}

	@Override
	protected void onPostExecute(final Boolean result) {

		if (asyncTaskListener != null)
			asyncTaskListener.onPostExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

}
