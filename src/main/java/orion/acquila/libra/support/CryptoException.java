package orion.acquila.libra.support;

/* A failure of the crypto engine; BlockedException is one. */
public class CryptoException extends Exception {
}
