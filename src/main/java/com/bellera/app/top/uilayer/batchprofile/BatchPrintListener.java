/*
 * Relays one batch print job's printer callbacks back to the activity, keeping its isPrinting and
 * isPrintButtonClicked flags, printer button, loader sheet and idle timer in step with the job. A
 * finished full print chains into the detail-report confirmation. A finished detail/cash/alternate
 * print moves on to the result screen. Any other finished print just hides the loader.
 */
package com.bellera.app.top.uilayer.batchprofile;

import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.utility.Utils;

class BatchPrintListener implements PrinterInterface {
    final UIBatchDataActivity batchActivity;
    final boolean movePage;
    final String printType;

    BatchPrintListener(final UIBatchDataActivity batchActivity, final String printType, final boolean movePage) {
        this.batchActivity=batchActivity;
        this.printType=printType;
        this.movePage=movePage;
    }

    @Override
    public void onPrintingStarted() {
        batchActivity.isPrinting =true;
        batchActivity.enablePrinterButton(false);
        batchActivity.showPrintingLoader(true,batchActivity.getLoaderCodeBasedOnType(printType),false);
    }

    @Override
    public void onPrintProcessing() {
    }

    @Override
    public void onPrintDone() {

        batchActivity.isPrintButtonClicked=false;
        batchActivity.isPrinting =false;

        final boolean statusButton=true;
        batchActivity.enablePrinterButton(statusButton);

        batchActivity.closePrintingThread();
        batchActivity.startScreenTimeOutThread();

        // The idle timer started just above is stopped again because the confirmation dialog has
        // its own lifetime; movePage is passed on so the detail print can still reach the result
        // screen.
        if(printType.equalsIgnoreCase(UIBatchDataActivity.PRINT_EVERYTHING)) {
            batchActivity.stopScreenTimeOutThread();
            batchActivity.confirmationAlertForDetailReport(UIBatchDataActivity.DETAILS_CASH_ALTER_PRINT, movePage);
        }else{
            if(printType.equalsIgnoreCase(UIBatchDataActivity.DETAILS_CASH_ALTER_PRINT)) {
                batchActivity.showPrintingLoader(false, 0,false);
                batchActivity.intentsToNextPage();
            }
            else{
                batchActivity.showPrintingLoader(false, 0,false);
            }
        }
    }

    @Override
    public void onPrintFailed(final int printerStatus) {

        batchActivity.isPrintButtonClicked=false;
        batchActivity.isPrinting =false;

        Utils.logPrint('I', "error code"+printerStatus);
        batchActivity.closePrintingThread();
        final boolean statusButton=true;
        batchActivity.enablePrinterButton(statusButton);
        // The failure status doubles as the loader description code, and movePage lets the
        // loader's action still leave the page.
        batchActivity.showPrintingLoader(true,printerStatus, movePage);
        batchActivity.startScreenTimeOutThread();
    }
}
