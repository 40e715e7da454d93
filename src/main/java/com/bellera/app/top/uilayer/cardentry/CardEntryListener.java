/*
 * Declares one callback that hands back a single untyped data object.
 */
package com.bellera.app.top.uilayer.cardentry;

public interface CardEntryListener {
    void getData(Object data);
}
