/*
 * Thin facade over the SDK that SecondaryDisplaySdkFactory picks, turning its DisplayResult
 * replies into plain int codes. init starts the SDK and sets ready from its callback, and
 * showImage, showView and clear each check readiness before calling the SDK. They return 0 on
 * success, -1 for a null or empty argument, -2 for an image extension other than jpg, jpeg, png or
 * gif, -10 when the SDK is neither ready nor available, and otherwise the SDK's own failure code.
 */
package com.bellera.app.invokekozen.secondarydisplay;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bellera.app.invokekozen.secondarydisplay.enums.MediaType;
import com.bellera.app.invokekozen.secondarydisplay.listeners.InitCallback;
import com.bellera.app.invokekozen.secondarydisplay.models.DisplayResult;
import com.bellera.app.invokekozen.secondarydisplay.models.InitConfig;
import com.bellera.app.invokekozen.secondarydisplay.models.MediaAsset;

public class SecondaryDisplay {
    private static final String TAG = "SecondaryDisplay";

    private final SecondaryDisplaySdk sdk;
    /**
     * volatile because the init callback writes it, possibly on another thread, while the show
     * methods read it.
     */
    private volatile boolean ready;

    public SecondaryDisplay() {
        sdk = SecondaryDisplaySdkFactory.create();
    }

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, InitCallback callback) {
        // A null context is reported as -1 through the callback, if one was given, and the SDK is
        // never initialized.
        if (context == null) {
            Log.e(TAG, "init failed: context is null");
            if (callback != null) {
                callback.onResult(-1, "context is null");
            }
            return;
        }
        // Cleared first so a result from an earlier init is not trusted while this one is pending.
        ready = false;
        // Passing the application context means the SDK cannot hold on to a caller's Activity.
        sdk.initialize(context.getApplicationContext(), new InitConfig(), (code, message) -> {
            // Ready needs both a zero code and an SDK that reports itself available.
            ready = code == 0 && sdk.isAvailable();
            Log.d(TAG, "init code=" + code + " message=" + message + " ready=" + ready);
            if (callback != null) {
                callback.onResult(code, message);
            }
        });
    }

    public int showImage(String imagePath) {
        if (imagePath == null || imagePath.trim().isEmpty()) {
            Log.e(TAG, "showImage failed: path is empty");
            return -1;
        }
        // The guard passes if either init succeeded or the SDK reports itself available, so
        // showing works even before the init callback has run.
        if (!ready && !sdk.isAvailable()) {
            Log.e(TAG, "showImage failed: not initialized / not ready");
            return -10;
        }

        MediaType type = detectMediaType(imagePath);
        if (type == null) {
            Log.e(TAG, "showImage failed: unsupported type (use jpeg/png/gif): " + imagePath);
            return -2;
        }

        DisplayResult r = sdk.showImage(new MediaAsset(imagePath, type));
        if (!r.isSuccess()) {
            Log.e(TAG, "showImage failed: code=" + r.getCode() + " message=" + r.getMessage());
            return r.getCode();
        }
        return 0;
    }

    public int showView(android.view.View view) {
        if (view == null) {
            Log.e(TAG, "showView failed: view is null");
            return -1;
        }
        if (!ready && !sdk.isAvailable()) {
            Log.e(TAG, "showView failed: not initialized / not ready");
            return -10;
        }
        DisplayResult r = sdk.showView(view);
        if (!r.isSuccess()) {
            Log.e(TAG, "showView failed: code=" + r.getCode() + " message=" + r.getMessage());
            return r.getCode();
        }
        return 0;
    }

    public int clear() {
        if (!ready && !sdk.isAvailable()) {
            Log.e(TAG, "clear failed: not initialized / not ready");
            return -10;
        }
        DisplayResult r = sdk.clearScreen();
        if (!r.isSuccess()) {
            Log.e(TAG, "clear failed: code=" + r.getCode() + " message=" + r.getMessage());
            return r.getCode();
        }
        return 0;
    }

    public void release() {
        ready = false;
        sdk.release();
    }

    public boolean isReady() {
        return ready || sdk.isAvailable();
    }

    private static MediaType detectMediaType(String path) {
        // Example: "/sdcard/Ads/Logo.PNG" is lowercased, cut to "logo.png" after the last slash or
        // backslash, and "png" maps to PNG. Cutting at the slash first means "a.b/file" finds no
        // dot and returns null, while "file." yields an empty extension and also returns null.
        String p = path.toLowerCase();
        int lastSlash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        if (lastSlash >= 0) {
            p = p.substring(lastSlash + 1);
        }
        int dot = p.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = p.substring(dot + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return MediaType.JPEG;
            case "png":
                return MediaType.PNG;
            case "gif":
                return MediaType.GIF;
            default:
                return null;
        }
    }
}
