// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.rkl;

import com.newland.nsdk.plugin.rkl.internal.InternalFutureXRKLAPI;
import com.newland.rkl.exception.RKLException;

/** Remote key loading. The stand-in has no key host, so each run ends with code -1. */
public class RKLProcessor {
    private static final RKLProcessor instance = new RKLProcessor();
    private InternalFutureXRKLAPI api;

    public static RKLProcessor getInstance() {
        return instance;
    }

    public void setAPI(InternalFutureXRKLAPI api) throws RKLException {
        if (api == null) {
            throw new RKLException("No RKL API");
        }
        this.api = api;
    }

    public void start(String configuration, RKLListener listener) {
        listener.onStatusChanged(RKLStatus.STARTED, 0, configuration);
        listener.onStatusChanged(RKLStatus.ENDED, -1, "{\"code\":\"-1\",\"message\":\"No key host reachable\"}");
    }
}
