package com.bellera.app.top.utility;

import android.os.AsyncTask;

import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

/**
 * Runs a host communication in the background and reports its three stages to the listener.
 */
public class CommunicationAsyncTask extends AsyncTask<String, String, Boolean> {

    private final AsyncTaskListener asyncTaskListener;

    public CommunicationAsyncTask(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        asyncTaskListener.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        asyncTaskListener.onDoInBackGround();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        asyncTaskListener.onPostExecute();
    }
}
