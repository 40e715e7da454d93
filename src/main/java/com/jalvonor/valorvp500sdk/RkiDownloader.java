/*
 * Runs a remote key download and reports progress and outcome through an OnRKIResult callback.
 * downloadKeys checks location permission, copies the key-loading configuration out of the app
 * assets with RklKeyLoader and chooses a key group. It then hands performKeyLoad a listener that
 * turns loader statuses into Onprocess, Success or Fail calls. resolveKeyGroup filters the
 * caller's group name and relies on store, which downloadKeys creates first.
 */
package com.jalvonor.valorvp500sdk;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.newland.rkl.RKLStatus;
import com.jalvonor.valorsdk.Listener.OnRKIResult;

import org.json.JSONObject;

public final  class             RkiDownloader {

    public AppLogger store;

    public RkiDownloader() {

        super();

    }

    public final void downloadKeys(Context context, String keyGroup, OnRKIResult callback) {

        store = new AppLogger();

        boolean graned  = ActivityCompat.checkSelfPermission(

                context,

                Manifest.permission.ACCESS_FINE_LOCATION

        ) == 0;

        // Checked before any loader work, so a missing permission ends with one Fail call and no
        // download.
        if (!graned) {

            callback.Fail("Location Access Permission Missing");

            return;

        }

        store.logDebug("RKIURL", "");

        store.logDebug("RKIPort", "");

        RklKeyLoader rklKeyLoader   = new RklKeyLoader();

        String configurationFile    = rklKeyLoader.extractConfig(context);

        // extractConfig returns an empty string when the asset copy fails, which lands in the
        // final else.
        if (!TextUtils.isEmpty(configurationFile)) {

            String loadKeyGroup;

            try {

                String keyGroupName = resolveKeyGroup(keyGroup);

                store.logDebug("CustomKeyGroup", keyGroupName);

                // An empty result from resolveKeyGroup, or any exception while resolving, falls
                // back to the built-in default group.
                if (keyGroupName.length() > 0) {

                    store.logDebug("LoadKeyGroup", keyGroupName);

                    loadKeyGroup = keyGroupName;

                } else {

                    loadKeyGroup = "VA-VALOR-Newland-1394";

                }

            } catch (Exception e) {

                e.printStackTrace();

                loadKeyGroup = "VA-VALOR-Newland-1394";

            }

            try {

                rklKeyLoader.performKeyLoad(context, loadKeyGroup, configurationFile, (rklStatus, statusCode, param) -> {

                    if (rklStatus == RKLStatus.ENDED) {

                        // Only ENDED is final. A zero status reports Success, and anything else
                        // builds a two-line Fail message.
                        if (statusCode != 0) {

                            store.logDebug("DownloadRkiKey", "RKI Failed------>");

                            String errorCodeLine = "";

                            String errorMessage = param;

                            try {

                                JSONObject json = new JSONObject(param);

                                // With detailErrorCode 12 the first line is "Error 12". The second
                                // line is the text after "error message = " in message, else the
                                // ErrorMessages entry, else the raw param. If param is not JSON or
                                // message is missing, the exception keeps whatever was already
                                // set, down to an empty first line and the raw param.
                                if (json.has("detailErrorCode")) {

                                    int errorCode = json.getInt("detailErrorCode");

                                    errorCodeLine = "Error " + String.valueOf(errorCode);

                                    String serverMessage = json.getString("message");

                                    if (serverMessage != null) {

                                        final int markerIndex = serverMessage.indexOf("error message = ");

                                        if (markerIndex != -1) {

                                            // 16 is the length of the marker text, so the
                                            // substring starts just after it.
                                            errorMessage = serverMessage.substring(markerIndex + 16, serverMessage.length());

                                        } else {

                                            String errMessage = ErrorMessages.getErrorMessage(errorCode);

                                            if (errMessage != null) {

                                                errorMessage = errMessage;

                                            }

                                        }

                                    }

                                }

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                            callback.Fail(errorCodeLine + "\n" + errorMessage);

                        } else {

                            callback.Success();

                        }

                    } else {

                        // Downloading Keys status
                        String param_two = StringBuild.newBuilder("Downloading Keys \n ").append(

                                String.format("RKL status: %s", rklStatus)

                        ).toString();

                        // Every non-final status is reported as progress text naming the status.
                        callback.Onprocess(param_two);

                    }

                });

            } catch (Exception exception) {

                store.logDebug("DownloadRkiKey", exception.toString());

                callback.Fail("RKI Doanload Exception");

            }

        } else {

            callback.Fail("RKI Cofiguration File Missing");

        }

    }

    public final String resolveKeyGroup(String keyGroupName) {

        try {

            this.store.logDebug("GetkeyGroupName", keyGroupName);

            // A name is kept only if it is longer than 8 characters, starts with VA- and ends with
            // 1394, both ignoring case, for example "va-store-1394". Anything else, including
            // null, returns an empty string.
            if (keyGroupName != null

                    && keyGroupName.length() > 8

                    && keyGroupName.substring(0, 3).equalsIgnoreCase("VA-")

                    && keyGroupName.substring(keyGroupName.length() - 4).equalsIgnoreCase("1394")) {

            } else {

                return "";

            }

        } catch (Exception exception) {

            this.store.logDebug("GetkeyGroupName", exception.toString());

        }

        return keyGroupName == null ? "" : keyGroupName;

    }

}
