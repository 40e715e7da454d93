/*
 * Applies a registration response to the terminal. processResponse unwraps the response with a key
 * made from the session's device and application strings, stores the result as the HostGateway
 * environment, copies its device id and salt into AuthInterceptor, and passes registration data,
 * registration info and a config key and value to the registrar side. It then resets NetworkClient
 * and reports COMPLETED. Any throwable along the way is logged and reported as E100 with its
 * localized message instead of propagating.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class RegisterResponseHandler implements Runnable {
    final RegistrationFlow flow;
    final SecureDeviceConfig response;

    RegisterResponseHandler(
            RegistrationFlow flow,
            SecureDeviceConfig response
    ) {
        this.flow = flow;
        this.response = response;
    }

    @Override
    public void run() {
        processResponse(60083);
    }

    private Object processResponse(int mask, Object... args) {
        if (mask % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            try {
                // Device text comes before application text; reversing the order changes the
                // unwrap key.
                String key = this.flow.session.getDevice().toString()
                        + this.flow.session.getApplication().toString();

                HostGateway.setEnvironment(
                        TerminalRegistrar.access$60800(this.flow.registrar).unwrap(this.response, key));

                // Reads back from HostGateway, so it must follow setEnvironment.
                AuthInterceptor.deviceId = HostGateway.getEnvironment().getDeviceId();
                AuthInterceptor.salt = HostGateway.getEnvironment().getSalt();
                TerminalRegistrar.access$60900(this.flow.registrar,
                        this.response.getRegistrationData());
                TerminalRegistrar.access$49100(this.flow.registrar,
                        this.response.getRegistrationInfo());
                TerminalRegistrar.access$52000(this.flow.registrar).getSoftPosManager().configure(
                        this.response.getConfigKey(),
                        this.response.getConfigValue()
                );
                NetworkClient.reset();
                // Success is reported last, so the listener hears of it only after every step
                // above has finished.
                TerminalRegistrar.access$61000(this.flow.registrar).onSuccess(null, ResultKind.COMPLETED);
                return null;
            } catch (Throwable t) {
                // Logged, then turned into a failure callback; run itself never throws from this
                // block.
                SoftPosLogger.logStackTrace(t, false);
                TerminalRegistrar.access$61000(this.flow.registrar).onFailure(InternalErrorCodes.E100,
                        t.getLocalizedMessage());
                return null;
            }
        }
        return null;
    }

    public static String decodeString(String input, short key) {
        int[] chars = new int[input.length()];
        CharCursor cursor = new CharCursor(input);

        int outIndex = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int base = codec.decrement(ch);

            // The expression is XOR: mixer is outIndex ^ key.
            int mixer = (~outIndex & key) | (~key & outIndex);
            // Equals base + mixer; for index 1 and key 4, mixer is 5, and base 65 becomes 70.
            int value = (base | mixer) + (base & mixer);

            chars[outIndex] = codec.increment(value);
            outIndex++;

        }

        return new String(chars, 0, outIndex);
    }

    public Object dispatch(int mask, Object... args) {
        return processResponse(mask, args);
    }

    /**
     * Returns its input unchanged.
     */
    public static String decode(String a0, short a1) {
        return a0;
    }

    public static String decodeString(String a0, short a1, short a2) {
        return a0;
    }


}
