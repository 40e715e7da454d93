package com.bellera.skin.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.bellera.app.invokekozen.printer.interfaces.PrintLauncherInterface;
import com.bellera.app.invokekozen.printer.interfaces.PrinterDataException;
import com.bellera.app.invokekozen.printer.models.PrintErrorResult;
import com.bellera.app.invokekozen.printer.models.PrintResult;
import com.bellera.app.invokekozen.printer.skin.PeripheralSkinPrinterBridge;
import com.bellera.skin.printer.api.DefaultSkinPrinter;
import com.bellera.skin.printer.api.PayloadType;
import com.bellera.skin.printer.api.SkinPrintRequest;
import com.bellera.skin.printer.api.SkinPrintResult;
import com.bellera.skin.printer.data.XmlPrintDataParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinPrinterTest {

    private static final String RECEIPT = "<C><B>STORE</B></C><BR/><L>Sale</L><R>$10.00</R>";

    @Test
    public void printsAnXmlReceiptOnTheModelsPrinter() {
        SkinPrintResult result = DefaultSkinPrinter.forModel("P8 Dual").printSync(SkinPrintRequest.builder()
                .payload(RECEIPT).payloadType(PayloadType.AUTO).deviceModel("P8 Dual").build());

        assertTrue(result.getMessage(), result.isSuccess());
        assertTrue(result.getLinesPrinted() > 0);
    }

    @Test
    public void bridgeReportsSuccessAndClassesBadDataAsADataError() {
        ShadowBuild.setModel("P18");
        PeripheralSkinPrinterBridge bridge = new PeripheralSkinPrinterBridge(ApplicationProvider.getApplicationContext(), "P18");
        Recorder recorder = new Recorder();

        bridge.launchPrinter(RECEIPT, recorder);
        assertEquals("SUCCESS", recorder.result.getPrintStatus());

        bridge.launchPrinter("<C>unclosed", recorder);
        assertTrue(recorder.error.getErrorException() instanceof PrinterDataException);
    }

    @Test
    public void xmlTagsGiveAlignmentBoldAndBlankLines() throws Exception {
        JSONArray body = new XmlPrintDataParser().parseToJson(RECEIPT).getJSONArray("body");

        JSONObject store = body.getJSONObject(0);
        assertEquals("STORE", store.getString("data"));
        assertEquals("C", store.getJSONArray("format").getString(5));
        assertEquals("B", store.getJSONArray("format").getString(6));
        assertEquals("", body.getJSONObject(1).getString("data"));
        assertEquals("R", body.getJSONObject(3).getJSONArray("format").getString(5));
        assertEquals("N", body.getJSONObject(3).getJSONArray("format").getString(6));
    }

    @Test
    public void unsupportedModelRefusesToPrint() {
        SkinPrintResult result = DefaultSkinPrinter.forModel("X100").printSync(SkinPrintRequest.builder()
                .payload(RECEIPT).build());

        assertFalse(result.isSuccess());
        assertEquals(312, result.getErrorCode());
    }

    private static class Recorder implements PrintLauncherInterface {
        PrintResult result;
        PrintErrorResult error;

        @Override
        public void onPrintSuccess(PrintResult printResult) {
            result = printResult;
        }

        @Override
        public void onPrintFailed(PrintErrorResult errorResult) {
            error = errorResult;
        }
    }
}
