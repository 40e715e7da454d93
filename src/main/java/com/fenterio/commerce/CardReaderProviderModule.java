package com.fenterio.commerce;

/**
 *
 * Dagger module class to provide reader provider dependencies.
 *
 */
@dagger.Module
class CardReaderProviderModule {

    /**
     * Always supplies the simulated card reader provider, sharing the given dispatcher.
     */
    @dagger.Provides
    DeviceProvider<ECLCardReaderInterface> provideCardReaderProvider(ECLDispatcher dispatcher) {
        return new SimulatedCardReaderProvider(dispatcher);
    }

}
