/*
 * Callbacks for the start, failure and success of a card-reader update, using commerce types.
 */
package com.fenterio.commerce;

public interface RuaUpdateListener {
    void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType eventType);

    void onDeviceUpdateFailure(ECLCommerceError eclCommerceError);

    void onDeviceUpdateSuccess();

}
