/*
 * Serves PrintLauncherInterface print calls over two routes. launchPrinter first validates the
 * interface and the payload. When canUseRealPoiPath holds, meaning the real-hardware flag is set,
 * a context is present and the model is recognised, it sends the payload to
 * PrintReceipt.tordedexPrintData. Otherwise it builds a SkinPrintRequest for the configured
 * SkinPrinter. Both routes report success as a PrintResult and failure through mapFailure, which
 * picks an exception type from the error code. Supplying a non-null SkinPrinter through a
 * constructor or setSkinPrinter turns the real path off, while the model-only constructors leave
 * it on.
 */
package com.bellera.app.invokekozen.printer.skin;

import android.content.Context;
import android.util.Log;

import com.bellera.app.invokekozen.printer.interfaces.IPrinter;
import com.bellera.app.invokekozen.printer.interfaces.PrintLauncherInterface;
import com.bellera.app.invokekozen.printer.interfaces.PrinterDataException;
import com.bellera.app.invokekozen.printer.interfaces.PrinterException;
import com.bellera.app.invokekozen.printer.interfaces.PrinterRollException;
import com.bellera.app.invokekozen.printer.models.PrintErrorResult;
import com.bellera.app.invokekozen.printer.models.PrintResult;
import com.bellera.app.invokekozen.printer.print.PrintReceipt;
import com.bellera.app.invokekozen.printer.utils.IntentPrinterConstants;
import com.bellera.skin.printer.api.DefaultSkinPrinter;
import com.bellera.skin.printer.api.PayloadType;
import com.bellera.skin.printer.api.SkinPrintCallback;
import com.bellera.skin.printer.api.SkinPrintRequest;
import com.bellera.skin.printer.api.SkinPrintResult;
import com.bellera.skin.printer.api.SkinPrinter;
import com.bellera.skin.printer.common.PrinterErrorCodes;
import com.bellera.skin.printer.data.XmlPrintDataParser;
import com.bellera.skin.printer.device.SkinPrinterFactory;
import com.bellera.skin.printer.domain.DeviceType;

import org.json.JSONObject;

/**
 * Bridges {@code classes-full-debug.jar} POI printing to the skin printer modules.
 * Prefers real Tordedex hardware via {@link PrintReceipt} when on a supported device.
 */
public class PeripheralSkinPrinterBridge {

    private static final String TAG = "SkinPrinterBridge";

    private final IntentPrinterConstants intentConstants = new IntentPrinterConstants();
    private final XmlPrintDataParser xmlParser = new XmlPrintDataParser();

    private SkinPrinter skinPrinter;
    private Context context;
    private String deviceModel;
    /**
     * Starts true, but each constructor that takes a SkinPrinter overrides it.
     */
    private boolean useRealHardware = true;

