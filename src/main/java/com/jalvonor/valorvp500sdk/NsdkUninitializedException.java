/*
 * Unchecked exception with a fixed message, for use when NSDK has not been initialized.
 */
package com.jalvonor.valorvp500sdk;

public final class NsdkUninitializedException extends RuntimeException {
   public NsdkUninitializedException() {
      super("NSDK is uninitialized.");
   }
}
