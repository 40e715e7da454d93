/*
 * Listener for a start event and later key-driven state changes.
 */
package com.jalvonor.valorvp500sdk;

public interface StateListener {
   void onStarted();

   void onStateChanged(InputBuffer.KeyCode key);
}
