package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/** Stand-in for the Roam reader unified API (a device SDK that no registry serves): the members this project calls. No Roam reader is attached to this host. */
public interface DeviceResponseHandler {
    void onResponse(Map<Parameter, Object> response);

    void onProgress(ProgressMessage message, String additionalMessage);
}
