package com.fenterio.commerce;

/**
 * Tells the gateway how the card finished an EMV transaction (final TSI and issuer script
 * results), as EMV_UPDATE.
 */
class EmvOutcomeResult extends ConvergeTransactionRequest {
    public String ssl_txn_id;
    public String ssl_icc_isr;
    public String ssl_icc_tsi;

    private final ECLEmvCardTransactionOutcome outcome;

    EmvOutcomeResult(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ECLEmvCardTransactionOutcome outcome) {
        super(terminalConfiguration, session, ConvergeTransactionType.EMV_UPDATE);
        this.outcome = outcome;
        ssl_txn_id = outcome.getIdentifier();
        ssl_icc_isr = outcome.getIccIssuerScriptResults();
        ssl_icc_tsi = outcome.getIccFinalTsi();
    }

    ECLEmvCardTransactionOutcome getOutcome() {
        return outcome;
    }
}
