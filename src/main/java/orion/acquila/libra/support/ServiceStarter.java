/*
 * A Runnable whose run sends a code to handle. That case calls initRKI on the manager from
 * PinSessionManager.access$60000, passing an SdkCallback bound to this starter. handle acts only
 * when the code's remainder is 995.
 */
package orion.acquila.libra.support;

public class ServiceStarter implements Runnable {
    final PinSessionManager pinSessionManager;

    ServiceStarter(final PinSessionManager pinSessionManager) {
        this.pinSessionManager = pinSessionManager;
    }

    private Object handle(int n, Object... args) {
        switch (n % (OptimizeCalls.getMagic1() ^ 0xeaea77f8)) {
            case 995:
                PinSessionManager.access$60000(pinSessionManager).initRKI(new SdkCallback(this));
                break;
        }
        return null;
    }

    public Object dispatch2(int n, Object... args) {
        return handle(n, args);
    }

    @Override
    public void run() {
        handle(63776);
    }

    public int owner;


}
