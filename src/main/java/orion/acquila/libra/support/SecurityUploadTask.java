/*
 * Sends security state to the host as an encrypted attestation request and logs failures locally.
 * The owner turns the stored security info into a request, and the environment check picks the
 * encryption and endpoint. The call is queued asynchronously, with a LogCallback tied to this task
 * handling the response.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

public class SecurityUploadTask implements Runnable {

  final SecurityTaskManager owner;
    final SecurityState securityInfo;

    SecurityUploadTask(final SecurityTaskManager owner, final SecurityState securityInfo) {
        this.owner = owner;
        this.securityInfo = securityInfo;
    }

    private Object uploadSecurityInfo(int seed, Object... args) {
        // Only a seed whose remainder modulo the PcgRandom-derived value is 995 proceeds; any
        // other seed returns null silently.
        if (seed % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            try {
                PaymentRequest2 paymentRequest = this.owner.buildRequest(this.securityInfo);
                (HostGateway.getEnvironment() != null
                        ? ApiFacade.createAttestationResponseCall(new RequestEncryptor<>().encrypt(paymentRequest, PaymentRequest2.class))
                        : ApiFacade.createAttestationCall(new RequestEncryptor<>().encryptWithKeyExchange(paymentRequest, PaymentRequest2.class)))
                        .enqueue(new LogCallback(this));
                return null;
            } catch (Throwable e) {
                // Catches failures in building, encrypting or queueing the request, logs the stack
                // trace and then an error line of at most 24 decoded characters.
                SoftPosLogger.logStackTrace(e, false);
                // This is Class.getSimpleName on the runtime class, not this class's own
                // getSimpleName method, which returns an empty string.
                String simpleName = getClass().getSimpleName();
                int offsetSeed = ScrambledRandom.nextInt();
                short offset = (short) (~offsetSeed & ~0x67b9 | 0x67b9 & offsetSeed);
                int keySeed = ScrambledRandom.nextInt();
                short key = (short) ((~keySeed | 0x23a9) & (keySeed | 0xffffdc56));
                int[] messageChars = new int[24];
                CharCursor cursor = new CharCursor("");
                int index = 0;
                while (cursor.hasNext()) {
                    int current = cursor.nextChar();
                    IntCodec codec = IntCodec.select(current);
                    messageChars[index] = codec.increment(offset + index + codec.decrement(current) - key);
                    index++;
                }
                SoftPosLogger.e(simpleName, new String(messageChars, 0, index));
                return null;
            }
        }
        return null;
    }

    /**
     * Checks that the byte three places past offset has every bit of a mask set. The mask comes
     * from SeedStream.nextInt(), and the byte is sign-extended before the AND. The offset is not
     * bounds-checked.
     */
    public static boolean isValidMarkerAt(byte[] data, int offset) {
        offset += 3;
        byte value = data[offset];
        int maskSeed = SeedStream.nextInt();
        int mask = (~maskSeed | 0x3016158) & (0xfcfe9ea7 | maskSeed);
        return (value & mask) == mask;
    }

  public Object dispatch(int i, Object... a) {
    return uploadSecurityInfo(i, a);
  }

    @Override
    public void run() {
        // Fixed seed used when the task runs on a thread or executor.
        uploadSecurityInfo(122864);
    }

    public SecurityUploadTask session;

    public void refresh() {
    }


    public String getSimpleName() {
        return "";
    }
}
