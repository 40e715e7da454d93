package orion.acquila.libra.support;

/* The states that OnlineResponseHandler resolves a host error to. */
public enum CallState {
    ERROR, FETCH, OPERATION, REFRESH, RESET, SUCCESS, SYNC, WAIT
}
