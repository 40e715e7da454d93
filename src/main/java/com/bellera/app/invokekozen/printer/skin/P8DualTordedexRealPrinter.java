/*
 * Adapts a SkinPrintRequest into the JSON text that PrintReceipt.tordedexPrintData consumes, and
 * turns that call's IPrinter callbacks into SkinPrintCallback results. print checks the callback,
 * the context and the payload in that order. It then builds the body with toTordedexJsonBody: JSON
 * is passed through after a key check, and anything else goes through XmlPrintDataParser.
 * Exceptions thrown while building the body or starting the print are reported through the
 * callback, as -1 for IllegalArgumentException and -2 otherwise.
 */
package com.bellera.app.invokekozen.printer.skin;

import android.content.Context;
import android.util.Log;

import com.bellera.app.invokekozen.printer.interfaces.IPrinter;
import com.bellera.app.invokekozen.printer.print.PrintReceipt;
import com.bellera.skin.printer.api.PayloadType;
import com.bellera.skin.printer.api.SkinPrintCallback;
import com.bellera.skin.printer.api.SkinPrintRequest;
import com.bellera.skin.printer.api.SkinPrintResult;
import com.bellera.skin.printer.api.SkinPrinter;
import com.bellera.skin.printer.data.XmlPrintDataParser;
import com.bellera.skin.printer.domain.DeviceType;

/**
 * Dual P8 printing via {@code classes-full-debug.jar} (POI) using
 * {@link PrintReceipt#tordedexPrintData(String, Context, IPrinter)}.
 */
public class P8DualTordedexRealPrinter implements SkinPrinter {

    private static final String TAG = "P8DualKozenRealPrinter";

    private final Context context;
    private final DeviceType deviceType;
    private final XmlPrintDataParser xmlParser = new XmlPrintDataParser();

    public P8DualTordedexRealPrinter(Context context) {
        this(context, DeviceType.P8_DUAL);
    }

    public P8DualTordedexRealPrinter(Context context, DeviceType deviceType) {
        // A null context stays null, which makes print fail with 312 and isHardwareAvailable
        // return false.
        this.context = context != null ? context.getApplicationContext() : null;
        // A null device type falls back to P8_DUAL, so getDeviceType never returns null.
        this.deviceType = deviceType != null ? deviceType : DeviceType.P8_DUAL;
    }

    @Override
    public void print(SkinPrintRequest request, SkinPrintCallback callback) {
        // Without a callback there is nowhere to report a result, so the request is dropped
        // silently.
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onFailed(SkinPrintResult.failure(312, "Context null \u2014 cannot use POIPrinterManager", deviceType));
            return;
        }
        // A payload of only whitespace counts as empty and is reported as 105.
        if (request == null || request.getPayload() == null || request.getPayload().trim().isEmpty()) {
            callback.onFailed(SkinPrintResult.failure(105, deviceType));
            return;
        }
        try {
            String json = toTordedexJsonBody(request);
            Log.d(TAG, "Real Tordedex print via classes-full-debug.jar / PrintReceipt");
            new PrintReceipt().tordedexPrintData(json, context, new IPrinter() {
                @Override
                public void onPrintDone() {
                    callback.onSuccess(SkinPrintResult.success(deviceType, 1));
                }

                @Override
                public void onPrintFailed(int status) {
                    callback.onFailed(SkinPrintResult.failure(status, deviceType));
                }
            });
        } catch (IllegalArgumentException e) {
            // This handler comes before the general one so that a JSON payload without "body" is
            // reported as -1 rather than -2.
            Log.e(TAG, "Invalid print payload", e);
            callback.onFailed(SkinPrintResult.failure(-1, e.getMessage(), deviceType));
        } catch (Exception e) {
            Log.e(TAG, "Real print failed", e);
            callback.onFailed(SkinPrintResult.failure(-2, e.getMessage(), deviceType));
        }
    }

    /**
     * Builds the body passed to tordedexPrintData. A JSON payload without "body" throws
     * IllegalArgumentException, which print() reports as -1.
     */
    String toTordedexJsonBody(SkinPrintRequest request) {
        // Relies on print having rejected a null payload, so a direct call with a null payload
        // throws NullPointerException.
        String payload = request.getPayload().trim();
        PayloadType type = request.getPayloadType() != null
                ? request.getPayloadType()
                : PayloadType.AUTO;
        // AUTO is decided by the first character after trimming: " {\"body\":[]}" becomes JSON,
        // while "<receipt/>" or any other text not starting with "{" becomes XML.
        if (type == PayloadType.AUTO) {
            type = payload.startsWith("{")
                    ? PayloadType.JSON
                    : PayloadType.XML;
        }
        if (type == PayloadType.JSON) {
            // This is only a text search for the quoted key "body". The JSON is not parsed here
            // and is returned unchanged, so malformed JSON still reaches tordedexPrintData.
            if (!payload.contains("\"body\"")) {
                throw new IllegalArgumentException("JSON missing body array");
            }
            return payload;
        }
        // An XML payload, or any payload not detected as JSON, is converted by the parser and
        // serialized to text.
        return xmlParser.parseToJson(payload).toString();
    }

    @Override
    public boolean isHardwareAvailable() {
        // Availability depends only on having a context; the device itself is not queried.
        return context != null;
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }
}
