package deckard.provider;

import android.content.ContentResolver;
import android.os.Build;

import deckard.content.Platform;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public class Settings {

    public static class Secure {

        public enum SecureSetting {
            DEVICEID
        }

        /** The setting's value; the device id is Android's secure ANDROID_ID. */
        public static String getString(Object contentResolver, SecureSetting setting) {
            if (setting == SecureSetting.DEVICEID && contentResolver instanceof ContentResolver) {
                return android.provider.Settings.Secure.getString((ContentResolver) contentResolver,
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            return null;
        }

        public static Platform getPlatform(Object contentResolver) {
            return Platform.ANDROID;
        }

        public static String getPlatformVersion(Object contentResolver) {
            return Build.VERSION.RELEASE;
        }
    }
}
