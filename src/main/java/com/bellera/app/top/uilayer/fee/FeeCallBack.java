/*
 * Callback contract that takes one untyped object and returns another.
 */
package com.bellera.app.top.uilayer.fee;

public interface FeeCallBack {

    public Object getData(Object object);
}
