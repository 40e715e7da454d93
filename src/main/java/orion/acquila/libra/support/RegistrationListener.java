package orion.acquila.libra.support;

/* The integrity-token listener under the name CallbackAdapter implements. */
public interface RegistrationListener extends ResultListener3 {
}
