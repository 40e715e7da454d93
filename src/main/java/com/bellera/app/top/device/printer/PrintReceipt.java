/*
 * Sends a receipt layout string to the device's printer, choosing the path by device model, and
 * passes print start, completion and failure to a listener set through setPrinterInterface. The
 * constructor stores the layout and model, the caller registers a listener, and then
 * triggerPrinter runs the print. On the Tordedex path, two once-flags make sure start and done
 * reach the listener at most once per run, while every failure is passed on.
 * getErrorMessageBasedOnCode turns a failure code into localized text. clearPrinterBuffer drops
 * the listener, so any later outcome is silently ignored.
 */
package com.bellera.app.top.device.printer;

import android.content.Context;

import com.bellera.app.invokekozen.printer.interfaces.IPrinter;
import com.bellera.app.top.R;
import com.bellera.app.top.business.framereceipt.BLprinter;
import com.bellera.app.top.business.framereceipt.PrinterMainPojo;
import com.bellera.app.top.business.models.printer.PrintBody;
import com.bellera.app.top.utility.Utils;

import java.util.HashMap;
import java.util.List;

public class PrintReceipt {
    /**
     * Stays null until setPrinterInterface is called. Each callback helper checks for null, so a
     * print with no listener still runs but reports nothing.
     */
    private PrinterInterface printerInterface = null;
    private Context context;
    private String deviceModel;
    private String printFormatResult;
    final private int PRINT_MAX_ROWS = 1000;
    /**
     * The start and done flags keep repeated device callbacks from reaching the listener more than
     * once within one Tordedex run.
     */
    private boolean printStartedOnce = false;
    private boolean printDoneOnce = false;
    private boolean isPreSale = false;
    private int customHeight=100;

    public PrintReceipt(Context context, String printFormatResult, String deviceModel) {
        this.printFormatResult = printFormatResult;
        this.deviceModel = deviceModel;
    }

    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    public void setCustomHeight(int customHeight){
        this.customHeight=customHeight;
    }

    /**
     * Only WizarPOS and Tordedex models print. For any other model nothing is printed and no callback
     * fires.
     */
    public void triggerPrinter(Context context) {
        Utils.logPrint('I',"deviceModel::::"+deviceModel);
        // The WizarPOS check comes first, so a model that matched both checks would take the
        // WizarPOS path only.
        if (Utils.isWizorPOSModel(deviceModel))
            printInWizarPOS(BLprinter.getPrintData(printFormatResult), context);
        else if(Utils.isTordedexPOSModel(deviceModel)){
            Utils.logPrint('I',"inside kozan method:::");
            try {
                // Both once-flags are cleared before every Tordedex run, so each new attempt starts
                // from a clean state.
                printDoneOnce = false;
                printStartedOnce = false;
                tordedexPrintData(context);
            } catch (NullPointerException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                // Any exception on the Tordedex path is reported as failure code 2001, which maps to
                // the generic message.
                onPrintFailed(2001);
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                onPrintFailed(2001);
            }
        }

    }

    /**
     * Pads the label with spaces to 19 characters; "APPROVED" (8) gets 11 spaces, since the loop
     * stops once the space count plus 8 exceeds 18. Input longer than 18 characters is returned
     * unpadded. Input rejected by Utils.checkStringValue gives a fixed padded DECLINE label.
     */
    private String addSpace(String pLineFeed) {
        if (Utils.checkStringValue(pLineFeed)) {
            int size = pLineFeed.length();
            StringBuilder sb = new StringBuilder();
            while (sb.length() + size <= 18) {
                sb.append(" ");
            }
            return pLineFeed + sb;
        }
        return "DECLINE         ";
    }

    /**
     * Returns Count spaces, or an empty string when Count is zero or negative.
     */
    private String addSpace(int Count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Count; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    public void printInWizarPOS(final PrinterMainPojo mainPojo, Context context) {
    }


    private void printForTordedex(Context context) {
    }

    private void printTordedexData(Context context, List<PrintBody> printBodyList, PrintIteratorInterface iterator) {
    }

    private void printTordedexDataOneByOne(HashMap<String, List<PrintBody>> linkedHashMap) {
    }

    /**
     * All three relay helpers drop the event when no listener is registered.
     */
    private void onPrintingStarted() {
        if (null != printerInterface) {
            printerInterface.onPrintingStarted();
        }
    }

    private void onPrintDone() {
        if (null != printerInterface) {
            printerInterface.onPrintDone();
        }
    }

    private void onPrintFailed(int errorCode) {
        if (null != printerInterface) {
            printerInterface.onPrintFailed(errorCode);
        }
    }

    /**
     * Only the listener reference is cleared; a print already handed to the device still finishes,
     * but its outcome reaches no one.
     */
    public void clearPrinterBuffer() {
        Utils.logPrint('E', "clearPrinterBuffer Receipt" + printerInterface);
        if (null != printerInterface) printerInterface = null;
    }

    /**
     * Code -4 gives the no-paper text, and 2002 joins the limit title and description with ";\n".
     * Any other code, including the 2001 that triggerPrinter sends, gives the generic
     * unable-to-print text.
     */
    public String getErrorMessageBasedOnCode(Context context, int errorCode) {
        String message;
        switch (errorCode) {
            case -4:
                message = context.getResources().getString(R.string.NO_PAPER_ROLL);
                break;
            case 2002:
                message = context.getResources().getString(R.string.PRINT_LIMIT_EXCEEDED) + ";\n"
                        + context.getResources().getString(R.string.PRINT_LIMIT_EXCEEDED_DES);
                break;
            default:
                message = context.getResources().getString(R.string.UNABLE_TO_PRINT);
        }
        return message;
    }

    /**
     * Hands the print layout to the device's built-in printer and reports its outcome.
     */
    public void tordedexPrintData(final Context context){
        // Only triggerPrinter resets this flag, so a second direct call without that reset does
        // not report start again.
        if (!printStartedOnce) {
            printStartedOnce = true;
            onPrintingStarted();
        }
        // The library class has the same simple name as this one, hence the full package name; it
        // receives the raw layout string, and the anonymous IPrinter relays its outcome back here.
        new com.bellera.app.invokekozen.printer.print.PrintReceipt().tordedexPrintData(printFormatResult, context, new IPrinter() {
            @Override
            public void onPrintDone() {
                if (!printDoneOnce) {
                    printDoneOnce = true;
                    PrintReceipt.this.onPrintDone();
                }
            }

            @Override
            public void onPrintFailed(int status) {
                // Failures are not deduplicated, so a device that reports several failures
                // produces several listener calls.
                PrintReceipt.this.onPrintFailed(status);
            }
        });
    }
}
