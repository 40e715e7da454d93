package orion.acquila.libra.support;

/* The PIN key response under the name ListenerAdapter casts to. */
public class KeyResponse extends PinKeyResponse {
    public KeyResponse(String mhek, String mppk, String mppik, String mpak, String mpaik,
                       String mppkKsn, String mppikKsn, String mpakKsn, String mpaikKsn) {
        super(mhek, mppk, mppik, mpak, mpaik, mppkKsn, mppikKsn, mpakKsn, mpaikKsn);
    }
}
