package orion.acquila.libra.support;

public interface ResultCallback {

    void onFinished();

    void onStatusChanged(final String status, final boolean success, final boolean done);
}
