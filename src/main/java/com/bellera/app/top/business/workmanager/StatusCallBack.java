/*
 * Callback that receives a status object and extends SplashCallBack.
 */
package com.bellera.app.top.business.workmanager;

import com.bellera.app.top.uilayer.splash.SplashCallBack;

public interface StatusCallBack extends SplashCallBack {
    void getStatus(Object status);
}
