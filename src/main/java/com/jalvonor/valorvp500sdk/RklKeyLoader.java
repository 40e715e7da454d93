/*
 * Prepares and starts a remote key load through the device's key-loading SDK. extractConfig copies
 * a bundled configuration asset into a private files folder and returns its path, or an empty
 * string on failure. performKeyLoad then sets the device group on the FUTUREX module and registers
 * a new API object with the shared RKLProcessor. It starts the processor with that path and the
 * caller's listener.
 */
package com.jalvonor.valorvp500sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.core.app.ActivityCompat;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.internal.futurex.FutureX;
import com.newland.nsdk.core.api.internal.keymanager.KeyManager;
import com.newland.nsdk.plugin.rkl.internal.InternalFutureXRKLAPI;
import com.newland.rkl.RKLListener;
import com.newland.rkl.RKLProcessor;
import com.newland.rkl.RKLStatus;
import com.newland.rkl.exception.RKLException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RklKeyLoader {

    public FutureX futureX;

    public AppLogger store;

    public InternalFutureXRKLAPI rklApi;

    /**
     * Fine and coarse location are requested together when fine location is missing.
     */
    public static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

    public RklKeyLoader() {

        super();

        store = new AppLogger();

    }

    /**
     * Setup failures are reported as ENDED with -1 and the exception message, and the load does
     * not start. context must be an Activity.
     */
    public final void performKeyLoad(Context context, String deviceGroup, String configPath, RKLListener listener) {

        KeyManager keyManager = (KeyManager) ServiceHelper.getInstance().getModuleManager().getModule("KEY_MANAGER");

        this.futureX = (FutureX)ServiceHelper.getInstance().getModuleManager().getModule("FUTUREX");

        if (ActivityCompat.checkSelfPermission(

                (Activity) context,

                Manifest.permission.ACCESS_FINE_LOCATION

        ) != 0) {

            // The request is asynchronous, so the load continues at once without waiting for the
            // user's answer. 2 is the request code the activity's result callback will see.
            ActivityCompat.requestPermissions((Activity)context, locationPermissions, 2);

        }

        try {

            this.rklApi = new InternalFutureXRKLAPI(context, ServiceHelper.getInstance().getModuleManager());

            this.store.logDebug("PerformKeyGroup", deviceGroup);

            this.futureX.setDeviceGroup(deviceGroup);

            // The API is registered on the shared processor before start is called. Any
            // RKLException or NSDKException in this block skips start entirely.
            RKLProcessor.getInstance().setAPI(this.rklApi);

        } catch (RKLException e) {

            e.printStackTrace();

            listener.onStatusChanged(RKLStatus.ENDED, -1, e.getMessage());

            return;

        } catch (NSDKException e) {

            e.printStackTrace();

            listener.onStatusChanged(RKLStatus.ENDED, -1, e.getMessage());

            return;

        }

        // Reached only after setup succeeded. listener is handed to the processor for its status
        // reports.
        RKLProcessor.getInstance().start(configPath, listener);

    }

    public final String extractConfig(Context context) {

        String fileLocation = new StringBuilder().append(context.getFilesDir()).append("/rklconfig").toString();

        File file = new File(fileLocation);

        String vendor = "FutureX";

        String configName = "RKLCONF_PRO";

        Object[] objArr = new Object[2];

        objArr[0] = vendor;

        objArr[1] = configName;

        // The asset name is "FutureX_RKLCONF_PRO", copied under the same name into the rklconfig
        // folder under files.
        String assetName = String.format("%s_%s", objArr);

        String configPath = String.format("%s/%s", file.getAbsolutePath(), assetName);

        InputStream inputStream = null;

        FileOutputStream fos = null;

        // The folder is created once and limited to owner read, write and execute.
        if (!file.exists()) {

            file.mkdirs();

            file.setWritable(true,true);

            file.setReadable(true,true);

            file.setExecutable(true,true);

        }

        File configFile = new File(configPath);

        configFile.setWritable(true,true);

        configFile.setReadable(true,true);

        configFile.setExecutable(true,true);

        // Any earlier copy is deleted, so each call rewrites the file from the asset.
        if (configFile.exists()) {

            configFile.delete();

        }

        try {

            AssetManager assetManager   = context.getAssets();

            inputStream                 = assetManager.open(assetName);

            fos                         = new FileOutputStream(configFile);

            // Copies in 1 KB chunks until read returns -1, flushing before the loop ends.
            byte[] buffer               = new byte[1024];

            while (true) {

                int length_count = inputStream.read(buffer);

                if (length_count == -1) {

                    fos.flush();

                    break;

                }

                fos.write(buffer, 0, length_count);

            }

        } catch (Exception e4) {

            e4.printStackTrace();

            // A missing asset or a write error returns an empty string, which RkiDownloader treats
            // as a missing configuration. The finally block still closes both streams.
            return "";

        } finally {

            if (inputStream != null) {

                try {

                    inputStream.close();

                } catch (IOException e6) {

                    e6.printStackTrace();

                }

            }

            if (fos != null) {

                try {

                    fos.close();

                } catch (IOException e7) {

                    e7.printStackTrace();

                }

            }

        }

        return configPath;

    }

}
