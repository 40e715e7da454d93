/*
 * Single-method callback that receives a result object built asynchronously.
 */
package com.bellera.app.top.uilayer.status;

public interface StatusUpdateInterface {
    void getData(Object status);
}
