/*
 * Handles the Retrofit result of a Certificates request for a VersionCheckTask and reports to that
 * task's callback. onFailure and onResponse each pass a fixed opcode to handle, which picks case 1
 * or 2 from the remainder against a PcgRandom-derived divisor. On failure, a cancelled call is
 * ignored. Otherwise the throwable is logged, and one named exception class is reported as error
 * 15 while any other goes to onInternalError as E101. On response, a non-empty certificate list
 * goes to a CertificateInstaller; other outcomes report success with null or the parsed error.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResponseCallback6 implements Callback<Certificates> {

    private Object handle(int opcode, Object... args) {
        switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                Call<Certificates> call = (Call<Certificates>) args[0];
                Throwable t = (Throwable) args[1];
                // A cancelled call produces no log and no callback.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    String name = t.getClass().getName();
                    // decode the exception class name that gets special handling
                    int seed = StringDecryptor.getSeedInt();
                    short key = (short) ((~seed | 0xffff99f5) & (seed | 0x660a));
                    short step = (short) (StringDecryptor.getSeedInt() ^ 0x4dde);
                    // The decoded exception class name must fit 40 codes.
                    int[] codes = new int[40];
                    CodeReader reader = new CodeReader("");
                    int length = 0;
                    while (reader.hasMore()) {
                        int code = reader.nextCode();
                        IntCodec codec = IntCodec.select(code);
                        short mask = KeyTable.keyTable[length % KeyTable.keyTable.length];
                        int offset = length * step + key;
                        codes[length] = codec.encode(codec.decrement(code) - ((~mask | ~offset) & (mask | offset)));
                        length++;
                    }
                    // The comparison ignores case but needs the full class name to match, so a
                    // subclass of that exception goes to E101 instead.
                    if (name.equalsIgnoreCase(new String(codes, 0, length))) {
                        StringBuilder builder = new StringBuilder();
                        int prefixSeed = SeedSource.randomInt();
                        short prefixKey = (short) (~prefixSeed & ~0x602b | 0x602b & prefixSeed);
                        short prefixStep = (short) (SeedSource.randomInt() ^ 0xffffc08f);
                        int[] prefixCodes = new int[78];
                        CodeReader prefixReader = new CodeReader("");
                        int prefixLength = 0;
                        while (prefixReader.hasMore()) {
                            int code = prefixReader.nextCode();
                            IntCodec codec = IntCodec.select(code);
                            prefixCodes[prefixLength] = codec.encode(codec.decrement(code) + (prefixLength * prefixStep ^ prefixKey));
                            prefixLength++;
                        }
                        // The message is the decoded prefix followed by the exception class name.
                        SoftPosLogger.e(builder.append(new String(prefixCodes, 0, prefixLength)).append(t.getClass().getName()).toString(), false
                        );
                        // Both the sub code and the code are 15, and the message is the class name
                        // plus a decoded suffix.
                        owner.callback.onError(15, 15, t.getClass().getName() + UuidHolder.decodeString("", (short) (StringDecryptor.getSeedInt() ^ 0x377e), (short) (StringDecryptor.getSeedInt() ^ 0xcbe)));
                    } else {
                        SoftPosLogger.logStackTrace(t, false);
                        // Reports the throwable's localized message, which can be null.
                        owner.callback.onInternalError(InternalErrorCodes.E101, t.getLocalizedMessage());
                    }
                }
                break;
            case 2:
                Call<Certificates> call2 = (Call<Certificates>) args[0];
                Response<Certificates> response = (Response<Certificates>) args[1];
                Certificates certificates = response.body();

                // Requires both a successful status and a non-null body; a successful status with
                // a null body falls to the else branch and, unless its code is 403 or 404, to the
                // error parser.
                if (response.isSuccessful() && null != certificates) {
                    if (certificates.getCertificate() != null && !certificates.getCertificate().isEmpty()) {
                        // The installer receives this callback and the certificates and is
                        // submitted to whatever HostGateway.access$60800 returns for the task's
                        // owner.
                        HostGateway.access$60800(owner.owner).submit(new CertificateInstaller(this, certificates));
                    } else {
                        // A body with a null or empty certificate list counts as success with no
                        // result.
                        owner.callback.onSuccess(null);
                    }
                } else {
                    // 403 and 404 mean no certificates rather than a failure, so both report
                    // onSuccess(null).
                    if (response.code() == 404 || response.code() == 403) {
                        owner.callback.onSuccess(null);
                    } else {
                        ErrorResponse error = ResponseErrorParser.parseError(response);
                        // onError takes the sub code first, then the code, then the message.
                        owner.callback.onError(error.getErrorSubCode(), error.getErrorCode(), error.getMessage());
                    }
                }

                break;
        }
        return null;
    }

    public Object invoke(int opcode, Object... args) {
        return handle(opcode, args);
    }

  @Override
    public void onFailure(Call<Certificates> call, Throwable t) {
        handle(28314, call, t);
    }
  @Override
    public void onResponse(Call<Certificates> call, Response<Certificates> response) {
        handle(102175, call, response);
    }

    /**
     * Set once by the constructor; gives access to the task's callback and its owner.
     */
    final VersionCheckTask owner;

    ResponseCallback6(final VersionCheckTask owner) {
        this.owner = owner;
    }


}
