package orion.acquila.libra.support;

import java.util.List;

/* The host's receipt for a transaction: its data fields. */
public class ReceiptResponse {
    private List<DataField> fields;

    public List<DataField> getFields() {
        return fields;
    }
}
