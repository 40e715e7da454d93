package orion.acquila.libra.support;

public interface OperationObserver {
}
