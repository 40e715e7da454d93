/*
 * Starts a transaction on a TransactionManager2 when run. run passes an operation code to
 * dispatchCase, which goes on only if the code's remainder against PcgRandom.nextInt() xored with
 * a constant is 995. It then compares two strings built at run time and checks
 * SoftPosService.isCheckPOSSuccess. After that it resets and configures the manager and chooses
 * between the PIN input path and the custom request listener.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class TransactionStartTask implements Runnable {

    final TransactionManager2 owner;

    final CustomRequestListener listener;

    final TransactionRequest2 parameters;

    /**
     * The caller's request for PIN entry. The PIN path also needs the environment to support PIN
     * and PinSessionManager to be initialized.
     */
    final boolean withPin;

    TransactionStartTask(final TransactionManager2 owner, final CustomRequestListener listener,
                         final TransactionRequest2 parameters, final boolean withPin) {
        this.owner = owner;

        this.listener = listener;

        this.parameters = parameters;

        this.withPin = withPin;
    }

    private Object dispatchCase(int i, Object... os) {
        if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }

        String expected = Bootstrapper.decodeText("", (short) (SeedStream.nextSeed() ^ 0x44ca));

        int seed = CertificateKeys.getRuntimeRandomSeed();
        short shift = (short) (seed ^ 0x1ff5);

        int[] codes = new int[4];
        CharCursor cursor = new CharCursor("");
        int count = 0;

        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);

            codes[count] = codec.increment(shift + shift + count + codec.decrement(ch));
            count++;
        }

        // Integrity check: on mismatch the monitor is started instead of the transaction.
        if (!expected.equalsIgnoreCase(new String(codes, 0, count)) && DeviceInfo4.getInstance().isCharging()) {
            Bootstrapper.startMonitor();
            return null;
        }

        // A failed POS check reports error E105 to the listener and starts nothing on the manager.
        if (!SoftPosService.isCheckPOSSuccess) {
            SoftPosError error = new SoftPosError();
            error.setErrorCode(InternalErrorCodes.E105);
            this.listener.onCustomRequestError(error);
        } else {
            // Resources are released before the new parameters are applied, and the amount and the
            // PIN-starting flag are set after startWithParameters.
            this.owner.releaseResources();
            this.owner.startWithParameters(this.parameters);
            this.owner.setAmount(this.parameters.getAmount());
            this.owner.setPinAppStarting(true);

            // The PIN path registers an EmvPinInputListener wrapping this task and then calls
            // dispatchFinish; otherwise the listener becomes the manager's custom request
            // listener.
            if (!(HostGateway.getEnvironment().isPinSupported() && PinSessionManager.getInstance().isInitialized()
                    && this.withPin)) {
                this.owner.setCustomRequestListener(this.listener);
            } else {
                this.owner.setPinListener(new EmvPinInputListener(this));
                this.owner.dispatchFinish();
            }
        }
        return null;
    }

    public Object dispatch(int i, Object... os) {
        return dispatchCase(i, os);
    }

    @Override
    public void run() {
        dispatchCase(40387);
    }
}
