package orion.acquila.libra.support;

/* The PIN step's result as PinCallbacks reports it to the kernel (by ordinal). */
public enum PinResultCode {
    SUCCESS,
    INTERNAL_ERROR,
    KERNEL_ERROR,
    PENDING_ERROR
}
