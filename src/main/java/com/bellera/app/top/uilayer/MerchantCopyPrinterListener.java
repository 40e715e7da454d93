/*
 * Printer callback for a merchant-copy print that calls the screen's deleteMerchantcp whether
 * printing finishes or fails; only a failure is logged, with its error code, and the start and
 * progress callbacks do nothing.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.utility.Utils;

class MerchantCopyPrinterListener implements PrinterInterface {
   final UIAmountEntryScreen screen;

   MerchantCopyPrinterListener(UIAmountEntryScreen screen) {
      this.screen = screen;
   }

   public void onPrintDone() {
      this.screen.deleteMerchantcp();
   }

   public void onPrintFailed(int errorCode) {
      Utils.logPrint('E', "Printer---FAILED----" + errorCode);
      this.screen.deleteMerchantcp();
   }

   public void onPrintProcessing() {
   }

   public void onPrintingStarted() {
   }
}
