package com.fenterio.commerce;

/**
 * Sends the cardholder's signature for a completed transaction.
 */
class SignatureRequest extends ConvergeTransactionRequest {
    public String ssl_txn_id;
    public String ssl_signature_image;
    public String ssl_image_type;

    private final ECLTransactionOutcome originalOutcome;

    SignatureRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, SignatureData signature, ECLTransactionOutcome outcome) {
        super(terminalConfiguration, session, ConvergeTransactionType.SIGNATURE);
        this.originalOutcome = outcome;
        ssl_txn_id = outcome.getIdentifier();
        ssl_signature_image = signature.getSignatureImage();
        ssl_image_type = signature.getImageType();
    }

    ECLTransactionOutcome getOriginalOutcome() {
        return originalOutcome;
    }
}
