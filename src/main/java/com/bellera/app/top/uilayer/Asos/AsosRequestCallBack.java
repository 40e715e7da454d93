/*
 * Callback that receives an asynchronous result and returns nothing.
 */
package com.bellera.app.top.uilayer.Asos;

public interface AsosRequestCallBack {
    void getData(Object paramObject);
}
