package com.ingenico.rba_sdk;

/** Stand-in for the Ingenico RBA SDK (com.ingenico.rba_sdk), a device SDK that no registry serves: the members this project calls. */
public interface EventHandlerInterface {
    void PinPadMessageCallBack(MESSAGE_ID messageId);
}
