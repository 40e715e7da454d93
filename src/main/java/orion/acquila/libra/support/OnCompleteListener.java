package orion.acquila.libra.support;

/* Callback of the SoftPOS service. */
public interface OnCompleteListener {
}
