package com.fenterio.commerce;

public class SessionRequest {
    public SessionRequest(ECLTerminalConfiguration eCLTerminalConfiguration, MerchantSession merchantSession) { }
}
