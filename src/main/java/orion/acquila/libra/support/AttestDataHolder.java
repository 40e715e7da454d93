package orion.acquila.libra.support;

/* The attestation that TransactionProcessor adds to an encrypted payload. */
public class AttestDataHolder {
    private EncryptedRequest attestData;

    public EncryptedRequest getAttestData() {
        return attestData;
    }
}
