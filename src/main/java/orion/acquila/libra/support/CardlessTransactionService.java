/*
 * Builds and sends cardless financial messages for a transaction ID, an MTI type, an optional
 * custom value and an optional string map. startTransaction hands its arguments to a
 * TransactionRunnable on a new thread. The error-reporting branch wraps the listener in a
 * CardlessCallbackRelay and calls startTransactionAsync. That path builds an EmvTransactionResult
 * of tagged ANS fields through buildRequestMessage, then enqueues one of three ApiClient2 calls
 * chosen by MTI type, with a TransactionCallback2 receiving the outcome. Most methods pass an
 * integer key to _dispatch or _dispatch2, which choose a branch from that key modulo a value
 * computed from KeySource on each call. Each constructor call stores the new object in
 * CardlessServiceHolder, and getInstance reads it from there.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.interfaces.CardlessTransactionListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.request.FieldFormat;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CardlessTransactionService
{
    /**
     * Set only by the constructor; outside code reads it through access$47600, which goes through
     * the static dispatcher's field branches.
     */
    private BodyParser serviceImpl;
    
    private TransactionProcessor transactionHelper;
    
    /**
     * The result is a plain cast of whatever the dispatched branch returns, so a key that lands on
     * no returning branch yields null rather than a request.
     */
    private EmvTransactionResult buildRequestMessage (String transactionId, MtiType mtiType,
            String customValue, Map<String, String> customMessage)
    {
        return (EmvTransactionResult) _dispatch2 (9, transactionId, mtiType,
                customValue, customMessage);
    }//end method buildRequestMessage
    
    /**
     * Reached from the static dispatcher's instance branch, which casts each packed argument back
     * to its type before calling here.
     */
    private void _sendTransactionInternal (String transactionId, MtiType mtiType,
            String customValue, Map<String, String> customMessage,
            CardlessTransactionListener cardlessTransactionListener)
    {
        _dispatch2 (49248, transactionId, mtiType, customValue, customMessage,
                cardlessTransactionListener);
    }//end method _sendTransactionInternal
    
    /**
     * Passes the service itself as the first argument so that the static dispatcher can call back
     * into that instance; the raw Map is cast to Map<String, String> there without a check.
     */
    public static void runTransaction (CardlessTransactionService service, String transactionId,
            MtiType mtiType, String customValue, Map customMessage,
            CardlessTransactionListener cardlessTransactionListener)
    {
        _dispatch (38164, service, transactionId, mtiType, customValue, customMessage,
                cardlessTransactionListener);
    }//end method runTransaction
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    public static Object _dispatch (int key, Object ... args)
    {
        // The divisor is recomputed from KeySource on every call, so a key reaches a case only
        // while that value stays the same; any unmatched remainder falls to default and returns
        // null.
        switch (key % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            // Arguments are unpacked in a fixed order: service, ID, MTI type, custom value,
            // message map, listener. A wrong type at any position throws ClassCastException.
            case 3:
                ((CardlessTransactionService) args[0])._sendTransactionInternal ((String) args[1],
                        (MtiType) args[2], (String) args[3], (Map<String, String>) args[4],
                        (CardlessTransactionListener) args[5]);
                return null;
            case 5:
                return ((CardlessTransactionService) args[0]).serviceImpl;
            case 7:
                // Returns the service that was constructed most recently, or null if none has been
                // built yet.
                return CardlessServiceHolder.instance;
            case 6:
                return ((CardlessTransactionService) args[0]).transactionHelper;
            default:
                return null;
        }//end switch key
    }//end method _dispatch
    
    private Object _dispatch2 (int dispatchKey, Object ... arguments)
    {
        String transactionId, customValue;
        MtiType mtiType;
        Map<String, String> customMessage;
        // Uses the same modulo rule as the static dispatcher; branches that break instead of
        // returning end at the final return null.
        switch (dispatchKey % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 9: // build request message
            {
                transactionId = (String) arguments[0];
                mtiType = (MtiType) arguments[1];
                customValue = (String) arguments[2];
                customMessage = (Map<String, String>) arguments[3];
                
                // The transaction ID field is always the first entry in the list, tagged
                // primaryKey and in ANS format, whatever the MTI type.
                List<DataField> fields = new ArrayList<DataField> ();
                DataField emvEl = new DataField ();
                emvEl.setTag (ContextLocator.primaryKey);
                emvEl.setValue (transactionId);
                emvEl.setFieldFormat (FieldFormat.ANS);
                fields.add (emvEl);
                
                EmvTransactionResult emvTransactionResult = new EmvTransactionResult ();
                
                // Adds the map only when it is non-null and non-empty. Moshi turns the whole map
                // into one JSON object string, so {a=1} becomes the field value {"a":"1"}.
                if (customMessage != null && !customMessage.isEmpty ())
                {
                    Moshi moshi = new Moshi.Builder ().build ();
                    Type type = Types.newParameterizedType (Map.class, String.class,
                            String.class);
                    JsonAdapter<Map<String, String>> adapter = moshi.adapter (type);
                    
                    DataField additionalData = new DataField ();
                    additionalData.setTag (ContextLocator.defaultValue);
                    additionalData.setValue (adapter.toJson (customMessage));
                    additionalData.setFieldFormat (FieldFormat.ANS);
                    fields.add (additionalData);
                }//end if custommessage != null && !custommessage.isempty ()
                
                // For a receipt, the custom value is sent unchanged under secondaryKey, and a null
                // custom value just leaves that field out.
                if (mtiType == MtiType.Receipt)
                {
                    if (customValue != null)
                    {
                        DataField emvElement = new DataField ();
                        emvElement.setTag (ContextLocator.secondaryKey);
                        emvElement.setValue (customValue);
                        emvElement.setFieldFormat (FieldFormat.ANS);
                        fields.add (emvElement);
                    }
                    
                    emvTransactionResult.setEmvElements (fields);
                }
                else
                {
                    // The format string is built before the MTI type is checked, so it is produced
                    // for every non-receipt type, including types that never use it.
                    String numberFormat = StringDecoder.decode ("",
                            (short) (StringKeySource.get () ^ 0x4126));
                    // For void and void pre-auth, customValue must parse as an int. A value such
                    // as "12.5" makes parseInt throw NumberFormatException, and that exception
                    // leaves this branch.
                    if (mtiType == MtiType.Void
                            || mtiType == MtiType.VoidPreAuth)
                    {
                        if (customValue != null)
                        {
                            DataField emvElement = new DataField ();
                            emvElement.setTag (ContextLocator.extraValue);
                            customValue = String.format (Locale.getDefault (), numberFormat,
                                    Integer.parseInt (customValue));
                            emvElement.setValue (customValue);
                            emvElement.setFieldFormat (FieldFormat.ANS);
                            fields.add (emvElement);
                        }
                        
                        emvTransactionResult.setEmvElements (fields);
                    }
                    else if (mtiType == MtiType.Refund)
                    {
                        // Refund formats the custom value exactly as void does and uses the same
                        // extraValue tag.
                        if (customValue != null)
                        {
                            DataField emvElement = new DataField ();
                            emvElement.setTag (ContextLocator.extraValue);
                            customValue = String.format (Locale.getDefault (), numberFormat,
                                    Integer.parseInt (customValue));
                            emvElement.setValue (customValue);
                            emvElement.setFieldFormat (FieldFormat.ANS);
                            fields.add (emvElement);
                        }
                        
                        emvTransactionResult.setEmvElements (fields);
                    }
                }
                
                // Types other than Receipt, Void, VoidPreAuth and Refund get no element list, so
                // the result carries only the message type. A null mtiType passes all the
                // comparisons above and then throws NullPointerException here.
                emvTransactionResult.setMessageType (mtiType.getValue ());
                return emvTransactionResult;
            }
            // Starts a fresh thread on each call and keeps no reference to it, so nothing here can
            // join it or stop it.
            case 2: // start transaction on a new thread
                new Thread (new TransactionRunnable (this, (String) arguments[0], (MtiType) arguments[1],
                        (String) arguments[2], (Map<String, String>) arguments[3],
                        (CardlessTransactionListener) arguments[4])).start ();
                break;
            case 8: // run transaction, reporting failures to the listener
            {
                transactionId = (String) arguments[0];
                mtiType = (MtiType) arguments[1];
                customValue = (String) arguments[2];
                customMessage = (Map<String, String>) arguments[3];
                CardlessTransactionListener cardlessTransactionListener =
                        (CardlessTransactionListener) arguments[4];
                // Only exceptions thrown synchronously out of startTransactionAsync reach the
                // catch below. Later outcomes reach the caller's listener through the
                // CardlessCallbackRelay wrapper.
                try
                {
                    startTransactionAsync (transactionId, mtiType, customValue,
                            customMessage, new CardlessCallbackRelay (this, cardlessTransactionListener));
                }
                catch (Exception e)
                {
                    SoftPosLogger.logStackTrace (e, false);
                    SoftPosError softPosError = new SoftPosError ();
                    softPosError.setErrorCode (InternalErrorCodes.E100);
                    softPosError.setInternalErrorMessage (e.getLocalizedMessage ());
                    // The listener gets exactly one error callback with code E100 and the
                    // exception's localized message; a null listener would throw here instead.
                    cardlessTransactionListener.onCardlessTransactionError (softPosError);
                }
                
                break;
            }
            case 1: // build and enqueue request
            {
                transactionId = (String) arguments[0];
                mtiType = (MtiType) arguments[1];
                customValue = (String) arguments[2];
                customMessage = (Map<String, String>) arguments[3];
                ResultListener2 callback = (ResultListener2) arguments[4];
                
                // Receipt goes to the third call and Refund to the financial call; every other
                // type, including Void and VoidPreAuth, goes to the void call. Catching Throwable
                // means build failures, such as a bad number for void, are reported to callback as
                // E100.
                try
                {
                    EmvTransactionResult emvTransactionResult = buildRequestMessage (transactionId, mtiType,
                            customValue, customMessage);
                    
                    (mtiType == MtiType.Receipt
                            ? ApiClient2.createFinancialTxnThirdCall (emvTransactionResult)
                            : mtiType == MtiType.Refund
                                    ? ApiClient2.createFinancialTxnCall (emvTransactionResult)
                                    : ApiClient2.createFinancialTxnVoidCall (emvTransactionResult))
                            .enqueue (new TransactionCallback2 (this, callback, transactionId,
                                    mtiType, customValue, customMessage));
                }//end try
                catch (Throwable e)
                {
                    SoftPosLogger.logStackTrace (e, false);
                    callback.onFailure (InternalErrorCodes.E100, e.getLocalizedMessage ());
                }
                break;
            }
        }//end switch dispatchkey
        
        return null;
    }//end method _dispatch2
    
    /**
     * Static accessor that packs the service as args[0] for the static dispatcher's field
     * branches.
     */
    static TransactionProcessor access$36400 (CardlessTransactionService service)
    {
        return (TransactionProcessor) _dispatch (24626, service);
    }//end method access$36400
    
    static BodyParser access$47600 (CardlessTransactionService service)
    {
        return (BodyParser) _dispatch (80020, service);
    }//end method access$47600
    
    /**
     * Starts a cardless transaction on a new thread.
     */
    public void startTransaction (final String transactionId, final MtiType mtiType,
            final String customValue, final Map<String, String> customMessage,
            final CardlessTransactionListener cardlessTransactionListener)
    {
        // Returns right after handing work to the dispatcher; any result arrives later through the
        // listener.
        _dispatch2 (83710, transactionId, mtiType, customValue, customMessage,
                cardlessTransactionListener);
    }//end method startTransaction
    
    /**
     * Builds the request for the transaction and enqueues it; failures while building
     * or enqueueing are reported to {@code callback}.
     */
    public void startTransactionAsync (final String transactionId, final MtiType mtiType,
            final String customValue, final Map<String, String> customMessage,
            final ResultListener2 callback)
    {
        // Failures while building or enqueueing go to callback instead of being thrown, as long as
        // the key reaches the enqueue branch.
        _dispatch2 (114484, transactionId, mtiType, customValue, customMessage,
                callback);
    }//end method startTransactionAsync
    
    /**
     * Returns the most recently created service instance.
     */
    public static CardlessTransactionService getInstance ()
    {
        // Reads the holder through the static dispatcher, so getInstance returns null until a
        // service has been constructed.
        return (CardlessTransactionService) _dispatch (108335);
    }//end method getInstance
    
    public CardlessTransactionService (TransactionProcessor transactionHelper,
            BodyParser serviceImpl)
    {
        this.transactionHelper = transactionHelper;
        this.serviceImpl = serviceImpl;
        // Publishes this object before the constructor returns, and the last service constructed
        // replaces any earlier one in the holder.
        CardlessServiceHolder.instance = this;
    }//end method CardlessTransactionService
    
    /**
     * Forwards a raw key and arguments straight to _dispatch2, so callers must pack arguments in
     * the order that the chosen branch unpacks them.
     */
    public Object invoke (int key, Object ... args)
    {
        return _dispatch2 (key, args);
    }//end method invoke

    /**
     * Returns its argument unchanged.
     */
    public static CardlessTransactionService getTransactionHelper(CardlessTransactionService service) {
        return service;
    }

    /**
     * Returns an empty string whatever response is passed.
     */
    public String getAcquirerResponseCode(TransactionResponse a0) {
        return "";
    }

    public String getRawResponseData(TransactionResponse a0) {
        return "";
    }

    /**
     * Always returns null, so callers must handle a missing map.
     */
    public java.util.Map<String, String> getResponseFieldMap(TransactionResponse a0) {
        return null;
    }

    public CardlessTransactionService getResultHelper() {
        return this;
    }

    /**
     * Has an empty body, so errors passed here are dropped.
     */
    public void handleError(ErrorResponse a0, ErrorType a1, List<Object> a2, ResultListener2 a3) {
    }


}//end class CardlessTransactionService
