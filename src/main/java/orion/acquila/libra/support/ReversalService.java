package orion.acquila.libra.support;

import java.util.ArrayList;

/* State that the SoftPOS support code reads and writes. */
public interface ReversalService {
    public static ReversalService access$36400(ReversalService a0) {
        return new ReversalService();
    }

    ReversalService getResultHelper();

    void handleError(ErrorResponse a0, int a1, ArrayList a2, ResultListener2 a3);
}
