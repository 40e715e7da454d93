/*
 * Mutable settings for starting an EMV transaction: amounts as long values, entry mode,
 * transaction type and a force-online flag, plus a finished flag that starts false.
 */
package com.jalvonor.valorvp500sdk;

public final class EmvLaunchParams {
   public boolean finished;
   public int emvTransactionType = 0;
   public long amount;
   public int entryMode;
   public long otherAmount = 0L;
   public boolean forceOnline;

   public EmvLaunchParams() {
      this.finished = false;
   }

   @Override
   public final String toString() {
      // otherAmount and finished are left out of the printed form.
      StringBuilder builder = (new StringBuilder()).append("EmvLaunchParam{entryMode=");
      builder.append(this.entryMode);
      builder.append(", amount=");
      builder.append(this.amount);
      builder.append(", forceOnline=");
      builder.append(this.forceOnline);
      builder.append(", emvTransactionType=");
      builder.append(this.emvTransactionType);
      builder.append('}');
      return builder.toString();
   }

   /**
    * Static setter that also returns the value it stored, so a caller can set and test the flag in
    * one expression.
    */
   public static boolean setFinished(EmvLaunchParams params, boolean finished) {
      params.finished = finished;
      return finished;
   }
}
