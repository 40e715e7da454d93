/*
 * Callbacks for reading a card: besides success and error, the reader can deliver card data, a
 * language code and a boolean flag through separate methods.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardReadListener extends BaseTransactionListener {
    void onSuccess();

    void onLanguage(ECLLanguageCode languageCode);

    void onCardData(IngenicoCardData data);

    void onError(IngenicoRbaWrapperError error);

    void onFlag(boolean flag);
}
