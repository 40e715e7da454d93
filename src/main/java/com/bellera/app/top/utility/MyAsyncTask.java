/*
 * Passes each AsyncTask lifecycle step to an optional AsyncTaskListener: onPreExecute and
 * onPostExecute run on the UI thread, and onDoInBackGround runs on the worker thread. The string
 * parameters are ignored, the background step always returns false, and that result is never
 * handed to the listener. The value and data fields only hold what callers set and read around
 * execution.
 */
package com.bellera.app.top.utility;

import android.os.AsyncTask;

import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

public class MyAsyncTask extends AsyncTask<String, String, Boolean> {


    double value;

    Object data=null;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    private AsyncTaskListener asyncTaskListener =null;

    public void setAsyncInterface(AsyncTaskListener asyncTaskInterface){
        this.asyncTaskListener =asyncTaskInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (asyncTaskListener !=null){
            asyncTaskListener.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if (asyncTaskListener !=null){
            asyncTaskListener.onDoInBackGround();
        }

        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (asyncTaskListener !=null){
            asyncTaskListener.onPostExecute();
        }
    }
}
