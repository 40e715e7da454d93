package com.bellera.app.invokekozen.printer.interfaces;

import com.bellera.app.invokekozen.printer.models.PrintErrorResult;
import com.bellera.app.invokekozen.printer.models.PrintResult;

/**
 * Outcome of PeripheralSkinPrinterBridge.launchPrinter.
 */
public interface PrintLauncherInterface {

    void onPrintSuccess(PrintResult printResult);

    void onPrintFailed(PrintErrorResult errorResult);
}
