/*
 * Declares one callback that hands back two untyped objects: a first type and data.
 */
package com.bellera.app.top.uilayer.cardentry;

public interface CardEntryMultiListener {
    void getData(Object firstType, Object data);
}
