package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears whether a reader showed a form.
 */
public interface ECLCardReaderShowFormListener {
    void cardReaderShowedForm(ECLCardReaderInterface reader, ECLCardReaderInterface.Form form);

    void cardReaderShowFormError(ECLCardReaderInterface reader, ECCError error);
}
