package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Payment with a card read by a chip or contactless reader: the amounts as for any card request,
 * plus the card's EMV data as the reader gave it. The gateway answers with the ICC fields.
 */
class CardPaymentRequest extends ConvergeTransactionRequest {
    public String ssl_icc_tlv_data;

    CardPaymentRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
            ECLMoney amount, ECLMoney discount, ECLMoney tax, ECLMoney gratuity, boolean taxInclusive,
            CardTender2 cardTender, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, session, type, amount, discount, tax, gratuity, taxInclusive, cardTender, languageInformation);
        ECLEmvCardData emvData = cardTender != null ? cardTender.getEmvCardData() : null;
        if (emvData != null) {
            ssl_icc_tlv_data = emvData.getTlvData();
            setCardEntryType(emvData.getCardEntryType());
        }
    }

    @Override
    protected TransactionResponse createResponse() {
        return new ConvergeEmvResponse();
    }
}
