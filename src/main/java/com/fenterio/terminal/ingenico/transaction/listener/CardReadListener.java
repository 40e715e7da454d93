/*
 * Callbacks for reading a card: besides success and error, the reader can deliver card data, a
 * language code and a boolean flag through separate methods.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardReadListener extends BaseTransactionListener {
    default void onSuccess() {}

    default void onLanguage(ECLLanguageCode languageCode) {
        onLanguageChanged(languageCode);
    }

    default void onCardData(IngenicoCardData data) {
        onCardRead(data);
    }

    default void onError(IngenicoRbaWrapperError error) {
        onFailure(error);
    }

    default void onFlag(boolean flag) {}

    default void onLanguageChanged(ECLLanguageCode code) {}
    default void onGratuityRequested() {}
    default void onCardRead(IngenicoCardData cardData) {}
    default void onFailure(IngenicoRbaWrapperError error) {}
    default void onCardReadFailed(boolean tryAgain) {}
    default void onStateFinished() {}
    default void onButtonPressed() {}
    default void onCardRemovalRequired(boolean p0) {}
}
