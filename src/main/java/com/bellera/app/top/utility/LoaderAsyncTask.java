package com.bellera.app.top.utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;

public class LoaderAsyncTask extends AsyncTask<String, String, Boolean> {

    private Activity activity;
    private ProgressLoader progressLoader;
    private AsyncTaskListener asyncTaskListener=null;
    private final String title;

    /**
     * This is Constructor of LoaderAsyncTask
     * @param activity It holds Activity Context.
     */
    public LoaderAsyncTask(Activity activity){
        this.activity=activity;
        this.title= activity.getResources().getString(R.string.processing);
    }

    /**
     * This is Constructor of LoaderAsyncTask
     * @param activity It holds Activity Context.
     */
    public LoaderAsyncTask(Activity activity, String title){
        this.activity=activity;
        this.title= title;
    }

    /**
     * This method is used to set interface of LoaderAsyncTask
     * @param asyncTaskInterface It holds AsyncTaskListener.
     */
    public void setLoaderAsyncInterface(AsyncTaskListener asyncTaskInterface){
        this.asyncTaskListener =asyncTaskInterface;
    }

    /**
     * This method is used to perform any work before  your code is executed
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressLoader = new ProgressLoader(activity);
        progressLoader.showProgressDialog();
        progressLoader.setProgressTitle(title);
    }

    /**
     * This method is used to perform any work in background thread
     */
    @Override
    protected Boolean doInBackground(String... strings) {

        try {
            Thread.sleep(1000);
            if (asyncTaskListener!=null){
                asyncTaskListener.onDoInBackGround();
            }
        } catch (InterruptedException e) {
            Utils.logPrint('E',"exception--"+e.getMessage());
        }

        return false;
    }

    /**
     * This method is used to perform any work when background thread execution completed and need to update on UI thread
     */
    @Override
    protected void onPostExecute(final Boolean result) {

        if (progressLoader!=null){
            progressLoader.setProgressDescription(activity.getResources().getString(R.string.RECEIVING_TRANSACTION));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (progressLoader!=null){
                    progressLoader.closeProgressDialog();
                }

                if (asyncTaskListener !=null){
                    asyncTaskListener.onPostExecute();
                }
            }
        },1000);
    }

    /**
     * This method is called after calling publishProgress() method in  execution.
     */
    @Override
    protected void onProgressUpdate(String... text) {
    }
}
