package com.bellera.app.invokekozen.printer.utils;

/**
 * Holder of the printer library's constants; PeripheralSkinPrinterBridge keeps one instance.
 */
public class IntentPrinterConstants {
}
