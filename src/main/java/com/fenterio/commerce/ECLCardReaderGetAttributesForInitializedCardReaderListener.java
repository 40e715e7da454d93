package com.fenterio.commerce;

public interface ECLCardReaderGetAttributesForInitializedCardReaderListener {
    default void cardReaderGetAttributesForInitializedCardReaderSuccess(CardReader cardReader, ECLCardReaderAttributes eCLCardReaderAttributes) {}
    default void cardReaderGetAttributesForInitializedCardReaderError(CardReader cardReader, ECLCommerceError eCLCommerceError) {}
}
