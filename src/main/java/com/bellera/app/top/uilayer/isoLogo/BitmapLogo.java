/*
 * Manages a customer logo kept in app-private storage: deciding from the ScreenTimer settings
 * whether it is enabled, downloading it when its URL changes, deleting it, and showing a saved
 * image file in an image view. downloadLogo drives the flow by chaining isEnabledIsoLogo,
 * isEnabledIsoLogoAndUrlHasChanges, deleteLogoDirectory and downloadImage through callbacks. The
 * ScreenTimer object and the last logo URL are shared through static accessors on BaseActivity.
 * When no ScreenTimer is cached there, it is read from the DAO on a background task and then
 * cached. The URL check must run before downloadImage, because it stores the new URL that the
 * download then fetches.
 */
package com.bellera.app.top.uilayer.isoLogo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.File;
import java.io.FileInputStream;

public class BitmapLogo {
    /**
     * The last decoded bitmap and the one shown; scaledBitmap is the same object as bitmap when no
     * scaling happened. Both are kept so the next setImageNew call on this instance can recycle
     * them.
     */
    Bitmap bitmap, scaledBitmap;

    //This method sets the image on the ImageView. Images larger than 1000 px are scaled down by half
    public void setImageNew(Context context, AppCompatImageView imageView, String path) {

        // Any exception thrown before the UI-thread work is posted is printed here rather than
        // thrown to the caller.
        try {
            Activity activity = (Activity) context;
            //Here we check activity is alive or not. if alive we will perform the operation, otherwise not.
            if (context != null && imageView != null && Utils.checkStringValue(path) && !activity.isFinishing() && !activity.isDestroyed()) {

                (activity).runOnUiThread(() -> {

                    File file = new File(path);

                    try {

                        Bitmap decoded;
                        // The file is fully decoded before the old bitmaps are recycled, so if
                        // reading or decoding fails the image currently shown stays in place.
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            decoded = BitmapFactory.decodeStream(inputStream);
                        }
                        // decodeStream returns null for data it cannot decode; throwing sends that
                        // case to the catch below, which only logs it.
                        if (decoded == null) {
                            throw new IllegalStateException("BitmapLogo decode returned null");
                        }

                        // Old bitmaps are recycled only when both references are set, which is
                        // after an earlier successful call on this same instance.
                        if (bitmap != null && scaledBitmap != null) {
                            bitmap.recycle();
                            scaledBitmap.recycle();
                            bitmap = null;
                            scaledBitmap = null;
                            Utils.logPrint('E', "BitmapLogo recycle done");
                        }

                        bitmap = decoded;
                        Utils.logPrint('E', "W " + bitmap.getWidth() + " H " + bitmap.getHeight());

                        // Example: a 2000x1200 image is over the limit on width, so resize gets
                        // bounds 1000x600 and yields 1000x600; a 900x900 image is shown as
                        // decoded.
                        if (bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000) {
                            scaledBitmap = resize(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        } else {
                            scaledBitmap = bitmap;
                        }

                        Utils.logPrint('E', "W " + scaledBitmap.getWidth() + " H " + scaledBitmap.getHeight());

                        // This runs inside runOnUiThread, since view updates must happen on the UI
                        // thread.
                        imageView.setImageBitmap(scaledBitmap);


                    } catch (Exception e) {
                        Utils.logPrint('E', "BitmapLogo file Exception : " + Utils.stackTraceToString(e));
                    }
                });
            } else {

                // Nothing is posted when an argument is missing or empty, or the activity is
                // finishing or destroyed.
                Utils.logPrint('E', "activity finished");
            }

        } catch (Exception exception) {

            exception.printStackTrace();
        }

    }


    /**
     * Resize the bitmap without losing it's aspect ratio
     *
     * @param image     Original bitmap
     * @param maxWidth  resized bitmap's new widht
     * @param maxHeight resized bitmap's new height
     * @return the resized bitmap, or the original one if a bound is not positive
     */
    private Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        Utils.logPrint('E', "maxWidth " + maxWidth + " maxHeight " + maxHeight);
        // Non-positive bounds, as from halving a 1-pixel side with integer division, return the
        // image unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;
            Utils.logPrint('E', "ratioBitmap " + ratioBitmap + " ratioMax " + ratioMax);
            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // The tighter bound is kept and the other side is derived from the image's ratio.
            // Example: 800x400 (ratio 2.0) into 600x600 (ratio 1.0) takes the else branch, giving
            // width 600 and height 600 / 2.0 = 300.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            // Filtering is enabled for smoother downscaling; the caller still holds the original
            // in its bitmap field.
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    //This method downloads the logo image, replacing the old one
    public void downloadImage(Context context, DAO dao, ProgressDialog progressDialog, StatusCallBack callBackResponse) {
        // Passes no image view and forwards only String statuses ("Success" or "Failure") to the
        // caller. It fetches whatever URL BaseActivity holds at execute time, which
        // isEnabledIsoLogoAndUrlHasChanges sets.
        new DownloadImageFromUrl(context, dao, progressDialog, null, new StatusCallBack() {
            @Override
            public void getStatus(Object object) {

                if (object instanceof String)
                    callBackResponse.getStatus(object);

            }
        }).execute(BaseActivity.getIsoLogoURL());
    }


