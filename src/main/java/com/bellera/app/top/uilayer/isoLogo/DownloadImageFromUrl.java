/*
 * Downloads the logo image on an AsyncTask and saves it as logo.png in the private "isoLogos"
 * directory, reporting "Success" or "Failure" as a String through the StatusCallBack. onPreExecute
 * arms the progress dialog with a 60000 ms lifetime listener and a close listener, and both of
 * them cancel the request through cancelURL. doInBackground hands the URL to NetworkCall.
 * NetworkCall's callbacks store the Retrofit call for cancelling and pass successful responses to
 * saveImage. saveImage rejects files over 1 MB and images whose width and height both exceed
 * 1024x500, deleting the directory on each rejection.
 */
package com.bellera.app.top.uilayer.isoLogo;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitImageCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.LogoCancelListener;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadImageFromUrl extends AsyncTask<String, Void, Boolean> {

    /**
     * Set by getCall so cancelURL can cancel the request in flight; null until then.
     */
    private Call<ResponseBody> urlCall;
    /**
     * Written by onSuccess from saveImage's outcome and returned by doInBackground; it is false
     * unless a save has succeeded by the time downloadImage returns.
     */
    private boolean result;
    private final Context context;
    private final StatusCallBack callBack;
    /**
     * Resolution limits used by saveImage; an image is rejected only when it exceeds both.
     */
    private int maxWidth = 1024;
    private int maxHeight = 500;
    private DAO dao;

    private final ProgressDialog progressDialog;
    private final CommunicationListener communicationListener;
    private final LogoCancelListener logoCancelListener;

    public DownloadImageFromUrl(Context context, DAO dao, ProgressDialog progressDialog, ImageView imageView, StatusCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        this.dao = dao;
        this.progressDialog = progressDialog;

        // Given to the dialog with its lifetime: it optionally sends a diagnostic SOS with a
        // timeout message, then cancels.
        communicationListener = status -> {
            if (Utils.isLogRequired()) {

                AsosManager.getInstance().sendSos(context, dao, "LogoDownloadLog", "Timed out at Logo Downloading", true);
            }

            cancelURL();
        };

        // Runs when the user closes the dialog; it takes the same steps as the lifetime listener
        // with a different message.
        logoCancelListener = () -> {
            if (Utils.isLogRequired()) {

                AsosManager.getInstance().sendSos(context, dao, "LogoDownloadLog", "User Cancelled Logo Downloading", true);
            }
            cancelURL();
        };
    }

    /**
     * Reports "Failure" first, then cancels the stored call if getCall has provided one. With no
     * callBack, nothing is reported or cancelled.
     */
    private void cancelURL() {

        if (callBack != null) {
            callBack.getStatus("Failure");
            if (urlCall != null)
                urlCall.cancel();
        }
    }

    /**
     * Looks up the MIME type from the URL's file extension; it returns null when there is no
     * extension or the type is unknown.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (progressDialog != null) {
            progressDialog.setDialogMessage(context.getResources().getString(R.string.logo_downloading));
            progressDialog.setAlertLifeTime(60000L, communicationListener);
            progressDialog.setCloseListener(logoCancelListener);
        }


    }


    @Override
    protected Boolean doInBackground(String... args) {


        // Only the first argument is used; BitmapLogo passes the stored logo URL.
        String url = args[0];

        new NetworkCall().downloadImage(context, dao, url, new RetrofitImageCallBack() {
            @Override
            public void onSuccess(int responseCode, Response<ResponseBody> responseObject) {
                if (responseObject.isSuccessful()) {
                    result = saveImage(responseObject);
                    if (result) {
                        callBack.getStatus("Success");
                    } else {
                        callBack.getStatus("Failure");
                    }
                } else {
                    callBack.getStatus("Failure");
                }
            }

            @Override
            public void onFailure(int responseCode, Object ErrorObject) {
                Utils.logPrint('E', "image download onFailure");

                callBack.getStatus("Failure");
            }

            @Override
            public void getCall(Call<ResponseBody> call) {
                Utils.logPrint('E', "callback call object received");

                DownloadImageFromUrl.this.urlCall = call;
            }
        });
        // The return value only reflects result at this point. Status reaches the caller through
        // callBack, and onPostExecute does nothing with the value.
        Utils.logPrint('E', "callback result= " + result);

        return result;
    }


    @Override
    protected void onPostExecute(Boolean bool) {
        super.onPostExecute(bool);
    }

    private boolean saveImage(Response<ResponseBody> responseBodyResponse) {
        try {

            ResponseBody body = responseBodyResponse.body();

            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

            File directory = cw.getDir("isoLogos", Context.MODE_PRIVATE);

            File file = new File(directory, "logo.png");

            // A leftover logo.png is cleared by deleting the whole directory; if it still exists,
            // the save is abandoned rather than overwritten.
            if (file.exists()) {
                Utils.logPrint('E', "file.exists()");
                new BitmapLogo().deleteLogoDirectory(context);
            }
            if (file.exists()) {
                return false;
            }

            InputStream is = null;
            OutputStream os = null;
            try {
                byte[] data = new byte[4096];
                // contentLength is the declared length, or -1 when unknown. With -1, fileSizeInKB
                // is 0 and this pre-check passes, leaving the limit to the streaming check below.
                long fileSize = (body).contentLength();

                long fileSizeInKB = fileSize / 1024;
                long fileSizeInMB = fileSizeInKB / 1024;

                long maxLogoSizeInMB = 1;
                long maxLogoSizeInKB = maxLogoSizeInMB * 1024;

                Utils.logPrint('E', "img length= " + fileSize);
                Utils.logPrint('E', "img fileSizeInKB = " + fileSizeInKB + "kb");
                Utils.logPrint('E', "img fileSizeInMB = " + fileSizeInMB + "mb");
                Utils.logPrint('E', "img maxLogoSizeInMB = " + maxLogoSizeInMB + "mb");
                Utils.logPrint('E', "img maxLogoSizeInKB = " + maxLogoSizeInKB + "kb");

                // Integer division truncates: 1,572,864 bytes is 1536 KB and is rejected before
                // reading, while 1,049,000 bytes truncates to 1024 KB and passes here but is
                // caught while streaming.
                if (fileSizeInKB > maxLogoSizeInKB) {

                    Utils.logPrint('E', "Limit exceeded");

                    if (Utils.isLogRequired()) {

                        AsosManager.getInstance().sendSos(context, dao, "LogoDownloadLog", "Received file size is " + fileSizeInKB + "KB that is exceeded than device capable size(" + maxLogoSizeInKB + " KB). So stopped the file downloading", true);
                    }

                    new BitmapLogo().deleteLogoDirectory(context);
                    return false;
                }

                long fileSizeDownloaded = 0;

                is = body.byteStream();
                os = new FileOutputStream(file);

                while (true) {
                    int read = is.read(data);

                    if (read == -1) {
                        break;
                    }

                    fileSizeDownloaded += read;

                    // The limit is 1024 * 1024 = 1,048,576 bytes counted as actually read, so it
                    // also covers bodies whose declared length is missing or smaller than the real
                    // one.
                    if (fileSizeDownloaded > maxLogoSizeInKB * 1024) {

                        Utils.logPrint('E', "Limit exceeded");

                        if (Utils.isLogRequired()) {

                            AsosManager.getInstance().sendSos(context, dao, "LogoDownloadLog", "Received file size is more than device capable size(" + maxLogoSizeInKB + " KB). So stopped the file downloading", true);
                        }

                        os.close();
                        // Closed before the directory is deleted, and nulled so the finally block
                        // does not close it a second time.
                        os = null;
                        new BitmapLogo().deleteLogoDirectory(context);
                        return false;
                    }

                    os.write(data, 0, read);

                    Utils.logPrint('E', "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                os.flush();

                // The saved file is decoded back to check its pixel size.
                FileInputStream fis = new FileInputStream(file);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
                // Example: 1200x400 passes because the height of 400 does not exceed 500, while
                // 1200x600 is rejected.
                Utils.logPrint('E', "W " + bitmap.getWidth() + " H " + bitmap.getHeight());

                // Rejected only when both dimensions exceed the limits
                if (bitmap.getWidth() > maxWidth && bitmap.getHeight() > maxHeight) {
                    Utils.logPrint('E', "Resolution exceed.");

                    if (Utils.isLogRequired()) {

                        AsosManager.getInstance().sendSos(context, dao, "LogoDownloadLog", "Received high resolution logo w " + bitmap.getWidth() + " h " + bitmap.getHeight() + ". MaxWidth" + maxWidth + " MaxHeight " + maxHeight, true);
                    }
                    new BitmapLogo().deleteLogoDirectory(context);
                    return false;
                } else {
                    Utils.logPrint('E', "Correct resolution and size. Success logo");
                }


                // This is the only path that keeps logo.png; each rejection above deletes the
                // directory.
                return true;

            } catch (Exception e) {

                // Any read, write or decode error falls through to return false once the streams
                // are closed.
                e.printStackTrace();

            } finally {


                // An exception thrown while closing goes to the outer catch, which also returns
                // false.
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }

            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