    public PeripheralSkinPrinterBridge(Context context, String deviceModel) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.deviceModel = deviceModel;
        this.skinPrinter = DefaultSkinPrinter.forModel(deviceModel);
    }

    public PeripheralSkinPrinterBridge(SkinPrinter skinPrinter) {
        this.skinPrinter = skinPrinter;
        // The model name comes from the enum constant, so a printer of type P8_DUAL gives
        // "P8_DUAL".
        this.deviceModel = skinPrinter != null && skinPrinter.getDeviceType() != null
                ? skinPrinter.getDeviceType().name()
                : null;
        // An injected printer is always used as given, because the real path is disabled.
        this.useRealHardware = false;
    }

    public PeripheralSkinPrinterBridge(String deviceModel) {
        this.deviceModel = deviceModel;
        // No context is set here, so the real path stays unavailable until setContext is called,
        // even though the flag is true.
        this.skinPrinter = DefaultSkinPrinter.forModel(deviceModel);
    }

    public PeripheralSkinPrinterBridge(String deviceModel, SkinPrinter skinPrinter) {
        this.deviceModel = deviceModel;
        this.skinPrinter = skinPrinter;
        this.useRealHardware = false;
    }

    public PeripheralSkinPrinterBridge(Context context, String deviceModel, SkinPrinter skinPrinter) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.deviceModel = deviceModel;
        this.skinPrinter = skinPrinter;
        // The real path is enabled only when no printer was injected; if it then cannot be used,
        // launchPrinter fails with 312 because the printer is null.
        this.useRealHardware = skinPrinter == null;
    }

    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }

    public void setUseRealHardware(boolean useRealHardware) {
        this.useRealHardware = useRealHardware;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setSkinPrinter(SkinPrinter skinPrinter) {
        this.skinPrinter = skinPrinter;
        // Passing null leaves the flag unchanged, so clearing the printer does not re-enable the
        // real path.
        if (skinPrinter != null) {
            useRealHardware = false;
        }
    }

    public SkinPrinter getSkinPrinter() {
        return skinPrinter;
    }

    public boolean isHardwareAvailable() {
        // When the real path can be used it counts as available without asking the skin printer.
        if (canUseRealPoiPath()) {
            return true;
        }
        return skinPrinter != null && skinPrinter.isHardwareAvailable();
    }

    public boolean isModelSupported() {
        return SkinPrinterFactory.isHardwareSupported(deviceModel);
    }

    public void ensurePrinterForModel() {
        DeviceType type = SkinPrinterFactory.resolveDeviceType(deviceModel);
        // Replaces the printer when it is missing, resolves to a different type or reports no
        // hardware, which can also discard an injected printer; useRealHardware is left as it is.
        if (skinPrinter == null || skinPrinter.getDeviceType() != type || !skinPrinter.isHardwareAvailable()) {
            skinPrinter = DefaultSkinPrinter.forModel(deviceModel);
        }
    }

    public void launchPrinter(String url, final PrintLauncherInterface launchInterface) {
        if (launchInterface == null) {
            Log.e(TAG, "Null launch interface");
            return;
        }
        // A blank or whitespace-only payload is reported as 105 before either route is tried.
        if (url == null || url.trim().isEmpty()) {
            onFailed(launchInterface, 105, "Null data object");
            return;
        }

        // The real path is checked first, so an available skin printer is bypassed whenever the
        // real path holds.
        if (canUseRealPoiPath()) {
            launchRealPoiPrint(url, launchInterface);
            return;
        }

        if (skinPrinter == null || !skinPrinter.isHardwareAvailable()) {
            onFailed(launchInterface, 312, "Hardware not supported");
            return;
        }

        SkinPrintRequest request = SkinPrintRequest.builder()
                .payload(url)
                .payloadType(PayloadType.AUTO)
                .preferredDevice(skinPrinter.getDeviceType())
                .deviceModel(deviceModel)
                .build();

        skinPrinter.print(request, new SkinPrintCallback() {
            @Override
            public void onSuccess(SkinPrintResult result) {
                PrintResult printResult = new PrintResult();
                printResult.setPrintStatus("SUCCESS");
                // A success result without a message gets a generic one.
                printResult.setPrintMessage(result.getMessage() != null ? result.getMessage() : "Print successful");
                launchInterface.onPrintSuccess(printResult);
            }

            @Override
            public void onFailed(SkinPrintResult result) {
                // The skin printer's error code passes unchanged into the same mapping that the
                // real path uses.
                mapFailure(launchInterface, result.getErrorCode(), result.getMessage());
            }
        });
    }

    private void launchRealPoiPrint(String payload, final PrintLauncherInterface launchInterface) {
        try {
            String json = toPrintJson(payload);
            Log.d(TAG, "Real POI print via PrintReceipt / classes-full-debug.jar");
            new PrintReceipt().tordedexPrintData(json, context, new IPrinter() {
                @Override
                public void onPrintDone() {
                    PrintResult printResult = new PrintResult();
                    printResult.setPrintStatus("SUCCESS");
                    printResult.setPrintMessage("Print successful");
                    launchInterface.onPrintSuccess(printResult);
                }

                @Override
                public void onPrintFailed(int status) {
                    // Only a status code comes back from IPrinter, so the message is looked up
                    // from PrinterErrorCodes.
                    mapFailure(launchInterface, status, PrinterErrorCodes.messageFor(status));
                }
            });
        } catch (IllegalArgumentException e) {
            // A JSON payload without "body" is reported as -1. Malformed JSON raises
            // JSONException, which is not an IllegalArgumentException, so it falls to the handler
            // below and is reported as -2.
            Log.e(TAG, "Parse failed: " + e.getMessage());
            onFailed(launchInterface, -1, e.getMessage() != null ? e.getMessage() : PrinterErrorCodes.messageFor(-1));
        } catch (Exception e) {
            Log.e(TAG, "Real print failed: " + e.getMessage());
            onFailed(launchInterface, -2, e.getMessage() != null ? e.getMessage() : PrinterErrorCodes.messageFor(-2));
        }
    }

    private String toPrintJson(String payload) throws Exception {
        String trimmed = payload.trim();
        if (trimmed.startsWith("{")) {
            // Unlike the dedicated P8 printer, this parses the JSON, so the text returned is the
            // re-serialized object and does not keep the original formatting.
            JSONObject json = new JSONObject(trimmed);
            // Only a top-level "body" key is checked, and its value may be of any type.
            if (!json.has("body")) {
                throw new IllegalArgumentException("Missing body");
            }
            return json.toString();
        }
        return xmlParser.parseToJson(trimmed).toString();
    }

    private boolean canUseRealPoiPath() {
        return useRealHardware && context != null && isTordedexPrinterModel(deviceModel);
    }

    private boolean isTordedexPrinterModel(String deviceModel) {
        if (deviceModel == null) {
            return false;
        }
        DeviceType type = SkinPrinterFactory.resolveDeviceType(deviceModel);
        // The resolved device type is checked first, then exact names ignoring case, then
        // substrings. For example, "p8dg" matches by name, "AP80" matches because it contains
        // "P8", and "K1399" matches because it starts with "K13".
        if (type == DeviceType.P8_DUAL || type == DeviceType.P18) {
            return true;
        }
        return "P1".equalsIgnoreCase(deviceModel)
                || "P3".equalsIgnoreCase(deviceModel)
                || "P8".equalsIgnoreCase(deviceModel)
                || "P10".equalsIgnoreCase(deviceModel)
                || "P18".equalsIgnoreCase(deviceModel)
                || "P8DG".equalsIgnoreCase(deviceModel)
                || "K1352".equalsIgnoreCase(deviceModel)
                || deviceModel.toUpperCase().contains("P8")
                || deviceModel.toUpperCase().contains("K1352")
                || deviceModel.toUpperCase().startsWith("K13");
    }

    private void mapFailure(PrintLauncherInterface launchInterface, int errorCode, String message) {
        PrintErrorResult errorResult = new PrintErrorResult();
        errorResult.setErrorCode(errorCode);
        errorResult.setErrorMessage(message != null ? message : PrinterErrorCodes.messageFor(errorCode));
        // -4 maps to a roll exception; -3, -1, -5 and 105 map to a data exception; every other
        // code, including 312 and -2, gets the generic PrinterException.
        switch (errorCode) {
            case -4:
                errorResult.setErrorException(new PrinterRollException());
                break;
            case -3:
            case -1:
            case -5:
            case 105:
                errorResult.setErrorException(new PrinterDataException());
                break;
            default:
                errorResult.setErrorException(new PrinterException());
                break;
        }
        launchInterface.onPrintFailed(errorResult);
    }

    private void onFailed(PrintLauncherInterface launchInterface, int errorCode, String message) {
        // All failures go through mapFailure, so the exception type depends only on the error
        // code.
        mapFailure(launchInterface, errorCode, message);
    }
}
