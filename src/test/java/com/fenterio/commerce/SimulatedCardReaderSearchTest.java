package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The simulated reader is found by a wired search and only then. */
@RunWith(RobolectricTestRunner.class)
public class SimulatedCardReaderSearchTest {

    private final ECLDispatcher inline = new ECLDispatcher() {
        @Override
        public void postRunnable(Runnable runnable) { runnable.run(); }

        @Override
        public void postRunnableDelayed(Runnable runnable, long delayMillis) { runnable.run(); }

        @Override
        public void cancelRunnable(Runnable runnable) { }
    };

    @Test
    public void wiredSearchFindsTheSimulatedReader() {
        SimulatedCardReaderProvider provider = new SimulatedCardReaderProvider(inline);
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

        provider.findDevice(listener, EnumSet.of(ECLDeviceConnectionType.WIRELESS), true, 5);
        assertTrue(found.isEmpty());
        provider.findDevice(listener, EnumSet.of(ECLDeviceConnectionType.WIRED), true, 5);
        assertEquals(1, found.size());
        assertEquals(2, done[0]);
    }
}
