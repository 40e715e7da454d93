/*
 * Reacts to card-presentation results by stopping the EMV session on the shared handler. Cancel
 * also removes all presentations for the stored context. Manual first sets the transaction's
 * payment method to Paymentmode's MANUAL_CP value.
 */
package com.jalvonor.valorvp500sdk;

import android.content.Context;

import com.jalvonor.valorsdk.BasePresentation;
import com.jalvonor.valorsdk.Constants.Paymentmode;
import com.jalvonor.valorsdk.Listener.OnPresentCardResult;
import com.jalvonor.valorsdk.Vo.TransactionInfo;

import java.text.DecimalFormat;

public final class PresentCardResultListener implements OnPresentCardResult {
   public final TransactionInfo transactionInfo;
   public final CardTransactionHandler controller;
   public final Context context;

   @Override
   public final void onCancel() {
      CardTransactionHandler handler = this.controller;

      handler.cancelEmv();

      new DecimalFormat("#,##0.00");
      Context context = this.context;
      // Failures while removing presentations are printed and ignored, so onCancel returns
      // normally once the EMV session is cancelled.
      try {
         BasePresentation.removeAllPresentations(context);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public final void onManual() {
      Paymentmode paymentmode = new Paymentmode();
      // Set before cancelEmv, so the transaction info already holds the manual method when the
      // cancel runs.
      this.transactionInfo.setIPaymentMethod(paymentmode.getMANUAL_CP());
      CardTransactionHandler handler = this.controller;

      handler.cancelEmv();
   }

   public PresentCardResultListener(TransactionInfo transactionInfo, CardTransactionHandler controller, Context context) {

      this.transactionInfo = transactionInfo;
      this.controller = controller;
      this.context = context;

   }

}
