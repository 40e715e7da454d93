/*
 * Callback contract that receives an object and returns one in reply.
 */
package com.bellera.app.top.uilayer.Asos;

public interface AsosCallBack {
    Object getData(Object paramObject);
}
