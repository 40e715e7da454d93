/*
 * Relays printer events to the pre-sale ticket screen: start locks its controls and shows the
 * loader, success stores the pending ticket when QR is enabled or else clears and closes the
 * screen, and failure passes the error code back and restarts the idle timer.
 */
package com.bellera.app.top.uilayer.pre_sale_ticket;

import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.utility.Utils;

class PrintCallback implements PrinterInterface {

    final UIPreSaleTicketScreen uiPreSaleTicketScreen;
    final boolean isCustomerCopy;

    PrintCallback(final UIPreSaleTicketScreen uiPreSaleTicketScreen, final boolean isCustomerCopy) {
        this.uiPreSaleTicketScreen = uiPreSaleTicketScreen;
        this.isCustomerCopy = isCustomerCopy;
    }


    @Override
    public void onPrintingStarted() {
        uiPreSaleTicketScreen.disableAllView();
        // Loader description code is 2 for a customer copy, 1 otherwise.
        uiPreSaleTicketScreen.showPrintingLoader(true, isCustomerCopy ? 2 : 1);
    }

    @Override
    public void onPrintProcessing() {

    }

    @Override
    public void onPrintDone() {

        // insertTxn clears data and closes the page itself once the DB insert finishes, so only
        // the loader is hidden here.
        if(uiPreSaleTicketScreen.isQREnabledByParam){
            uiPreSaleTicketScreen.insertTxn();
            uiPreSaleTicketScreen.showPrintingLoader(false, 0);
        }else {
            uiPreSaleTicketScreen.showPrintingLoader(false, 0);
            uiPreSaleTicketScreen.clearData();
            uiPreSaleTicketScreen.closePage(0);
        }
    }

    @Override
    public void onPrintFailed(int printingErrorCode) {
        Utils.logPrint('E',"Printer---FAILED----"+printingErrorCode);
        uiPreSaleTicketScreen.handleErrorCase(printingErrorCode);
        uiPreSaleTicketScreen.reStartScreenTimeOutThread();
    }
}
