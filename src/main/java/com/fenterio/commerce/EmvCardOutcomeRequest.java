/*
 * EMV update request that reports a card transaction's outcome: issuer script results, final TSI
 * and transaction identifier, and optionally a signature image with its type. It is built with no
 * currency code, so its currency factor is 0, and any reply from the server is ignored.
 */
package com.fenterio.commerce;

import java.io.InputStream;

class EmvCardOutcomeRequest extends BaseRequest {
  protected String ssl_transaction_type = ConvergeTransactionType.EMV_UPDATE.toString();

  protected String ssl_icc_isr;
  protected String ssl_icc_tsi;

  protected String ssl_signature_image;

  protected String ssl_txn_id;

  protected String ssl_image_type;
  private ECLEmvCardTransactionOutcome outcome;

  /**
   * Delegates first, so the signature fields are added on top of the outcome fields; the signature
   * must be non-null.
   */
  public EmvCardOutcomeRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ECLEmvCardTransactionOutcome cardPaymentOutcome, SignatureData signature) {
    this(terminalConfiguration, session, cardPaymentOutcome);
    this.ssl_image_type = signature.getImageType();
    this.ssl_signature_image = signature.getSignatureImage();
  }

  public EmvCardOutcomeRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ECLEmvCardTransactionOutcome cardPaymentOutcome) {
    super(terminalConfiguration, session, null);
    this.ssl_icc_isr = cardPaymentOutcome.getIccIssuerScriptResults();

    this.ssl_icc_tsi = cardPaymentOutcome.getIccFinalTsi();

    this.ssl_txn_id = cardPaymentOutcome.getIdentifier();

    outcome = cardPaymentOutcome;
  }

  @Override
  public void processResponse(InputStream stream) {
    // no response
  }

  public ECLEmvCardTransactionOutcome getOutcome() {
    return this.outcome;
  }
}
