package com.pelriren.softpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.results.SoftPosError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// A custom host request's answer reaches its listener, and the payment data in it stays out of the log.
@RunWith(RobolectricTestRunner.class)
public class CustomRequestResponseTest {
    @Test
    public void paymentResponseReachesTheListenerAndNotTheLog() {
        String response = "{\"pan\":\"4111111111111111\",\"track2\":\"4111111111111111=29121010000012300000\"}";
        Object[] received = new Object[1];
        new SoftPosService$8(null, String.class, new CustomRequestListener<Object>() {
            @Override
            public void onGetCustomResponse(Object customResponse) {
                received[0] = customResponse;
            }

            @Override
            public void onCustomRequestError(SoftPosError softPosError) {
                received[0] = softPosError;
            }
        }).onResult(response);

        assertEquals(response, received[0]);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4111111111111111"));
        }
    }
}
