/*
 * Callback pair reporting completion, and a success flag with a message.
 */
package com.jalvonor.valorvp500sdk;

public interface ResultCallback {
  void onDone();
  
  void onResult(boolean success, String message);
}
