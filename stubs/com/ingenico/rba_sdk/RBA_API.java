package com.ingenico.rba_sdk;

/** Stand-in for the Ingenico RBA SDK (com.ingenico.rba_sdk), a device SDK that no registry serves: the members this project calls. */
public class RBA_API {

    public enum ConnectionStatus {
        DISCONNECTED, CONNECTED
    }

    public enum LOG_LEVEL {
        LTL_NONE, LTL_ERROR, LTL_WARNING, LTL_INFO, LTL_TRACE
    }
}
