package orion.acquila.libra.support;

/* The transaction a request task authorises, with the PIN data it holds. */
public class TransactionFlow extends TransactionManager2 {
    public PinData pinData;
}
