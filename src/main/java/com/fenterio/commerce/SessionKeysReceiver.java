package com.fenterio.commerce;

public class SessionKeysReceiver {
    public SessionKeysReceiver(SessionRequest sessionRequest, ECLAccountRetrieveSessionKeysListener eCLAccountRetrieveSessionKeysListener) { }
    public Object sendRequest(ConvergeAccount convergeAccount, HttpTransportClient httpTransportClient) { return null; }
}
