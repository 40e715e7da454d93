/*
 * Single callback that receives the seconds count when a MyThread timer expires.
 */
package com.bellera.app.top.device.screenTimeOut;

public interface MyCallback {

    void callBack(int seconds);
}
