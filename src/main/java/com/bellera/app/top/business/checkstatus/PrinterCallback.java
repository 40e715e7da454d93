/*
 * Adapts printer events to a PrintListener. The start and processing events do nothing. The done
 * and failed events both clear the stored transaction preferences before telling the listener, so
 * either outcome leaves no saved transaction data behind.
 */
package com.bellera.app.top.business.checkstatus;

import android.content.Context;

import com.bellera.app.top.R;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.utility.CommonAppPreference;

class PrinterCallback implements PrinterInterface {
    final Context context;
    final PrintListener printListener;

    PrinterCallback(Context context, PrintListener printListener) {
        this.context = context;
        this.printListener = printListener;
    }

    @Override
    public void onPrintingStarted() {

    }

    @Override
    public void onPrintProcessing() {

    }

    @Override
    public void onPrintDone() {
        new CommonAppPreference(context).clearTxnPreferenceData();
        printListener.onSuccess();
    }

    @Override
    public void onPrintFailed(int errorCode) {
        new CommonAppPreference(context).clearTxnPreferenceData();
        // Error code -4 maps to the NO_PAPER_ROLL text; any other code, such as -1, maps to
        // UNABLE_TO_PRINT.
        printListener.onFailure(errorCode == -4 ? context.getResources().
                getString(R.string.NO_PAPER_ROLL) : context.getResources()
                .getString(R.string.UNABLE_TO_PRINT));
    }
}
