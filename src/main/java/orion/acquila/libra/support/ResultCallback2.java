/*
 * Callback interface that reports a single success-or-failure outcome.
 */
package orion.acquila.libra.support;

public interface ResultCallback2 {

    void onResult(boolean success);
}
