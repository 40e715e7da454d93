/*
 * Retrofit callback for a terminal registration request that reports its outcome through the
 * listener returned by TerminalRegistrar.access$61000. A response first has its version header
 * checked. If that passes and the reply is successful with a body, the body goes to a
 * RegisterResponseHandler run through access$61100's execute; otherwise the parsed error goes to
 * onFailure. Transport failures are split by exception class name into a logged code-15 failure or
 * an E104 error.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegistrationFlow implements Callback<SecureDeviceConfig> {
    final TerminalRegistrar owner;
    final PaymentSession session;

    RegistrationFlow(TerminalRegistrar terminalRegistrar, PaymentSession paymentSession) {
        this.owner = terminalRegistrar;
        // owner and registrar are set to the same TerminalRegistrar; owner is final, while
        // registrar is public and can be reassigned.
        this.registrar = terminalRegistrar;
        this.session = paymentSession;
    }

    @Override
    public void onResponse(Call<SecureDeviceConfig> call, Response<SecureDeviceConfig> response) {
        Headers headers = response.headers();
        // The header name is decoded per character, with each code shifted up by headerKey XOR
        // that character's position.
        short headerKey = (short) (KeySeed.get() ^ 0x339e);
        int[] headerChars = new int[7];
        CharStream headerStream = new CharStream("");
        int headerLength = 0;
        while (headerStream.hasNext()) {
            int codePoint = headerStream.next();
            CharShifter shifter = CharShifter.of(codePoint);
            headerChars[headerLength] = shifter.fromValue(shifter.toValue(codePoint) + (headerKey ^ headerLength));
            headerLength++;
        }
        String version = headers.get(new String(headerChars, 0, headerLength));
        // Responses from a server older than the minimum supported version are rejected
        if (version == null || version.isEmpty() || Integer.parseInt(version) < 10998) {
            InternalErrorCodes errorCode = InternalErrorCodes.E133;
            TerminalRegistrar.access$61000(this.owner).onError(errorCode, errorCode.getDesc());
            return;
        }
        // RestClient is notified only after the version check passes, so rejected responses never
        // reach it.
        RestClient.notifyResponse();
        final SecureDeviceConfig configResponse = response.body();
        if (response.isSuccessful() && configResponse != null) {
            TerminalRegistrar.access$61100(this.owner).execute(new RegisterResponseHandler(this , configResponse));
        } else {
            // Reached both for non-2xx responses and for successful ones whose body is null.
            ErrorResponse error = ResponseErrorParser.parseError(response);
            TerminalRegistrar.access$61000(this.owner).onFailure(error.getErrorSubCode(), error.getErrorCode(), error.getMessage());
        }
    }

    @Override
    public void onFailure(Call<SecureDeviceConfig> call, Throwable t) {
        // Cancelled calls end silently, with no log and no listener call.
        if (!call.isCanceled()) {
            SoftPosLogger.logStackTrace(t, false);
            String clsName = t.getClass().getName();
            int b = KeySeed.get();
            short p1 = (short) ((~b | 0xffffb1e3) & (b | 0x4e1c));
            int c = KeySeed.get();
            short p2 = (short) (~c & 0x5d57 | ~0x5d57 & c);
            int[] nameChars = new int[40];
            CharStream nameStream = new CharStream("");
            int nameLength = 0;
            while (nameStream.hasNext()) {
                int codePoint = nameStream.next();
                CharShifter shifter = CharShifter.of(codePoint);
                nameChars[nameLength] = shifter.fromValue(p1 + nameLength + shifter.toValue(codePoint) - p2);
                nameLength++;
            }
            // Only a throwable whose class name matches the decoded name, ignoring case, takes the
            // logged code-15 path; every other class ends as E104 with its localized message.
            if (!clsName.equalsIgnoreCase(new String(nameChars, 0, nameLength))) {
                InternalErrorCodes errorCode = InternalErrorCodes.E104;
                TerminalRegistrar.access$61000(this.owner).onError(errorCode, t.getLocalizedMessage());
                return;
            }
            StringBuilder logLine = new StringBuilder();
            short logKey = (short) (SeedSource.randomInt() ^ 0xffffeead);
            int[] logChars = new int[78];
            CharStream logStream = new CharStream("");
            int logLength = 0;
            while (logStream.hasNext()) {
                int codePoint = logStream.next();
                CharShifter shifter = CharShifter.of(codePoint);
                logChars[logLength] = shifter.fromValue(shifter.toValue(codePoint) - (logKey + logLength));
                logLength++;
            }
            logLine.append(new String(logChars, 0, logLength));
            logLine.append(t.getClass().getName());
            SoftPosLogger.e(logLine.toString() , false);
            int salt = SaltSeed.get();
            // Passes 15 as both sub code and code. The message is the class name followed by a
            // suffix decoded under a key built from SaltSeed.
            TerminalRegistrar.access$61000(this.owner).onFailure(15, 15, t.getClass().getName() + StringCodec.decode("" ,
                    (short) ((~salt | 0xffffe394) & (salt | 0x1c6b))));
        }
    }

    public RegistrationFlow deviceInfo;
    public TerminalRegistrar registrar;

    /**
     * Both getters return this same instance, not a separate id object.
     */
    public RegistrationFlow getPrimaryId() {
        return this;
    }

    public RegistrationFlow getSecondaryId() {
        return this;
    }


    private static int seedState = 0x2c245eff;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // The same 32-bit xorshift step (13, 17, 5) that Flags uses, applied to this class's own
        // state.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
