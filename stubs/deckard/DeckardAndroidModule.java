package deckard;

import android.app.Application;

import deckard.android.os.AndroidHandler;
import deckard.content.Context;
import deckard.content.android.AndroidContext;
import deckard.graphics.BitmapFactory;
import deckard.graphics.android.AndroidBitmapUtil;
import deckard.hardware.Connections;
import deckard.os.Handler;
import deckard.util.Base64;
import deckard.util.android.AndroidBase64;

import java.io.IOException;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class DeckardAndroidModule {
    private final Application application;

    public DeckardAndroidModule(Application application) {
        this.application = application;
    }

    public Context provideContext() {
        return new AndroidContext(application);
    }

    /** Posts to the application's main thread. */
    public Handler provideHandler() {
        return new AndroidHandler();
    }

    public Base64 provideBase64() {
        return new AndroidBase64();
    }

    public Connections provideConnections() {
        return new Connections();
    }

    public BitmapFactory provideBitmapFactory() {
        return data -> {
            try {
                return AndroidBitmapUtil.convertToBitmap(data, data.length);
            } catch (IOException e) {
                return null;
            }
        };
    }
}
