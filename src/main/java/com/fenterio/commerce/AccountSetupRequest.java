/*
 * Account-setup request: a Converge request of type TERMINAL_SETUP whose reply is parsed into an
 * AccountSetupResponse.
 */
package com.fenterio.commerce;

class AccountSetupRequest extends ConvergeTransactionRequest {
    public AccountSetupRequest(ECLTerminalConfiguration terminalConstants, MerchantSession tds) {
        super(terminalConstants, tds, ConvergeTransactionType.TERMINAL_SETUP);
    }

    @Override
    protected TransactionResponse createResponse() {
        return new AccountSetupResponse();
    }
}
