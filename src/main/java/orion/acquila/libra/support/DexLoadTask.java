package orion.acquila.libra.support;

import dalvik.system.PathClassLoader;

import java.nio.ByteBuffer;

public class DexLoadTask implements Runnable {

    final PinSessionManager owner;

    DexLoadTask(final PinSessionManager owner) {
        this.owner = owner;
    }

    private Object handleRun(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 995: {
                PinSessionManager.initPinListener(owner);
                return null;

            }
            default:
                return null;
        }
    }

    public static void loadDexBuffers(PathClassLoader pathClassLoader, ByteBuffer[] dexByteBuffers)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
            NoSuchMethodException {
        int count = dexByteBuffers.length;
        if (count == 0) {
            return;
        }
        ClassLoaderSwapper.replaceContextClassLoader(pathClassLoader);
        CallbackBridge.loadDexClasses(pathClassLoader, dexByteBuffers);
    }

    public Object dispatch(int op, Object... args) {
        return handleRun(op, args);
    }

    @Override
    public void run() {
        handleRun(53928);
    }
}
