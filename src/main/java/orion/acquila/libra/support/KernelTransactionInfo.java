package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class KernelTransactionInfo extends TransactionInfo3 {
}
