package com.fenterio.commerce;

public interface ECLCardReaderGetAttributesForInitializedCardReaderListener { //GEN
    void cardReaderGetAttributesForInitializedCardReaderSuccess(CardReader cardReader, ECLCardReaderAttributes eCLCardReaderAttributes);
    void cardReaderGetAttributesForInitializedCardReaderError(CardReader cardReader, ECLCommerceError eCLCommerceError);
}
