/*
 * Adapts a device driver to the SkinPrinter interface by handing every request to a PrintUseCase
 * built over that same driver, then reporting the result through a callback or returning it
 * directly. The model-string and DeviceType constructors obtain a driver from SkinPrinterFactory
 * and delegate to the driver constructor, so the use case and the availability checks always share
 * one driver instance.
 */
package com.bellera.skin.printer.api;

import com.bellera.skin.printer.device.DevicePrinterDriver;
import com.bellera.skin.printer.device.SkinPrinterFactory;
import com.bellera.skin.printer.domain.DeviceType;
import com.bellera.skin.printer.domain.PrintUseCase;

public class DefaultSkinPrinter implements SkinPrinter {

    private final DevicePrinterDriver driver;
    private final PrintUseCase useCase;

    public DefaultSkinPrinter(DevicePrinterDriver driver) {
        this.driver = driver;
        this.useCase = new PrintUseCase(driver);
    }

    public DefaultSkinPrinter(String model) {
        this(SkinPrinterFactory.createDriver(model));
    }

    public DefaultSkinPrinter(DeviceType deviceType) {
        this(SkinPrinterFactory.createDriver(deviceType, true));
    }

    public static DefaultSkinPrinter forModel(String modelNumber) {
        return new DefaultSkinPrinter(modelNumber);
    }

    @Override
    public void print(SkinPrintRequest request, SkinPrintCallback callback) {
        // The request is executed even when callback is null, and in that case the result is
        // simply discarded.
        SkinPrintResult result = useCase.execute(request);

        if (callback == null) {
            return;
        }

        if (result.isSuccess()) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(result);
        }
    }

    /** Synchronous print — returns the result directly. */
    public SkinPrintResult printSync(SkinPrintRequest request) {
        return useCase.execute(request);
    }

    @Override
    public boolean isHardwareAvailable() {
        // A null driver is tolerated here and in getDeviceType, which report unavailable and
        // UNSUPPORTED instead of throwing.
        return driver != null && driver.isAvailable();
    }

    @Override
    public DeviceType getDeviceType() {
        return driver == null ? DeviceType.UNSUPPORTED : driver.getDeviceType();
    }

    public DevicePrinterDriver getDriver() {
        return driver;
    }
}
