package orion.acquila.libra.support;

import static org.junit.Assert.assertFalse;

import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.results.SoftPosError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The transaction answer of a custom request keeps its payment data out of the log.
@RunWith(RobolectricTestRunner.class)
public class TransactionCallback7Test {
    @Test
    public void paymentResponseStaysOutOfTheLog() {
        new TransactionCallback7(null, new CustomRequestListener<Object>() {
            @Override
            public void onGetCustomResponse(Object response) {
            }

            @Override
            public void onCustomRequestError(SoftPosError softPosError) {
            }
        }).onResult("{\"pan\":\"4111111111111111\",\"track2\":\"4111111111111111=29121010000012300000\"}");

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4111111111111111"));
        }
    }
}
