package com.bellera.app.top.uilayer.splash;

/**
 * Hands back the result of a start-up step.
 */
public interface SplashCallBack {

    void getStatus(Object object);
}
