package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Star printer search over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class StarMicronicsPrinterProviderAndroidTest {

    /** The Star SDK's search failing, as it does when the phone's Bluetooth is off. */
    @Implements(StarIOPort.class)
    public static class ShadowStarIOPortBluetoothOff {
        @Implementation
        protected static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
            throw new StarIOPortException("Bluetooth is off");
        }
    }

    private final ECLDispatcher inline = new ECLDispatcher() {
        @Override
        public void postRunnable(Runnable runnable) { runnable.run(); }

        @Override
        public void postRunnableDelayed(Runnable runnable, long delayMillis) { runnable.run(); }

        @Override
        public void cancelRunnable(Runnable runnable) { }
    };

    @Test
    @Config(shadows = ShadowStarIOPortBluetoothOff.class, instrumentedPackages = "com.starmicronics.stario")
    public void failedBluetoothSearchStillReportsTheSearchDone() {
        List<String> found = new ArrayList<>();
        int[] done = {0};
        DeviceProviderSearchingListener listener = new DeviceProviderSearchingListener() {
            @Override
            public void deviceProviderSearchDone(Object from) { done[0]++; }

            @Override
            public void deviceProviderSearchFound(Object from, String deviceName, ECLDeviceConnectionType type) { found.add(deviceName); }

            @Override
            public void uponSearchingDevice(ECLConnectionMethod connectionMethod) { }
        };

        new StarMicronicsPrinterProviderAndroid(inline).findDevice(listener, EnumSet.of(ECLDeviceConnectionType.WIRELESS), true, 5);
        assertTrue(found.isEmpty());
        assertEquals(1, done[0]);
    }
}
