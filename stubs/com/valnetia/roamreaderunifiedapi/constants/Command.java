package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Stand-in for the Roam reader API's commands (a device SDK that no registry serves): the
 * commands whose responses this project handles.
 */
public enum Command {
    ReadCapabilities, EnableContactless, DisableContactless, RawCommand, ClearAIDsList, SubmitAIDsList, SubmitContactlessAIDsList, ClearPublicKeys, SubmitPublicKey, ConfigureAmountDOLData, ConfigureOnlineDOLData, ConfigureResponseDOLData, ConfigureContactlessOnlineDOLData, ConfigureContactlessResponseDOLData, ConfigureUserInterfaceOptions, ConfigureContactlessTransaction, EMVStartTransaction, EMVTransactionData, EMVCompleteTransaction, EMVTransactionStop, EMVFinalApplicationSelection
}
