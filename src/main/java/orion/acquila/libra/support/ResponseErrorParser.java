/*
 * Static helpers that turn server error results into SDK values. One maps an error code pair to an
 * InternalErrorCodes constant. The other converts a Retrofit error body into an ErrorResponse,
 * using the converter from NetworkClient's Retrofit instance. Both go through one dispatch switch
 * keyed by a command number.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;

public class ResponseErrorParser {

    public static InternalErrorCodes toErrorCode(int errorCode, int subErrorCode) {
        return (InternalErrorCodes) dispatch(99713, errorCode, subErrorCode);
    }

    public static ErrorResponse parseError(Response<?> response) {
        return (ErrorResponse) dispatch(104638, response);
    }

    public static Object dispatch(int cmd, Object... args) {
        // The branch is picked by cmd modulo a value derived from PcgRandom.nextInt(); a command
        // that reaches no case returns null.
        switch (cmd % (PcgRandom.nextInt() ^ 0XEAEA77F8)) {
            case 2: {
                int arg0 = (Integer) args[0];
                int arg1 = (Integer) args[1];

                // Only the exact pair of LEVEL_12 as the first value and slot12 as the second maps
                // to E102. Every other combination, including the same two values swapped, gives
                // E104.
                InternalErrorCodes token = (arg0 == AssetLoader.LEVEL_12
                        && arg1 == SlotTable.slot12)
                        ? InternalErrorCodes.E102
                        : InternalErrorCodes.E104;
                return token;
            }
            case 3: {
                Response<?> arg0 = (Response<?>) args[0];

                Converter<okhttp3.ResponseBody, ErrorResponse> converter =
                        NetworkClient.getRetrofit()
                        .responseBodyConverter(ErrorResponse.class, new Annotation[0]);

                // A null response, or one without an error body, yields an empty ErrorResponse
                // instead of null, so callers can read its fields without a null check.
                if (arg0 != null && arg0.errorBody() != null) {
                    try {
                        return converter.convert(arg0.errorBody());
                    } catch (IOException | IllegalArgumentException e) {
                        String message = "" + e.getMessage();
                        short key1 = (short) (SeededRandom.getSeedInt() ^ 0X3BA0);
                        int index1 = 0;

                        int[] charArray = new int[7];

                        // decode the embedded log tag
                        CharCursor cursor1 = new CharCursor("");

                        while (cursor1.hasNext()) {
                            int ch = cursor1.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            charArray[index1] = codec.increment((key1 ^ index1) + codec.decrement(ch));
                            index1++;
                        }
                        SoftPosLogger.e(new String(charArray, 0, index1), message);
                        return new ErrorResponse();
                    }
                }
                return new ErrorResponse();
            }
        }
        return null;
    }


}
