package com.fenterio.commerce;

import deckard.content.Context;

/**
 * Creates the Android service that reaches PCL-connected Ingenico readers.
 */
class RBAFactory {
    CardReaderServiceInterface getCardReaderService(Context context) {
        return new IngenicoPclServiceAndroid(context);
    }
}
