/*
 * Runs one print request end to end: check the request and driver, turn the payload into elements
 * with the JSON mapper or XML parser, lay those out into lines, then print through the driver.
 * Each outcome comes back as a SkinPrintResult carrying the device type. Exceptions thrown on the
 * way are caught and turned into failure results instead of reaching the caller.
 */
package com.bellera.skin.printer.domain;

import com.bellera.skin.printer.api.PayloadType;
import com.bellera.skin.printer.api.SkinPrintRequest;
import com.bellera.skin.printer.api.SkinPrintResult;
import com.bellera.skin.printer.data.JsonBodyMapper;
import com.bellera.skin.printer.data.LayoutEngine;
import com.bellera.skin.printer.data.XmlPrintDataParser;
import com.bellera.skin.printer.device.DevicePrintException;
import com.bellera.skin.printer.device.DevicePrinterDriver;

import java.util.List;

/**
 * Orchestrates parse → normalize → layout → device print.
 */
public class PrintUseCase {

    private final XmlPrintDataParser xmlParser;
    private final JsonBodyMapper jsonMapper;
    private final LayoutEngine layoutEngine;
    private final DevicePrinterDriver driver;

    public PrintUseCase(DevicePrinterDriver driver) {
        this(new XmlPrintDataParser(), new JsonBodyMapper(), new LayoutEngine(), driver);
    }

    public PrintUseCase(XmlPrintDataParser xmlParser, JsonBodyMapper jsonMapper,
            LayoutEngine layoutEngine, DevicePrinterDriver driver) {
        this.xmlParser = xmlParser;
        this.jsonMapper = jsonMapper;
        this.layoutEngine = layoutEngine;
        this.driver = driver;
    }

    public SkinPrintResult execute(SkinPrintRequest request) {
        // Computed before the try so every failure result, including those from the catch blocks,
        // can name the device; with no driver it is UNSUPPORTED.
        DeviceType dt = driver != null ? driver.getDeviceType() : DeviceType.UNSUPPORTED;
        try {
            // The payload is checked before the driver, so a blank request reports 105 even when
            // no driver is present.
            if (request == null || request.getPayload() == null || request.getPayload().trim().isEmpty()) {
                return SkinPrintResult.failure(105, dt);
            }
            if (driver == null || !driver.isAvailable()) {
                return SkinPrintResult.failure(
                        312,
                        dt != null ? dt : DeviceType.UNSUPPORTED);
            }

            List<PrintElement> elements = resolveElements(request);
            // An empty element list and an empty layout both report -3.
            if (elements.isEmpty()) {
                return SkinPrintResult.failure(-3, dt);
            }

            List<PrintLine> lines = layoutEngine.layout(elements);
            if (lines.isEmpty()) {
                return SkinPrintResult.failure(-3, dt);
            }
            // The 1000-line cap is checked here as well as in the drivers, so an oversized layout
            // fails with -5 before the driver is called.
            if (lines.size() > 1000) {
                return SkinPrintResult.failure(-5, dt);
            }

            int printed = driver.printLines(lines);
            return SkinPrintResult.success(dt, printed);
        } catch (DevicePrintException e) {
            return SkinPrintResult.failure(e.getErrorCode(), e.getMessage(), dt);
        } catch (IllegalArgumentException e) {
            return SkinPrintResult.failure(-1, e.getMessage(), dt);
        } catch (Exception e) {
            return SkinPrintResult.failure(-2, e.getMessage(), dt);
        }
    }

    private List<PrintElement> resolveElements(SkinPrintRequest request) {
        PayloadType type = request.getPayloadType();
        if (type == null) {
            type = PayloadType.AUTO;
        }
        String payload = request.getPayload().trim();
        // Detection looks only at the first character of the trimmed payload: "{" or "[" means
        // JSON, and anything else, such as "<print>", is treated as XML.
        if (type == PayloadType.AUTO) {
            type = looksLikeJson(payload) ? PayloadType.JSON : PayloadType.XML;
        }
        if (type == PayloadType.JSON) {
            return jsonMapper.toElements(payload);
        }
        return xmlParser.parseToElements(payload);
    }

    private boolean looksLikeJson(String payload) {
        return payload.startsWith("{") || payload.startsWith("[");
    }
}
