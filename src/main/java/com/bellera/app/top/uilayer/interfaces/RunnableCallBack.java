package com.bellera.app.top.uilayer.interfaces;

/**
 * Told when a posted runnable has run.
 */
public interface RunnableCallBack {

    void onRunnableExecuted();
}
