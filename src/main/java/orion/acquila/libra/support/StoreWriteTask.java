/*
 * Runnable that derives a hash key from the owning context's prefix and suffix, installs it on the
 * host gateway, reloads the environment and reports to the context's callback.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class StoreWriteTask implements Runnable {
    final TaskContext owner;

    StoreWriteTask(final TaskContext this$0) {
        owner = this$0;
    }

    private Object runTask(int seed, Object... a) {
        // Does nothing unless the seed, reduced modulo a seed-derived divisor, equals 995.
        if ((seed % (SeedProvider.getSeedInt() ^ 0xeaea77f8)) != 995) {
            return null;
        }
        try {
            String word = owner.prefix.toString() + owner.suffix.toString();
            HostGateway.access$60000(owner.hostGateway)
                    .setHashKey(HostGateway.access$36400(owner.hostGateway).computeHash(word));
            HostGateway.loadEnvironment(true);
            owner.callback.onSuccess(null);
            return null;
        } catch (Throwable t) {
            SoftPosLogger.logStackTrace(t, false);
            owner.callback.onError(InternalErrorCodes.E100, t.getLocalizedMessage());
            return null;
        }
    }

    public Object dispatch(int seed, Object... a) {
        return runTask(seed, a);
    }

    @Override
    public void run() {
        runTask(73624, new Object[0]);
    }
}
