/*
 * Retrofit callback for a string-bodied request made through HostGateway. It keeps the request
 * body and url so that a failed response can be passed on with them. Transport failures on calls
 * that were not cancelled are logged and reported either as onError(15, 15, ...) for a matching
 * exception class name or as onFailure with E101. A successful response with a non-null body goes
 * straight to callback.onSuccess. A 404 is reported as E130. Any other error response goes to the
 * gateway's error handler with ErrorType.STRING_REQUEST and a two-item list.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StringResponseCallback implements Callback<String> {

    final ResultListener2 callback;
    /**
     * The original request body, kept only so it can go into the retry list.
     */
    final Object request;
    /**
     * The url of the request; it is the second item of the retry list.
     */
    final String path;

    StringResponseCallback(HostGateway hostGateway, ResultListener2 cb, Object requestBody, String url) {
        owner = hostGateway;
        callback = cb;
        request = requestBody;
        path = url;
    }


    private Object handle(int i, Object... objects) {
        //StringResponseCallback
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                Call<String> call1 = (Call<String>) objects[0];
                Throwable throwable = (Throwable) objects[1];
                if (!call1.isCanceled()) {
                    SoftPosLogger.logStackTrace(throwable, false);
                    String errorDef = throwable.getClass().getName();
                    short errorKey = (short) (PcgRandom.nextInt() ^ 0x5a13);
                    short errorOffset = (short) (PcgRandom.nextInt() ^ 0x20be);
                    int[] errorChars = new int[40];
                    CharStream errorStream = new CharStream("");
                    int errorLength = 0;
                    while (errorStream.hasNext()) {
                        int codePoint = errorStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // Each character is shifted up by the key, its index and a second offset
                        // together.
                        errorChars[errorLength] = mapper.fromValue(errorKey + errorLength + mapper.toValue(codePoint) + errorOffset);
                        errorLength++;
                    }
                    // Exact class-name match, ignoring case. Subclasses go to the E101 branch
                    // instead.
                    if (errorDef
                            .equalsIgnoreCase(new String(errorChars, 0, errorLength))) {
                        short messageKey = (short) (SeedSource.randomInt() ^ 0xffffc4ad);
                        int[] messageChars = new int[78];
                        CharStream messageStream = new CharStream("");
                        int messageLength = 0;
                        while (messageStream.hasNext()) {
                            int codePoint = messageStream.next();
                            CharMapper mapper = CharMapper.forChar(codePoint);
                            // Shifted up by the key plus the index. The result is a log prefix
                            // placed before the class name.
                            messageChars[messageLength] = mapper.fromValue(messageKey + messageLength + mapper.toValue(codePoint));
                            messageLength++;
                        }
                        SoftPosLogger.e(new String(messageChars, 0, messageLength) + throwable.getClass().getName(), false);
                        String errorName = throwable.getClass().getName();
                        short suffixKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffdbaf);
                        short suffixOffset = (short) (ScrambledRandom.nextInt2() ^ 0xffffec82);
                        int[] suffixChars = new int[27];
                        CharStream suffixStream = new CharStream("");
                        int suffixLength = 0;
                        while (suffixStream.hasNext()) {
                            int codePoint = suffixStream.next();
                            CharMapper mapper = CharMapper.forChar(codePoint);
                            // Shifted up by the key plus the index, then down by the offset. The
                            // result becomes the suffix of the error text.
                            suffixChars[suffixLength] = mapper.fromValue(suffixKey + suffixLength + mapper.toValue(codePoint) - suffixOffset);
                            suffixLength++;
                        }
                        callback.onError(15, 15, errorName + new String(suffixChars, 0, suffixLength));

                    } else {
                        SoftPosLogger.logStackTrace(throwable, false);
                        callback.onFailure(InternalErrorCodes.E101, throwable.getLocalizedMessage());

                    }

                }
                break;
            case 2:
                Call<String> call2 = (Call<String>) objects[0];
                Response<String> response = (Response<String>) objects[1];

                String apiRes = response.body();

                if (response.isSuccessful() && apiRes != null) {

                    callback.onSuccess(apiRes);

                } else {
                    ErrorResponse error = ResponseErrorParser.parseError(response);
                    // The error is parsed before this check, but for a 404 the parsed value is
                    // dropped and the break leaves the switch without calling the error handler.
                    if (response.code() == 404) {
                        callback.onFailure(InternalErrorCodes.E130, InternalErrorCodes.E130.getDesc());
                        break;
                    }

                    // The request body sits at index 0 and the url at index 1. The list is passed
                    // to the error handler as retry data.
                    ArrayList<Object> retryList = new ArrayList<Object>();
                    retryList.add(request);
                    retryList.add(path);


                    HostGateway.access$58500(owner).handleError(error, ErrorType.STRING_REQUEST, retryList, callback);

                }
        }
        return null;
    }

    final HostGateway owner;

    public Object dispatch(int i, Object... objects) {
        return handle(i, objects);
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Uses a code different from onResponse's so that handle takes the failure branch.
        handle(119408, call, t);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Passes the call and response on to handle's response branch.
        handle(78786, call, response);
    }


}
