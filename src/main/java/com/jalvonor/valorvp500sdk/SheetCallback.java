/*
 * Listener told of a sheet state change together with the key involved.
 */
package com.jalvonor.valorvp500sdk;

public interface SheetCallback {
   void onStateChanged(SheetState state, InputBuffer.KeyCode key);
}
