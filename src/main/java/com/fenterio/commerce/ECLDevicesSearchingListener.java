package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import java.util.List;

public interface ECLDevicesSearchingListener {
    default void uponSearchingDevice(ECLConnectionMethod eCLConnectionMethod) {}
    default void devicesSearchFound(String string0, ECLDeviceConnectionType eCLDeviceConnectionType) {}
    default void devicesSearchDone(List<ECLDeviceSearchResult> list) {}
}
