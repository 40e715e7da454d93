package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public interface ReversalService {
    public static ReversalService access$36400(ReversalService service) {
        return service;
    }

    OnlineResponseHandler getResultHelper();
}