    // This method determines from the screenTimer object whether logo enabled or not.
    public void isEnabledIsoLogo(Context context, DAO dao, StatusCallBack callBack) {
        // The cached ScreenTimer is used when present. Otherwise it is loaded from the DAO on a
        // background task and cached in BaseActivity, and the result arrives in onPostExecute, so
        // the callback may run after this method returns.
        if (BaseActivity.getScreenTimerObject() != null) {

            ScreenTimer screenTimer = BaseActivity.getScreenTimerObject();

            // Enabled means CUST_LOGO equals "1" ignoring case and LOGO_URL passes
            // Utils.checkStringValue. When disabled, the stored logo URL is cleared, so a later
            // enable counts as a URL change.
            if (Utils.checkStringValue(screenTimer.getCUST_LOGO()) &&
                    screenTimer.getCUST_LOGO().equalsIgnoreCase("1") && Utils.checkStringValue(screenTimer.getLOGO_URL())) {
                Utils.logPrint('E', "ScreenTimerObject from Buffer_OBJ isEnabledIsoLogo");

                callBack.getStatus(true);
            } else {
                Utils.logPrint('E', "ScreenTimerObject from Buffer_OBJ isEnabledIsoLogo");

                BaseActivity.setIsoLogoURL("");

                callBack.getStatus(false);

            }

        } else {
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    return dao.getScreenTimer();
                }

                @Override
                public void onPostExecute(Object object) {

                    if (object instanceof ScreenTimer) {
                        ScreenTimer screenTimer = (ScreenTimer) object;
                        BaseActivity.setScreenTimerObject(screenTimer);

                        if (Utils.checkStringValue(screenTimer.getCUST_LOGO()) &&
                                screenTimer.getCUST_LOGO().equalsIgnoreCase("1") && Utils.checkStringValue(screenTimer.getLOGO_URL()))

                            callBack.getStatus(true);
                        else {
                            BaseActivity.setIsoLogoURL("");
                            callBack.getStatus(false);
                        }
                    } else {
                        // A non-ScreenTimer result from the DAO reports disabled without clearing
                        // the stored URL.
                        callBack.getStatus(false);
                    }
                }
            }.execute();

        }


    }

    /**
     * Synchronous form of the same enable rule for a ScreenTimer already in hand; null counts as
     * disabled.
     */
    public boolean isEnabledIsoLogo(ScreenTimer screenTimer) {

        return screenTimer != null && Utils.checkStringValue(screenTimer.getCUST_LOGO()) &&
                screenTimer.getCUST_LOGO().equalsIgnoreCase("1") && Utils.checkStringValue(screenTimer.getLOGO_URL());
    }


    //This method determines from the screenTimer object whether URL changes to the last stored one.
    public void isEnabledIsoLogoAndUrlHasChanges(Context context, DAO dao, StatusCallBack callBack) {
        // Reports true only when the logo is enabled and its URL differs from the one stored in
        // BaseActivity. The new URL is stored before reporting, so a second call with unchanged
        // settings reports false.
        if (BaseActivity.getScreenTimerObject() != null) {

            ScreenTimer screenTimer = BaseActivity.getScreenTimerObject();

            if (Utils.checkStringValue(screenTimer.getCUST_LOGO()) &&
                    screenTimer.getCUST_LOGO().equalsIgnoreCase("1") && Utils.checkStringValue(screenTimer.getLOGO_URL())) {

                // An empty stored URL never matches, so the first check after startup or after a
                // disable reports a change.
                if (Utils.checkStringValue(BaseActivity.getIsoLogoURL()) &&
                        Utils.checkStringValue(BaseActivity.getIsoLogoURL()) && BaseActivity.getIsoLogoURL().equals(screenTimer.getLOGO_URL())) {
                    Utils.logPrint('E', "ScreenTimerObject from Buffer_OBJ isEnabledIsoLogoAndUrlHasChanges");
                    callBack.getStatus(false);
                } else {
                    BaseActivity.setIsoLogoURL(screenTimer.getLOGO_URL());
                    Utils.logPrint('E', "ScreenTimerObject from Buffer_OBJ isEnabledIsoLogoAndUrlHasChanges");

                    callBack.getStatus(true);
                }
            } else {
                BaseActivity.setIsoLogoURL("");
                callBack.getStatus(false);
            }

        } else {
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    return dao.getScreenTimer();
                }

                @Override
                public void onPostExecute(Object object) {

                    if (object instanceof ScreenTimer) {
                        ScreenTimer screenTimer = (ScreenTimer) object;
                        BaseActivity.setScreenTimerObject(screenTimer);

                        if (Utils.checkStringValue(screenTimer.getCUST_LOGO()) &&
                                screenTimer.getCUST_LOGO().equalsIgnoreCase("1") && Utils.checkStringValue(screenTimer.getLOGO_URL())) {
                            if (Utils.checkStringValue(BaseActivity.getIsoLogoURL()) &&
                                    Utils.checkStringValue(BaseActivity.getIsoLogoURL()) && BaseActivity.getIsoLogoURL().equals(screenTimer.getLOGO_URL())) {

                                callBack.getStatus(false);
                            } else {
                                BaseActivity.setIsoLogoURL(screenTimer.getLOGO_URL());

                                callBack.getStatus(true);
                            }
                        } else {
                            BaseActivity.setIsoLogoURL("");
                            callBack.getStatus(false);
                        }

                    } else {
                        // Unlike isEnabledIsoLogo, a failed DB read here also clears the stored
                        // URL.
                        BaseActivity.setIsoLogoURL("");
                        callBack.getStatus(false);
                    }
                }
            }.execute();

        }

    }

    //Deleting the logo directory
    public void deleteLogoDirectory(Context context) {

        // Uses the application context and the same "isoLogos" name as saveImage, so both resolve
        // to the same private directory. getDir creates the directory if it is absent, so it
        // exists just before the delete.
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        File directoryToDelete = cw.getDir("isoLogos", Context.MODE_PRIVATE); // Make sure To Use Same Storage path while Store and Retrieve Images.

        Utils.logPrint('E', "directoryToDelete = " + directoryToDelete.getAbsolutePath());

        boolean isDeleted = InternalStorageManager.getInstance().deleteFileOrDirectory(directoryToDelete);

        Utils.logPrint('E', "directoryToDeleted = " + isDeleted);

    }


    /**
     * Runs the steps in order: enabled check, URL-change check, removal of the old logo, then the
     * download. Each branch ends by calling callBackMain with an empty string, so the caller
     * learns only that the flow finished; the outcome is shown through progressDialog messages.
     */
    public void downloadLogo(Activity activity, DAO dao, Context context, ProgressDialog progressDialog, StatusCallBack callBackMain) {

        isEnabledIsoLogo(context, dao, result -> {
            if (result instanceof Boolean) {

                if ((Boolean) result) {
                    isEnabledIsoLogoAndUrlHasChanges(context, dao, result1 -> {

                        if (result1 instanceof Boolean) {

                            if ((Boolean) result1) {

                                Utils.logPrint('E', "logo has change");

                                if (progressDialog != null) {
                                    progressDialog.setDialogMessage(context.getResources().getString(R.string.logo_downloading));

                                }

                                // The old logo is removed before the download so saveImage finds
                                // no existing file. On a failed or non-String result the directory
                                // is deleted again, so no rejected logo is left behind.
                                deleteLogoDirectory(context);

                                downloadImage(context, dao, progressDialog, result2 -> {
                                    if (result2 instanceof String) {

                                        String result2Response = (String) result2;

                                        Utils.logPrint('E', "logo download status= " + result2Response);


                                        if (!result2Response.equalsIgnoreCase("Success")) {

                                            if (progressDialog != null) {
                                                progressDialog.setDialogMessage(context.getResources().getString(R.string.logo_download_fail));

                                            }

                                            deleteLogoDirectory(context);

                                        } else {
                                            if (progressDialog != null) {
                                                progressDialog.setDialogMessage(context.getResources().getString(R.string.logo_downloaded));
                                            }
                                        }


                                    } else {
                                        deleteLogoDirectory(context);
                                    }

                                    callBackMain.getStatus("");

                                });

                            } else {
                                // The URL is unchanged, so the stored logo is kept and nothing is
                                // downloaded.
                                callBackMain.getStatus("");

                            }

                        } else {

                            deleteLogoDirectory(context);

                            callBackMain.getStatus("");

                        }

                    });
                } else {
                    Utils.logPrint('E', "logo disabled ");

                    // The logo is disabled, so any stored copy is removed.
                    deleteLogoDirectory(context);

                    callBackMain.getStatus("");

                }
            } else {
                deleteLogoDirectory(context);

                callBackMain.getStatus("");

            }
        });

    }
}
