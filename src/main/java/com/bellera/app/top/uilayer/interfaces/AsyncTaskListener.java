package com.bellera.app.top.uilayer.interfaces;

/**
 * The three stages of a background task: before, in the background, after.
 */
public interface AsyncTaskListener {

    void onPreExecute();

    void onDoInBackGround();

    void onPostExecute();
}
