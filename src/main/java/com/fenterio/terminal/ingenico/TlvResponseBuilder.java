package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class TlvResponseBuilder {
    public IngenicoTlvData readAuthorizationRequest(IngenicoRbaWrapper ingenicoRbaWrapper) { return null; }
    public IngenicoTlvData readAuthorizationConfirmation(IngenicoRbaWrapper ingenicoRbaWrapper) { return null; }
    public IngenicoTlvData readPreparationResponse(IngenicoRbaWrapper ingenicoRbaWrapper) { return null; }
    public IngenicoTlvData mergeTlvData(IngenicoTlvData ingenicoTlvData, IngenicoTlvData ingenicoTlvData1) { return null; }
}
