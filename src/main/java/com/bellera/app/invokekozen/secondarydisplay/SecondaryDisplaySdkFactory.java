package com.bellera.app.invokekozen.secondarydisplay;

import com.bellera.app.invokekozen.secondarydisplay.internal.TordedexSecondaryDisplayDriver;
import com.bellera.app.invokekozen.secondarydisplay.internal.NoOpSecondaryDisplayDriver;
import com.bellera.app.invokekozen.secondarydisplay.internal.SecondaryDisplaySdkImpl;

/**
 * Factory that creates the correct SDK implementation.
 * If the Tordedex driver reports that it is available, the real driver will be used;
 * otherwise a no-op driver is used.
 */
public final class SecondaryDisplaySdkFactory {
    private SecondaryDisplaySdkFactory() {
    }

    /**
     * Driver availability is checked only here, at creation. Both branches wrap their driver in
     * the same SecondaryDisplaySdkImpl.
     */
    public static SecondaryDisplaySdk create() {
        if (TordedexSecondaryDisplayDriver.isTordedexAvailable()) {
            return new SecondaryDisplaySdkImpl(new TordedexSecondaryDisplayDriver());
        }
        return new SecondaryDisplaySdkImpl(new NoOpSecondaryDisplayDriver());
    }
}
