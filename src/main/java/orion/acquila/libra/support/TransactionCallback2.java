/*
 * Receives the Retrofit outcome of a request for an EmvElementList and reports it to a
 * ResultListener2. Both Retrofit callbacks forward their arguments into handle, where the selector
 * modulo a DispatchSeed-derived value picks the case. On failure, a cancelled call reports
 * nothing; a throwable whose class name matches a decoded name leads to onError with 15 as both
 * codes, and any other throwable leads to onInternalError with E101. On response, a successful
 * call with a body goes to onSuccess; anything else is parsed into an ErrorResponse and given,
 * with the stored transaction data, to the client's result helper.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TransactionCallback2 implements Callback<EmvElementList>
{
    /**
     * Source of the transaction helper whose result helper handles unsuccessful responses.
     */
    final CardlessTransactionService client;
    final ResultListener2 listener;
    /**
     * This field and the three below are held only to be forwarded, in a list, to the result
     * helper when a response is not a success.
     */
    final String transactionId;
    final MtiType mtiType;
    final String customValue;
    final Map customMessage;


    TransactionCallback2(final CardlessTransactionService client,
                         final ResultListener2 listener,
                         final String transactionId,
                         final MtiType mtiType,
                         final String customValue,
                         final Map customMessage)
    {
        this.client = client;
        this.listener = listener;
        this.transactionId = transactionId;
        this.mtiType = mtiType;
        this.customValue = customValue;
        this.customMessage = customMessage;
    }

    // Routes the callbacks by selector: 1 handles a failure, 2 handles a response.
    private Object handle(final int selector, final Object... args)
    {
        switch (selector % (DispatchSeed.value() ^ 0xeaea77f8))
        {
            case 1:
            {
                final Call call = (Call) args[0];
                final Throwable throwable = (Throwable) args[1];

                // A cancelled call is treated as intentional, and nothing reaches the listener.
                if (!call.isCanceled())
                {
                    SoftPosLogger.logStackTrace(throwable, false);

                    final String name = throwable.getClass().getName();
                    final int nameSeed = NameSeed.value();
                    // The key is the complement of (seed XOR 0x63b6), truncated to a short.
                    final short nameKey = (short) ((~nameSeed | 0x63b6) & (nameSeed | 0xffff9c49));
                    final int[] nameCodes = new int[40];
                    final CodePointReader nameReader = new CodePointReader("");
                    int nameLength = 0;
                    while (nameReader.hasNext())
                    {
                        final int point = nameReader.next();
                        final CharCodec codec = CharCodec.of(point);
                        final int value = codec.toCode(point);
                        final int doubled = nameKey + nameKey;
                        // The shift is 2 * key + position, and it is added to each code, since (a
                        // & b) + (a | b) is a + b.
                        final int shift = (doubled & nameLength) + (doubled | nameLength);
                        nameCodes[nameLength] = codec.fromCode((shift & value) + (value | shift));
                        nameLength++;
                    }

                    // The class-name comparison ignores case, and a match takes the onError path
                    // instead of the internal-error path.
                    if (name.equalsIgnoreCase(new String(nameCodes, 0, nameLength)))
                    {
                        final StringBuilder builder = new StringBuilder();
                        final int logSeed = DispatchSeed.value();
                        final short logKey = (short) (~logSeed & 0x642e | ~0x642e & logSeed);
                        final int[] logCodes = new int[78];
                        final CodePointReader logReader = new CodePointReader("");
                        int logLength = 0;
                        while (logReader.hasNext())
                        {
                            final int point = logReader.next();
                            final CharCodec codec = CharCodec.of(point);
                            // Each code is reduced by the key XOR its position.
                            logCodes[logLength] = codec.fromCode(codec.toCode(point) - (logKey ^ logLength));
                            logLength = (logLength | 1) + (logLength & 1);
                        }
                        SoftPosLogger.e(builder.append(new String(logCodes, 0, logLength)).append(throwable.getClass().getName()).toString(), false);

                        final ResultListener2 resultListener = this.listener;
                        final StringBuilder detailBuilder = new StringBuilder().append(throwable.getClass().getName());
                        final int detailSeed = MessageSeed.value();
                        final short detailKey = (short) ((~detailSeed | 0xfffffc3c) & (detailSeed | 0x3c3));
                        final int[] detailCodes = new int[27];
                        final CodePointReader detailReader = new CodePointReader("");
                        int detailLength = 0;
                        while (detailReader.hasNext())
                        {
                            final int point = detailReader.next();
                            final CharCodec codec = CharCodec.of(point);
                            // Because + binds tighter than ^, the code is reduced by tableKey XOR
                            // (key + position).
                            detailCodes[detailLength] = codec.fromCode(codec.toCode(point) - (KeyTable.values[detailLength % KeyTable.values.length] ^ detailKey + detailLength));
                            detailLength++;
                        }
                        // The message is the throwable's class name followed by a decoded suffix.
                        resultListener.onError(15, 15, detailBuilder.append(new String(detailCodes, 0, detailLength)).toString());

                        return null;
                    }

                    SoftPosLogger.logStackTrace(throwable, false);
                    // getLocalizedMessage can return null for a throwable created without a
                    // message.
                    this.listener.onInternalError(InternalErrorCodes.E101, throwable.getLocalizedMessage());
                }

                return null;
            }
            case 2:
            {
                final Call call = (Call) args[0];
                final Response response = (Response) args[1];
                // Retrofit gives a null body for unsuccessful responses, and it can also be null
                // for a successful one with no content, so both conditions are checked.
                final EmvElementList emvElementList = (EmvElementList) response.body();

                if (response.isSuccessful() && emvElementList != null)
                {
                    this.listener.onSuccess(emvElementList);

                    return null;
                }

                final ErrorResponse errorResponse = ResponseErrorParser.parseError(response);

                // Built in the order transactionId, MTI type, custom value, custom message and
                // passed as a single list.
                final ArrayList<Object> services = new ArrayList<>();
                services.add(transactionId);
                services.add(this.mtiType);
                services.add(customValue);
                services.add(customMessage);

                // The error is tagged as a CardEvent.TRANSACTION and reported to the same
                // listener.
                CardlessTransactionService.getTransactionHelper(client).getResultHelper().handleError(errorResponse, CardEvent.TRANSACTION, services, listener);

                return null;
            }
            default:
                return null;
        }
    }

    public Object dispatch(final int selector, final Object... args)
    {
        // Public entry to the same switch, so other classes can run either case with a raw
        // selector.
        return handle(selector, args);
    }

    @Override public void onFailure(final Call<EmvElementList> call, final Throwable throwable)
    {
        // Call comes first and throwable second, the positions at which the failure case reads
        // them.
        handle(52934, call, throwable);
    }

    @Override public void onResponse(final Call<EmvElementList> call, final Response<EmvElementList> response)
    {
        // Call comes first and response second, the positions at which the response case reads
        // them.
        handle(24622, call, response);
    }


}
