package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class KernelTransactionInfo extends TransactionInfo3 {
    public void setMerchantId(int a0) {
    }

    public void setSequenceCounter(String a0) {
    }

    public void setTerminalId(int a0) {
    }

    public void setTransactionDate(String a0) {
    }

    public void setTransactionTime(String a0) {
    }
}
