/*
 * Callback that receives the result of an asynchronous settlement lookup.
 */
package com.bellera.app.top.uilayer.settlement;

public interface SettlementCallBack {
    void getData(Object param);
}
