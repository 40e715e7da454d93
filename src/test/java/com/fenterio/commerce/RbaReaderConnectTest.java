package com.fenterio.commerce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.rbaconnector.RbaConnectorLibrary;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoStatusHolder;
import com.fenterio.terminal.ingenico.IngenicoStatusListener;
import com.fenterio.terminal.ingenico.tms.IngenicoFileEncodingFormat;
import com.fenterio.terminal.ingenico.tms.ResourceFileDeployer;
import com.ingenico.ipclbridge.iPclBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The library initialised for real devices finds a Bluetooth-paired RBA reader through the PCL bridge (the
 * bridge stand-in's reader, stubs/ingenicoreader) and connects to it, reading its unit data; unpaired, none is found.
 * A resource file is deployed to the connected reader.
 */
@RunWith(RobolectricTestRunner.class)
public class RbaReaderConnectTest {

    @After
    public void stopBridge() {
        // The library lets go of the reader first, as on closing: a link dropped under it would be reported late, to the next test's library.
        RbaConnectorLibrary.reset();
        if (iPclBridge.companion != null) iPclBridge.companion.stop();
    }

    @Test
    public void pairedReaderIsFoundAndConnectedThroughThePclBridge() throws Exception {
        RBACardReaderProvider provider = initialize();
        assertTrue(search(provider).isEmpty());

        pairReader();
        assertEquals(Collections.singletonList("Link/2500-2500000001"), search(provider));
        assertTrue(iPclBridge.companion.received.contains("M07_UNIT_DATA"));
    }

    /** A file is written to the connected reader; one that can't be read is reported as a file error. */
    @Test
    public void resourceFileIsDeployedToTheConnectedReader() throws Exception {
        RBACardReaderProvider provider = initialize();
        pairReader();
        assertEquals(1, search(provider).size());

        File source = File.createTempFile("form", ".K3Z");
        Files.write(source.toPath(), new byte[]{1, 2, 3, (byte) 0xFF});
        List<IngenicoFileWriteStatus> statuses = new ArrayList<>();
        IngenicoStatusListener listener = new IngenicoStatusListener() {
            @Override
            public void onCompleted() { }

            @Override
            public void onStatus(IngenicoStatusHolder statusHolder) { }

            @Override
            public void onWriteStatus(IngenicoFileWriteStatus status) { statuses.add(status); }
        };
        assertTrue(ResourceFileDeployer.deploy(source, "FORM.K3Z", IngenicoFileEncodingFormat.BIT_8, true, null, listener));
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xFF}, iPclBridge.companion.files.get("FORM.K3Z"));

        assertFalse(ResourceFileDeployer.deploy(new File(source.getPath() + ".missing"), "OTHER.K3Z", IngenicoFileEncodingFormat.BIT_8, true, null, listener));
        assertEquals(Arrays.asList(IngenicoFileWriteStatus.SUCCESS, IngenicoFileWriteStatus.FILE_IO_ERROR), statuses);
        assertNull(iPclBridge.companion.files.get("OTHER.K3Z"));
    }

    private static RBACardReaderProvider initialize() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertNull(ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication()));
        return rbaProvider();
    }

    private static void pairReader() {
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("Link/2500");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
    }

    private static RBACardReaderProvider rbaProvider() {
        for (DeviceProvider<ECLCardReaderInterface> p : ECLCommerce.commerceFactories.getConvergeCardReaders()) {
            if (p instanceof RBACardReaderProvider) return (RBACardReaderProvider) p;
        }
        throw new AssertionError("no RBA provider");
    }

    private static List<String> search(RBACardReaderProvider provider) throws InterruptedException {
        List<String> found = new CopyOnWriteArrayList<>();
        boolean[] done = {false};
        provider.findDevice(new DeviceProviderSearchingListener() {
            @Override
            public void deviceProviderSearchDone(Object from) { done[0] = true; }

            @Override
            public void deviceProviderSearchFound(Object from, String deviceName, ECLDeviceConnectionType type) { found.add(deviceName); }

            @Override
            public void uponSearchingDevice(ECLConnectionMethod connectionMethod) { }
        }, EnumSet.of(ECLDeviceConnectionType.WIRELESS), false, 30);
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && found.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(10);
        }
        return found;
    }
}
