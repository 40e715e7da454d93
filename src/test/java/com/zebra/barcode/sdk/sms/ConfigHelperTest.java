package com.zebra.barcode.sdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.zebra.scannercontrol.CommandPacket;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.SDKHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** A .scncfg file from the app cache pushed to a scanner's attribute store. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {

    private final List<DCSSDKDefs.DCSSDK_UC_EVENT_TYPE> events = new ArrayList<>();

    private ConfigHelper helper(SDKHandler scanner) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File dir = new File(context.getCacheDir(), "ZebraSMS/work/config_files");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "Config_File_DS2208.scncfg"))) {
            out.write("<scncfg><MetaData><Model>DS2208</Model><RsmAttrExcList>8</RsmAttrExcList>"
                    + "<RsmAttrBatchSize>2</RsmAttrBatchSize></MetaData><AttrList>"
                    + "<attribute><id>140</id><datatype>B</datatype><value>1</value></attribute>"
                    + "<attribute><id>8</id><datatype>F</datatype><value>T</value></attribute>"
                    + "<attribute><id>141</id><datatype>B</datatype><value>0</value></attribute>"
                    + "</AttrList></scncfg>");
        }
        return new ConfigHelper(new CommandPacket(scanner, new DCSScannerInfo(1, "DS2208-SR"), event -> events.add(event.eventType)));
    }

    @Test
    public void configurationIsStoredOnAMatchingScanner() throws Exception {
        SDKHandler scanner = new SDKHandler("DS 2208", "S1");
        assertEquals(DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS,
                helper(scanner).loadConfiguration(ApplicationProvider.getApplicationContext()));
        assertEquals("1", scanner.attributes.get(140));
        assertEquals("T", scanner.attributes.get(8));
        assertEquals("0", scanner.attributes.get(141));
        assertEquals("0", scanner.attributes.get(20010));
        assertEquals(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE.SCANNER_UC_SESS_END, events.get(events.size() - 1));
    }

    @Test
    public void otherModelIsRefused() throws Exception {
        SDKHandler scanner = new SDKHandler("LI4278", "S2");
        assertEquals(DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_INCOMPATIBLE_CONFIG_FILE,
                helper(scanner).loadConfiguration(ApplicationProvider.getApplicationContext()));
        assertNull(scanner.attributes.get(140));
    }
}
