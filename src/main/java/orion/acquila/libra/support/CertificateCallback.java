/*
 * Handles the outcome of a Retrofit call made for a SecureRequestTask. Both callback methods pass
 * their arguments to one private dispatch method, which picks a branch from the remainder of an
 * id. A failed call is logged unless it was cancelled. A successful response is only logged. An
 * error response is parsed and can make the owning task's owner refresh its state, turn on the
 * static SecurityTaskManager.enabled flag, or just be logged with the server's message.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CertificateCallback implements Callback {
    final SecureRequestTask owner;
    CertificateCallback(SecureRequestTask owner) {
        this.owner=owner;
    }

    /**
     * The branch is id modulo a value derived from PcgRandom.nextInt(), so the generator's state
     * decides which case runs. Any remainder other than 1 or 2 does nothing, and every path
     * returns null.
     */
    private Object dispatch(int id,Object...args){
        switch (id%(PcgRandom.nextInt()^0xeaea77f8)){
            case 1:{
                final Call call=(Call)args[0];final Throwable throwable=(Throwable) args[1];
                // Retrofit also reports cancelled calls through onFailure; those are skipped so
                // that only real failures are logged.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(throwable,false);
                    final String simpleName = getClass().getSimpleName();
                    short key = (short) (KeyOffset.value() ^ 0x2927);
                    // The message text is rebuilt into this fixed 30-slot buffer, with each code
                    // point shifted by the key plus its index; a longer source would overrun it.
                    int[] chars = new int[30];
                    CodePointReader reader = new CodePointReader("");
                    int length = 0;
                    while (reader.hasNext()) {
                        int codePoint = reader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        chars[length] = mapper.encode(mapper.decode(codePoint) + key + length);
                        length++;
                    }
                    SoftPosLogger.e(simpleName,new String(chars, 0, length));
                }
            }
            break;case 2:{
                final Call call=(Call)args[0];final Response response=(Response) args[1];
                if (response.isSuccessful()) {
                    SoftPosLogger.i(getClass().getSimpleName(),ReflectiveRunner2.decodeString("", (short) (KeyMaterial.value() ^ 0xffff898e), (short) (KeyMaterial.value() ^ 0xffff9cc0)));
                } else {
                    SoftPosLogger.e(getClass().getSimpleName(),DecoderHelper.applyDecode("", (short) (KeyShift.value() ^ 0x5acd)));
                    final ErrorResponse parseError = ResponseErrorParser.parseError(response);
                    // Both the code and the sub-code must be REFRESH; a match on only one of them
                    // falls through to the general error log below.
                    if (parseError.getErrorSubCode() == ErrorSubCode.REFRESH && parseError.getErrorCode() == ErrorCode.REFRESH){
                        SoftPosLogger.e(getClass().getSimpleName(),StringDecodingProvider.decodeStringAlt("", (short) (KeyMask.value() ^ 0xffffe389)),false,true);
                        // Returns right after the refresh so that the generic error message below
                        // is not also logged.
                        owner.owner.refreshState();
                        return null;
                    }
                    if (parseError.getErrorSubCode() == ErrorSubCode.ENABLE_TASKS && parseError.getErrorCode() == ErrorCode.ENABLE_TASKS){
                        // Sets a static flag that is shared across the process, not a field of
                        // this callback.
                        SecurityTaskManager.enabled=true;
                        return null;
                    }
                    final String simpleName = getClass().getSimpleName();
                    short key = (short) (PcgRandom.nextInt() ^ 0x4086);
                    int[] chars = new int[22];
                    CodePointReader reader = new CodePointReader("");
                    int length = 0;
                    while (reader.hasNext()) {
                        int codePoint = reader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        chars[length] = mapper.encode((key ^ length) + mapper.decode(codePoint));
                        length++;
                    }
                    SoftPosLogger.e(simpleName,new String(chars, 0, length)+parseError.getMessage(),false,true);
                }
            }
            break;
        }
        return null;
    }
    public Object dispatchPublic(int id,Object...args){
        return dispatch(id,args);
    }
    @Override
    public void onFailure(Call call, Throwable throwable) {
        dispatch(76323,call, throwable);
    }
    @Override
    public void onResponse(Call call, Response response) {
        dispatch(71400,call, response);
    }


    public String getSimpleName() {
        return "";
    }
}
