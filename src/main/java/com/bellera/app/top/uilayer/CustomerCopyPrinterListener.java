/*
 * Reflects a print job's progress on a UICustomerCopyScreen. When printing starts it shows the
 * loader. When printing ends or fails it clears the stored transaction preferences, resets the
 * static receipt-button flags in Utils, clears the screen's static print_flag and appends an end
 * or failure entry to the screen's two static log lists. The isCustomerCopy flag, fixed at
 * construction, picks the loader argument, the log wording and what is passed to printExtItems.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.utility.Utils;

class CustomerCopyPrinterListener implements PrinterInterface {

    final UICustomerCopyScreen screen;
    final boolean isCustomerCopy;

    CustomerCopyPrinterListener(final UICustomerCopyScreen screen, final boolean isCustomerCopy) {
        this.screen = screen;
        this.isCustomerCopy = isCustomerCopy;
    }

    @Override
    public void onPrintingStarted() {
        // The second argument is 2 for a customer copy and 1 for a merchant copy.
        this.screen.showPrintingLoader(true, (this.isCustomerCopy ? 2 : 1));
    }

    @Override
    public void onPrintProcessing() {
        // NOOP
    }

    @Override
    public void onPrintDone() {
        this.screen.preference.clearTxnPreferenceData();
        Utils.isNoReceiptenabled = false;
        Utils.isDoneButtonenabled = false;
        Utils.isEmailButtonenabled = false;
        Utils.isSMSButtonenabled = false;
        Utils.isViewPrintButtonenabled = false;
        // The printing thread is closed and the loader hidden before any merchant-copy deletion
        // and before printExtItems starts further printing.
        this.screen.closePrintingThread(false);
        this.screen.showPrintingLoader(false, 0);
        Utils.logPrint('I', "print done");
        // The stored merchant copy is removed only when Utils.isPrintRequired() holds.
        if (Utils.isPrintRequired())
            screen.deleteMerchantcp();
        screen.click_button = false;
        UICustomerCopyScreen.print_flag = false;
        Utils.logPrint('I',"TCD:::setUpAndStartPrint:: printExtItems : ");
        this.screen.printExtItems(isCustomerCopy);
        if (!isCustomerCopy) {
            UICustomerCopyScreen.logCatList.append("Merchantcopy print end").append(", ");
            UICustomerCopyScreen.txnFlowLogList.append("Merchantcopy print end").append(", ");
        } else {
            UICustomerCopyScreen.logCatList.append("CustomerCopy print end").append(", ");
            UICustomerCopyScreen.txnFlowLogList.append("CustomerCopy print end").append(", ");
        }
    }

    @Override
    public void onPrintFailed(int errorCode) {
        screen.preference.clearTxnPreferenceData();
        Utils.isNoReceiptenabled = false;
        Utils.isDoneButtonenabled = false;
        Utils.isEmailButtonenabled = false;
        Utils.isSMSButtonenabled = false;
        Utils.isViewPrintButtonenabled = false;
        Utils.logPrint('E', "Printer---FAILED----" + errorCode);
        UICustomerCopyScreen.print_flag = false;
        // The screen handles the error code first; only a customer-copy failure then resets
        // isCustomerCopySelected.
        screen.handleErrorCase(errorCode);
        if (isCustomerCopy)
            screen.isCustomerCopySelected = false;
        if (!isCustomerCopy) {
            UICustomerCopyScreen.logCatList.append("Merchantcopy print failed" + errorCode).append(", ");
            UICustomerCopyScreen.txnFlowLogList.append("Merchantcopy print failed" + errorCode).append(", ");
        } else {
            UICustomerCopyScreen.logCatList.append("CustomerCopy print failed" + errorCode).append(", ");
            UICustomerCopyScreen.txnFlowLogList.append("CustomerCopy print failed" + errorCode).append(", ");
        }
    }
}
