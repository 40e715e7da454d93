package orion.acquila.libra.support;

import com.pelriren.softpos.results.TransactionResult;

/* Callback of the SoftPOS service. */
public class FollowUpResponseListener {
    public FollowUpResponseListener(TransactionCallback7 a0, TransactionResult a1) {
    }

    public FollowUpResponseListener() {
    }
}
