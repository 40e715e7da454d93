package com.bellera.app.invokekozen.printer.print;

import android.content.Context;
import android.os.Build;

import com.bellera.app.invokekozen.printer.interfaces.IPrinter;
import com.bellera.skin.printer.api.PayloadType;
import com.bellera.skin.printer.api.SkinPrintRequest;
import com.bellera.skin.printer.api.SkinPrintResult;
import com.bellera.skin.printer.device.SkinPrinterFactory;
import com.bellera.skin.printer.domain.PrintUseCase;

/**
 * Prints a JSON print body on the device's built-in printer: the body is laid out by the skin
 * printer and handed to the driver of this device's model.
 */
public class PrintReceipt {

    public void tordedexPrintData(String json, Context context, IPrinter printer) {
        SkinPrintRequest request = SkinPrintRequest.builder()
                .payload(json)
                .payloadType(PayloadType.JSON)
                .deviceModel(Build.MODEL)
                .build();
        SkinPrintResult result = new PrintUseCase(SkinPrinterFactory.createDriver(Build.MODEL)).execute(request);
        if (result.isSuccess()) {
            printer.onPrintDone();
        } else {
            printer.onPrintFailed(result.getErrorCode());
        }
    }
}
