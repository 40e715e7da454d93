package com.bellera.app.top.uilayer.interfaces;

/**
 * Background work and completion of LoaderAsyncTaskKey.
 */
public interface LoaderAsyncInterfaceKey {

    void onDoInBackGround();

    void onPostExecute(Boolean result);
}
