/*
 * Logs each Android lifecycle transition of whatever LifecycleOwner it is added to, writing one
 * verbose entry under the tag "LogLife" per callback. All six DefaultLifecycleObserver callbacks
 * are overridden and marked final, so subclasses cannot change or silence them, and the owner
 * argument is ignored.
 */
package com.jalvonor.valorsdk.newlandSdkHelp.utils;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class LogLife implements DefaultLifecycleObserver {
    @Override
    final public void onCreate(LifecycleOwner owner) {
        Log.v("LogLife", "null->onCreate");
    }

    @Override
    final public void onDestroy(LifecycleOwner owner) {
        Log.v("LogLife", "null->onDestroy");
    }

    @Override
    final public void onPause(LifecycleOwner owner) {
        Log.v("LogLife", "null->onPause");
    }

    @Override
    final public void onResume(LifecycleOwner owner) {
        Log.v("LogLife", "null->onResume");
    }

    @Override
    final public void onStart(LifecycleOwner owner) {
        Log.v("LogLife", "null->onStart");
    }

    @Override
    final public void onStop(LifecycleOwner owner) {
        Log.v("LogLife", "null->onStop");
    }
}
