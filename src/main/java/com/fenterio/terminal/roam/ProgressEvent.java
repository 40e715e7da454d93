package com.fenterio.terminal.roam;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

public class ProgressEvent extends RuaResponse {
    public ProgressEvent(ProgressMessage progressMessage, String string1) { }
}
