package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import java.util.List;

public interface ECLDevicesSearchingListener { //GEN
    void uponSearchingDevice(ECLConnectionMethod eCLConnectionMethod);
    void devicesSearchFound(String string0, ECLDeviceConnectionType eCLDeviceConnectionType);
    void devicesSearchDone(List<ECLDeviceSearchResult> list);
}
