package com.ingenico.rba_sdk;

/** Stand-in for the Ingenico RBA SDK (com.ingenico.rba_sdk), a device SDK that no registry serves: the members this project calls. */
public enum ERROR_ID {
    RESULT_SUCCESS, RESULT_ERROR_IO_COMMUNICATION, RESULT_ERROR_NOT_AVAILABLE, RESULT_ERROR_NOT_INITIALIZED, RESULT_ERROR_NOT_CONNECTED, RESULT_ERROR_TIMEOUT
}
