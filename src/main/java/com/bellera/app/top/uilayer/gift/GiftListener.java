/*
 * Callback that receives one untyped object, used for menu taps and database results.
 */
package com.bellera.app.top.uilayer.gift;

public interface GiftListener {

    public void getData(Object object);
}
