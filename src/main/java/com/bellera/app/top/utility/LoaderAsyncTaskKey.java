package com.bellera.app.top.utility;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.LoaderAsyncInterfaceKey;

public class LoaderAsyncTaskKey extends AsyncTask<String, String, Boolean> {

    private Context context;
    private ProgressDialog progressDialog;
    private LoaderAsyncInterfaceKey loaderAsyncInterface=null;
    private final String title;
    private String description;

    /**
     * This is Constructor of LoaderAsyncTaskKey
     * @param context It holds Activity Context.
     */
    public LoaderAsyncTaskKey(Context context){
        this.context=context;
        this.title= context.getResources().getString(R.string.processing);
    }

    /**
     * This is Constructor of LoaderAsyncTaskKey
     * @param context It holds Activity Context.
     */
    public LoaderAsyncTaskKey(Context context, String title){
        this.context=context;
        this.title= title;
    }

    /**
     * This is Constructor of LoaderAsyncTaskKey
     * @param context It holds Activity Context.
     */
    public LoaderAsyncTaskKey(Context context, String title,String description){
        this.context=context;
        this.title= title;
        this.description= description;
    }

    /**
     * This method is used to set interface of LoaderAsyncTaskKey
     * @param loaderAsyncInterface It holds LoaderAsyncInterfaceKey.
     */
    public void setLoaderAsyncInterface(LoaderAsyncInterfaceKey loaderAsyncInterface){
        this.loaderAsyncInterface =loaderAsyncInterface;
    }

    /**
     * This method is used to perform any work before  your code is executed
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.initDialog((Activity) context,context);
        progressDialog.setDialogTitle(title);
        progressDialog.setDialogMessage(description);
    }

    /**
     * This method is used to perform any work in background thread
     */
    @Override
    protected Boolean doInBackground(String... strings) {

        try {
            Thread.sleep(1000);
            if (loaderAsyncInterface!=null){
                loaderAsyncInterface.onDoInBackGround();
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

        if (progressDialog!=null){
            progressDialog.setDialogMessage(context.getResources().getString(R.string.RECEIVING_TRANSACTION));
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (progressDialog!=null){
                    progressDialog.closeProgressDialog();
                }

                if (loaderAsyncInterface !=null){
                    loaderAsyncInterface.onPostExecute(result);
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
