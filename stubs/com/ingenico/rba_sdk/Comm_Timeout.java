package com.ingenico.rba_sdk;

/** Stand-in for the Ingenico RBA SDK (com.ingenico.rba_sdk), a device SDK that no registry serves: the members this project calls. */
public class Comm_Timeout {
    public int connectTimeOut;
    public int receiveTimeOut;
    public int sendTimeOut;
}
