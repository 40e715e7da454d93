package com.fenterio.commerce;

/**
 *
 * Dagger module class to provide reader provider dependencies.
 *
 */
@dagger.Module
class CheckReaderProviderModule {

    /**
     * Always supplies the simulated check reader provider, sharing the given dispatcher.
     */
    @dagger.Provides
    DeviceProvider<ECLCheckReaderInterface> provideCheckReaderProvider(ECLDispatcher dispatcher) {
        return new SimulatedCheckReaderProvider(dispatcher);
    }

}
