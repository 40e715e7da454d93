package orion.acquila.libra.support;

/* The encrypted body of a host request, as RequestEncryptor builds it. */
public class EncryptedRequest {
    private String signature;
    private String data;
    private long acquirerId;
    private String keyLabel;
    private String key;
    private Object attestData;
    private String tak;

    public EncryptedRequest(String signature, String data, long acquirerId, String keyLabel) {
        this.signature = signature;
        this.data = data;
        this.acquirerId = acquirerId;
        this.keyLabel = keyLabel;
    }

    public EncryptedRequest(String data, long acquirerId, String key, Object attestData, String tak) {
        this.data = data;
        this.acquirerId = acquirerId;
        this.key = key;
        this.attestData = attestData;
        this.tak = tak;
    }

    public EncryptedRequest() {
    }
}
