// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.plugin.rkl.internal;

import android.content.Context;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.internal.NSDKModuleManager;

/** Key-loading link between the terminal's key store and the key host. */
public class InternalFutureXRKLAPI {
    public final NSDKModuleManager moduleManager;

    public InternalFutureXRKLAPI(Context context, NSDKModuleManager moduleManager) throws NSDKException {
        if (moduleManager == null) {
            throw new NSDKException("Module manager not initialised");
        }
        this.moduleManager = moduleManager;
    }
}
