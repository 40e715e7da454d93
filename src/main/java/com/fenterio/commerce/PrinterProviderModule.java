/*
 * Dagger module that binds the printer provider to a simulated provider built on the shared
 * dispatcher.
 */
package com.fenterio.commerce;

@dagger.Module
class PrinterProviderModule {

    @dagger.Provides
    DeviceProvider<ECLPrinterInterface> providePrinterProvider(ECLDispatcher dispatcher) {
        return new SimulatedPrinterProvider(dispatcher);
    }

}
