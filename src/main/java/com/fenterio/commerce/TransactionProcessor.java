/*
 * Runs payment transactions for an account: it reports which tenders, transaction types, card
 * types and entry types are accepted, creates the transaction and tender objects, and takes a
 * transaction from processTransaction to a request sent through the HTTP transport client. The
 * flow runs processTransaction, then startTransaction, then continueTransaction, then sendRequest
 * and issueRequest. Along the way it checks the account and its currency and may look up the
 * original transaction for a linked refund. It then validates currency and tax, pauses to ask the
 * app for more information or a signature, and may open a card reader session. The one card reader
 * handler is created lazily and kept until reset. Once it exists, it replaces the caller's
 * listener, receives cancellations and supplies language and reader attributes. Several steps
 * return early and are resumed later by the app or by callbacks, some on newly started threads, so
 * results arrive only through listener calls.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionProcessor extends BaseTransactionProcessor {
    /**
     * The height for signature box.
     */
    protected static final int signatureBoxHeight = 25;
    /**
     * The width for signature box.
     */
    protected static final int signatureBoxWidth = 150;

    /**
     * The maximum number of decimal places.
     */
    protected static final int maxDecimalPlaces = 4;
    private static final Logger logger = LoggerFactory.getLogger(TransactionProcessor.class);
    /**
     * Created on the first card transaction that needs a reader and reused on every later pass
     * through continueTransaction, for example after the app supplies requested information. Only
     * reset clears it.
     */
    private CardReaderTransactionHandler cardReaderHandler;
    /**
     * Passed to beginTransaction each time a reader session is started; true unless
     * setSessionEnabled changes it.
     */
    private boolean sessionEnabled = true;
    /**
     * Builds the transaction, signature, update and EMV outcome requests; a null result from it is
     * reported as a failure or a bad request.
     */
    private TransactionFactory requestFactory;
    private HttpTransportClient requestIssuer;

    /**
     * The account is held only through a WeakReference, so once it is no longer reachable,
     * processTransaction fails with ECLNoAccount and startTransaction skips its currency check.
     */
    public TransactionProcessor(
        final AbstractAccount anAccount,
        final ECLDispatcher aDispatcher,
        final HttpTransportClient aRequestIssuer,
        final DeviceManager<ECLCardReaderInterface> aDeviceManager,
        final TransactionFactory aRequestFactory) {
        super(aDispatcher, null, aDeviceManager, new WeakReference<>(anAccount));

        requestFactory = aRequestFactory;
        requestIssuer = aRequestIssuer;
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTenders() {
        return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);
    }

    @Override
    public EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType aTransactionType) {
        // Only SALE and STANDALONE_REFUND accept cash; every other supported type is card only,
        // and any type outside this list gets an empty set.
        switch (aTransactionType) {
            case SALE:
            case STANDALONE_REFUND:
                return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);
            case LINKED_REFUND:
            case VOID:
            case PRE_AUTH:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
                return EnumSet.of(ECLTenderType.CARD);
            default:
                return EnumSet.noneOf(ECLTenderType.class);
        }
    }

    /**
     * Determines what transactions (refunds, pre-auths, etc) the commerce platform will support.
     *
     * @return the transactions supported by this commerce platform.
     */
    @Override
    public EnumSet<ECLTransactionType> getSupportedTransactions() {
        return EnumSet.of(
            ECLTransactionType.SALE,
            ECLTransactionType.STANDALONE_REFUND,
            ECLTransactionType.LINKED_REFUND,
            ECLTransactionType.VOID,
            ECLTransactionType.PRE_AUTH,
            ECLTransactionType.PRE_AUTH_COMPLETE,
            ECLTransactionType.PRE_AUTH_DELETE);
    }

    /**
     * @param aTransactionType the transaction used to query for. Will only return card types when its a Card Transaction
     * @return supported card types for type of transaction
     */
    @Override
    public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(final ECLTransactionType aTransactionType) {
        // Debit is offered only for SALE and LINKED_REFUND; the remaining supported types take
        // credit only.
        switch (aTransactionType) {
            case SALE:
            case LINKED_REFUND:
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
            case STANDALONE_REFUND:
            case VOID:
            case PRE_AUTH:
            case PRE_AUTH_COMPLETE:
            case PRE_AUTH_DELETE:
                return EnumSet.of(ECLCardType.CREDIT);
            default:
                return EnumSet.noneOf(ECLCardType.class);
        }
    }

    /**
     * @param aTransactionType the transaction used to query for. Will only return card entry types when its a Card Transaction
     * @return supported card entry types for type of transaction
     */
    @Override
    public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(final ECLTransactionType aTransactionType) {
        // VOID and the pre-auth complete and delete types fall to the empty set, so no entry
        // method is offered for them; refunds allow fewer methods than sales.
        switch (aTransactionType) {
            case SALE:
            case PRE_AUTH:
                return EnumSet.of(ECLCardEntryType.SWIPE,
                    ECLCardEntryType.MSD_PROXIMITY,
                    ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY,
                    ECLCardEntryType.MANUALLY_ENTERED, ECLCardEntryType.MOBILE,
                    ECLCardEntryType.TOKEN);
            case STANDALONE_REFUND:
            case LINKED_REFUND:
                return EnumSet.of(ECLCardEntryType.SWIPE,
                    ECLCardEntryType.EMV_PROXIMITY,
                    ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED);
            default:
                return EnumSet.noneOf(ECLCardEntryType.class);
        }
    }

    @Override
    public ECLCashTenderInterface createCashTender() {
        return new CashTender();
    }

    @Override
    public ECLCardTenderInterface createCardTender() {
        // Width 150 and height 25 set the signature box size. The processor flag marks tenders
        // built here as opposed to ones the caller constructs.
        CardTender2 tender = new CardTender2(new ECLDimension(signatureBoxWidth, signatureBoxHeight));
        tender.setCreatedByProcessor(true);
        return tender;
    }

    @Override
    public ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney aSubtotal) {
        return new CurrencyTransaction(aSubtotal, ECLTransactionType.SALE);
    }

    @Override
    public ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney aTotal, String aPVSNumber) {

        // The PVS number is kept as the original transaction identifier; when the application
        // identifier is still empty, processTransaction uses it to search history before the
        // refund starts.
        AidReferencedTransaction trans = new AidReferencedTransaction(aTotal);
        trans.setOriginalTransactionIdentifier(aPVSNumber);
        return trans;
    }

    @Override
    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney aTotal) {
        return new StandaloneRefund(aTotal);
    }

    @Override
    public ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney aTotal, String transactionId) {
        VoidTransaction trans = new VoidTransaction(aTotal);
        trans.setTransactionIdentifier(transactionId);
        return trans;

    }

    @Override
    public ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney aSubtotal) {
        return new CurrencyTransaction(aSubtotal, ECLTransactionType.PRE_AUTH);
    }

    @Override
    public ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney aTotal, String aPVSNumber) {
        // Completion and deletion share PreAuthModifyRequest and differ only in transaction type;
        // the PVS number becomes the identifier of the pre-auth being modified.
        PreAuthModifyRequest trans = new PreAuthModifyRequest(aTotal, ECLTransactionType.PRE_AUTH_COMPLETE);
        trans.setTransactionIdentifier(aPVSNumber);
        return trans;
    }

    @Override
    public ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney aTotal, String aPVSNumber) {
        PreAuthModifyRequest trans = new PreAuthModifyRequest(aTotal, ECLTransactionType.PRE_AUTH_DELETE);
        trans.setTransactionIdentifier(aPVSNumber);
        return trans;
    }

    /**
     * Never lets an error escape to the caller. If send returns false, the handler gets
     * ECLTransactionRequestBad, and any exception thrown while sending becomes
     * ECLTransactionFailure, both through requestNotIssued.
     */
    private void issueRequest(final BaseRequest request, final TransactionResponseHandler handler) {
        try {
            if (!requestIssuer.send(request, handler)) {
                handler.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            }
        } catch (Exception e) {
            handler.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
        }
    }

    @Override
    public void processTransaction(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener) {

        logger.trace("prvProcessTransaction");

        // The weakly held account may be gone; the cast assumes any account still present is a
        // ConvergeAccount.
        ConvergeAccount convergeAccount = (ConvergeAccount)accountReference.get();
        if (convergeAccount == null) {
            aListener.transactionDidFail(aTransaction, aTender, Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLNoAccount)));
            return;
        }

        // With no currency known yet, account retrieval runs on a new thread and this call returns
        // at once. On success, startTransaction runs on another new thread, so the AID lookup
        // below is not reached on that path. On failure, the retrieval error goes straight to the
        // listener.
        if (convergeAccount.getCurrencyCode() == null) {
            logger.info("prvProcessTransaction but default currency not retrieved. Calling to retrieve");

            new Thread(() -> convergeAccount.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
                @Override
                public void accountInformationRetrievalDidSucceed(ECLAccountInterface anAccount, ECLAccountInformation anAccountInformation) {

                    logger.info("prvProcessTransaction: retrieved currency");
                    new Thread(() -> startTransaction(aTransaction, aTender, aListener)).start();
                }

                @Override
                public void accountInformationRetrievalDidFail(ECLAccountInterface anAccount, ECCError anError) {

                    logger.info("prvProcessTransaction: failed to retrieve currency");
                    aListener.transactionDidFail(aTransaction, aTender, Collections.singletonList(anError));
                }
            })).start();
            return;
        }

        // A linked refund with no application identifier first searches history for the original
        // transaction. RefundLookup later resumes at startTransaction, so this call ends here.
        if ((aTransaction instanceof AidReferencedTransaction)) {

            AidReferencedTransaction referencedTransaction = (AidReferencedTransaction)aTransaction;
            String aid = referencedTransaction.getApplicationIdentifier();

            if ((aid == null) || (aid.isEmpty())) {

                new RefundLookup(referencedTransaction, this, aListener, aTender).lookUp(convergeAccount, referencedTransaction.getOriginalTransactionIdentifier());
                return;
            }
        }
        // if nothing above then move onto transaction
        startTransaction(aTransaction, aTender, aListener);
    }

    /**
     * Rejects a currency transaction whose subtotal currency differs from the account default, for
     * example a subtotal in one currency when the account uses another. If the account is gone,
     * that check is skipped. Otherwise it reports STARTING and hands over to continueTransaction.
     */
    private void startTransaction(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener) {

        if ((aTransaction instanceof CurrencyTransaction)) {

            ConvergeAccount convergeAccount = (ConvergeAccount)accountReference.get();

            if ((convergeAccount != null) && (((CurrencyTransaction)aTransaction).getSubtotal().getCurrencyCode() != convergeAccount.getCurrencyCode())) {

                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationWrongCurrency);
                aListener.transactionDidFail(aTransaction, aTender, Collections.singletonList(error));
                return;
            }
        }
        // if nothing above applies then move onto actual transaction flow
        aListener.transactionProgress(ECLTransactionProgress.STARTING, aTransaction, aTender);
        continueTransaction(aTransaction, aTender, aListener);
    }

    /**
     * Returns true only after asking the app for more data, which tells continueTransaction to
     * stop. The app is then expected to call continueTransaction again. The first test reads the
     * raw transaction and tender; if any flag is set, wrappers are built, extra hints are added,
     * and the same flags are tested again on the wrappers before the app is called.
     */
    private boolean needsAdditionalInformation(BaseTransaction aTransaction, AbstractTender aTender, final ECLTransactionProcessingListener aListener) {

        if ((aTransaction.isTaxRequired()) || (aTransaction.isDiscountRequired()) || (aTransaction.isGratuityRequired()) ||
            (aTender.isEmvApplicationSelectionRequired()) ||
            (aTender.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED) ||
            (aTender.requiresSpecifyingCardPresence()) ||
            (aTender.requiresCardReaderConfigurationSessionKeys()) ||
            (aTender.requiresAvs())) {

            TenderRequirementsWrapper tenderRequirements = new TenderRequirementsWrapper(aTender);
            TransactionRequirements transactionRequirements = new TransactionRequirements(aTransaction);

            // Card data is expected for every untokenized card, and for a tokenized credit card on
            // a linked refund. A tokenized debit card on a linked refund, or on a sale, does not
            // set this.
            if ((!aTender.isTokenizedCard()) || ((aTransaction.getType() == ECLTransactionType.LINKED_REFUND) && (aTender.isCreditCard()))) {
                tenderRequirements.setCardDataExpected(true);
            }
            if (((aTransaction instanceof CurrencyTransaction)) && (((CurrencyTransaction)aTransaction).isGratuityRequested())) {

                transactionRequirements.setGratuityRequested(true);
            }
            // Tells the app this is a change to an existing pre-auth, so it can tailor what it
            // collects.
            if ((aTransaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE) || (aTransaction.getType() == ECLTransactionType.PRE_AUTH_DELETE)) {

                tenderRequirements.setPreAuthModification(true);
            }
            // if any of the transaction requirements are still true then call to app (otherwise fall thru)
            if ((transactionRequirements.isTaxRequired()) || (transactionRequirements.isDiscountRequired()) ||
                (transactionRequirements.isGratuityRequired()) || (tenderRequirements.isEmvApplicationSelectionRequired()) ||
                (tenderRequirements.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED) ||
                (tenderRequirements.requiresSpecifyingCardPresence()) ||
                (tenderRequirements.requiresCardReaderConfigurationSessionKeys()) ||
                (aTender.requiresAvs())) {

                aListener.shouldProvideInformation(aTransaction, aTender, transactionRequirements, tenderRequirements);
                return true;
            }
        }
        return false;
    }

    /**
     * This is also the re-entry point after the app supplies information or a signature. Each pass
     * repeats the checks in the same order: type, missing information, tax, signature, card
     * reader, card presence, then the request.
     */
    @Override
    public void continueTransaction(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener) {

        logger.trace("prvContinueTransaction");

        if (aTransaction == null) {

            logger.error("prvContinueTransaction transaction is NULL");
            return;
        }

        // Prepare runs on every pass, before the type is checked; an UNKNOWN type fails the
        // transaction with ECLTransactionFailure.
        aTransaction.prepare();
        if (aTransaction.getType() == ECLTransactionType.UNKNOWN) {

            logger.error("unknown transaction type");
            ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure);
            aListener.transactionDidFail(aTransaction, aTender, Collections.singletonList(error));
            return;
        }
        if (needsAdditionalInformation(aTransaction, aTender, aListener)) {
            return;
        }
        if ((aTransaction instanceof CurrencyTransaction)) {

            CurrencyTransaction currencyTransaction = (CurrencyTransaction)aTransaction;
            // For tax-inclusive totals, the tax must fit inside the subtotal. A subtotal of 10.00
            // with tax 12.00 leaves -2.00 and fails, 10.00 with tax 1.00 leaves 9.00 and passes,
            // and a null difference also fails.
            if (currencyTransaction.getIsTaxInclusive()) {

                ECLMoney nonTaxedAmount = ECLMoneyUtil.subtract(currencyTransaction.getSubtotal(), currencyTransaction.getTax());

                if ((nonTaxedAmount == null) || (nonTaxedAmount.getAmount() < 0L)) {

                    logger.error("tax amount exceeds tax inclusive base amount");
                    aListener.transactionDidFail(
                        aTransaction, aTender,
                        Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTaxAmountExceedsBaseAmount)));
                    return;
                }
            }
        }

        // A tender waiting for a signature is handled before any reader or new request, and this
        // pass stops whether the signature was sent, requested or failed.
        if (handleCardSignature(aTransaction, aTender, aListener)) {
            return;
        }

        // The casts to CardTender2 here and in handleCardSignature assume every card tender is
        // that class.
        if (aTender.isCard()) {

            if (aTender.isTokenizedCard()) {

                // A tokenized card that still lacks card data goes back to the app, with the
                // transaction and tender passed as their own requirement objects.
                if (((CardTender2)aTender).isCardDataRequired()) {
                    aListener.shouldProvideInformation(aTransaction, aTender, aTransaction, aTender);
                    return;
                }
            } else {
                if (needsCardReader(aTransaction.getType(), aTender)) {

                    // The handler is built once, with the listener of the first pass, and reused,
                    // so later passes keep talking to the same reader session.
                    if (cardReaderHandler == null) {

                        cardReaderHandler = createCardReaderHandler(aTransaction, aTender, aListener);
                    }

                    // A false result ends this pass without sending a request.
                    if (!cardReaderHandler.beginTransaction(sessionEnabled)) {
                        return;
                    }
                }
            }
        }

        ECLCardReaderAttributes cardReaderAttributes = null;

        // From here on, the handler stands in for the caller's listener, so failures and responses
        // pass through it, and its reader attributes go into the request.
        if (cardReaderHandler != null) {

            cardReaderAttributes = cardReaderHandler.getCardReaderAttributes();
            aListener = cardReaderHandler;
        }
        applyLanguage(aTransaction);

        // Card presence is checked again after the information step; if it is still unspecified,
        // the transaction fails rather than being sent.
        if (aTender.requiresSpecifyingCardPresence()) {

            logger.error("card presence required but not specified");
            aListener.transactionDidFail(
                aTransaction, aTender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLCardPresenceNotSpecified)));
            return;
        }

        sendRequest(aTransaction, aTender, aListener, cardReaderAttributes);
    }

    private CardReaderTransactionHandler createCardReaderHandler(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener) {
        return new CardReaderTransactionHandler(deviceManager, aListener, aTransaction, aTender, this, accountReference);
    }

    /**
     * Returns true whenever a card tender is awaiting a signature, so the caller stops in every
     * branch. With a signature, a handler and a pending outcome, an EMV outcome is completed and
     * any other outcome sends the signature, both using the handler as listener. A missing outcome
     * is only logged. A missing handler fails the transaction, and a missing signature asks the
     * app for one.
     */
    protected boolean handleCardSignature(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener) {

        if (aTender.isCard()) {

            CardTender2 card = (CardTender2)aTender;
            if (card.isAwaitingSignature()) {

                ECLSignatureData signatureData = card.getDigitalSignature();
                if (signatureData != null) {

                    CardReaderTransactionHandler handler = cardReaderHandler;
                    if (handler != null) {
                        ECLTransactionOutcome outcome = handler.getPendingOutcome();
                        if (outcome != null) {

                            if ((outcome instanceof ECLEmvCardTransactionOutcome)) {
                                completeEmvTransaction(aTransaction, aTender, (ECLEmvCardTransactionOutcome)outcome, handler);
                            } else {
                                handleSignatureData(aTransaction, aTender, handler, signatureData, outcome);
                            }
                        } else {
                            logger.error("no outcome for signature");
                        }
                    } else {
                        logger.error("no listener for signature");
                        aListener.transactionDidFail(
                            aTransaction, aTender,
                            Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
                    }

                } else {
                    aListener.shouldProvideInformation(aTransaction, aTender, aTransaction, aTender);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Exceptions from building the request become errors: bad credentials, vendor info or terminal
     * configuration each have their own code, and anything else is a generic failure. Card tenders
     * get a TransactionResponseHandler and all others a NonCardRequest, both given the request's
     * currency code.
     */
    protected void sendRequest(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener, ECLCardReaderAttributes cardReaderAttributes) {
        try {
            ConvergeTransactionRequest request = requestFactory.createTransactionRequest(aTransaction, aTender, cardReaderAttributes);
            if (request == null) {

                logger.error("failed to create request");
                aListener.transactionDidFail(
                    aTransaction, aTender,
                    Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
                return;
            }
            issueRequest(request, aTender.isCard() ?
                new TransactionResponseHandler(aListener, aTransaction, aTender, request.getCurrencyCode(), requestIssuer) :
                new NonCardRequest(aListener, aTransaction, aTender, request.getCurrencyCode(), requestIssuer));
        } catch (AccountCredentialsException acex) {
            logger.error("exception thrown:" + acex.getMessage());
            aListener.transactionDidFail(
                aTransaction, aTender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials)));
            // send account has invalid credentials
        } catch (AccountVendorInfoException iaex) {
            // send vendorInfo failure
            logger.error("exception thrown:" + iaex.getMessage());
            aListener.transactionDidFail(
                aTransaction, aTender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidVendorInfo)));
        } catch (ConfigurationException cfgex) {
            // send terminal configuration fail
            logger.error("exception thrown:" + cfgex.getMessage());
            aListener.transactionDidFail(
                aTransaction, aTender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration)));
        } catch (Exception ex) {
            // send generic failure
            logger.error("exception thrown:" + ex.getMessage());
            aListener.transactionDidFail(
                aTransaction, aTender,
                Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
        }
    }

    /**
     * While a reader session exists, the cancel goes to its handler instead of the given listener.
     */
    @Override
    void cancelTransaction(BaseTransaction aTransaction,
        AbstractTender aTender,
        ECLTransactionProcessingListener aListener) {
        logger.trace("prvCancelTransaction");

        if (cardReaderHandler != null) {
            cardReaderHandler.transactionDidCancel(aTransaction, aTender);
        } else {
            aListener.transactionDidCancel(aTransaction, aTender);
        }
    }

    /**
     * Runs only with a reader handler. A null, UNSET or UNKNOWN language takes the reader's own
     * language, and any other language is negotiated with the reader. The transaction is updated
     * when it had no language or when the language or country code changed.
     */
    private void applyLanguage(BaseTransaction aTransaction) {
        if (cardReaderHandler != null) {

            ECLLanguageInformation languageInformation = aTransaction.getLanguageInformation();

            ECLLanguageInformation newLanguage = null;

            if ((languageInformation == null) || (languageInformation.getLanguageCode() == ECLLanguageCode.UNSET)
                || (languageInformation.getLanguageCode() == ECLLanguageCode.UNKNOWN)) {

                newLanguage = cardReaderHandler.getCardReaderLanguage();

            } else {
                newLanguage = cardReaderHandler.negotiateLanguage(languageInformation);
            }

            if (languageInformation != null) {

                if ((languageInformation.getLanguageCode() != newLanguage.getLanguageCode()) ||
                    (languageInformation.getCountryCode() != newLanguage.getCountryCode())) {

                    aTransaction.updateLanguageInformation(newLanguage);
                }
            } else {
                aTransaction.updateLanguageInformation(newLanguage);
            }
        }
    }

    /**
     * A cancelled signature sends no request. The outcome is marked as sent with a
     * signature-cancelled error and completed as is. Otherwise a signature request is built and
     * its response goes to a new TransactionResponseHandler.
     */
    protected void handleSignatureData(BaseTransaction aTransaction, AbstractTender aTender, ECLTransactionProcessingListener aListener, ECLSignatureData aSignatureData, ECLTransactionOutcome aOutcome) {
        if (aSignatureData.isCancelled()) {
            logger.debug("signature was cancelled");
            aOutcome.setSignatureSent(true);
            aOutcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSignatureCancelled));
            aListener.transactionDidComplete(aTransaction, aTender, aOutcome);
        } else {
            ConvergeTransactionRequest request = requestFactory.createSignatureRequest(new SignatureData(aSignatureData), aOutcome);
            if (request == null) {
                aListener.transactionDidFail(
                    aTransaction, aTender,
                    Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
            } else {
                issueRequest(request, new TransactionResponseHandler(aListener, aTransaction, aTender, request.getCurrencyCode(), requestIssuer));
            }
        }
    }

    /**
     * Examples: LINKED_REFUND on a credit card is false and on a debit card is true, unless the
     * tender bypasses the reader. VOID, PRE_AUTH_COMPLETE and PRE_AUTH_DELETE are always false,
     * and a SALE on a CardTender2 with the reader bypassed is false.
     */
    private boolean needsCardReader(ECLTransactionType aTransactionType, ECLTenderInterface aTender) {
        return (aTransactionType != ECLTransactionType.LINKED_REFUND || !aTender.isCreditCard())
            && aTransactionType != ECLTransactionType.VOID
            && aTransactionType != ECLTransactionType.PRE_AUTH_COMPLETE
            && aTransactionType != ECLTransactionType.PRE_AUTH_DELETE
            && (!(aTender instanceof CardTender2) || !((CardTender2)aTender).isCardReaderBypassed());
    }

    @Override
    protected void handleEmvOutcome(
        ECLTransactionInterface transaction,
        ECLTenderInterface tender,
        ECLEmvCardTransactionOutcome outcome,
        ECLTransactionProcessingListener listener) {
        // If no request can be built, the outcome carries ECLTransactionRequestBad and is reported
        // as TRANSACTION_COMPLETED and then completed, not failed.
        BaseRequest request = requestFactory.createEmvOutcomeRequest(outcome);
        if (request == null) {
            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED, transaction, tender);
            listener.transactionDidComplete(transaction, tender, outcome);
        } else {
            issueRequest(request, new TransactionResponseHandler(listener, transaction, tender, request.getCurrencyCode(), requestIssuer));
        }
    }

    /**
     * A signature that is needed and not yet sent is handled first. A card tender that still
     * requires a digital signature asks the app and stops. An uncancelled signature is sent. A
     * cancelled one marks the outcome sent with an error and still sends an update. A non-card
     * tender sends only an update. With no signature pending, an update is sent when required;
     * otherwise the outcome is finished and completed with no request.
     */
    @Override
    public void completeEmvTransaction(BaseTransaction transaction, AbstractTender tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener listener) {
        BaseRequest request;

        if ((outcome.isSignatureNeeded()) && (!outcome.isSignatureSent())) {
            if ((tender instanceof CardTender2)) {
                CardTender2 card = (CardTender2)tender;
                if (card.isDigitalSignatureRequired()) {
                    listener.shouldProvideInformation(transaction, tender, transaction, tender);
                    return;
                }

                if (!card.getDigitalSignature().isCancelled()) {

                    request = requestFactory.createSignatureRequest(new SignatureData(card.getDigitalSignature()), outcome);

                } else {
                    logger.debug("signature cancelled");
                    outcome.setSignatureSent(true);
                    outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSignatureCancelled));
                    logger.debug("update still needed");
                    request = requestFactory.createUpdateRequest(outcome);
                }

            } else {

                logger.error("signature needed for non-card");
                request = requestFactory.createUpdateRequest(outcome);
            }
        } else {

            if (outcome.isUpdateRequired()) {
                request = requestFactory.createUpdateRequest(outcome);
            } else {
                outcome.updateFinished();
                request = null;
            }
        }
        // A null request, from the factory or from the finished branch, completes the outcome
        // directly.
        if (request == null) {
            listener.transactionDidComplete(transaction, tender, outcome);
        } else {
            issueRequest(request, new TransactionResponseHandler(listener, transaction, tender, request.getCurrencyCode(), requestIssuer));
        }
    }

    /**
     * Dropping the handler makes the next card transaction build a new one with its own listener.
     */
    @Override
    void reset() {
        cardReaderHandler = null;
        super.reset();
    }

    /**
     * Takes effect the next time continueTransaction starts a reader session.
     */
    void setSessionEnabled(final boolean aSessionEnabled) {
        sessionEnabled = aSessionEnabled;
    }

    /**
     * After the base checks, item quantities may have at most four decimal places once trailing
     * zeros are stripped. For example, 1.50000 becomes 1.5 with scale 1 and passes, while 0.12345
     * has scale 5 and fails. The loop stops at the first bad item, so the error is added once.
     */
    @Override
    public ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        ECLValidationErrors errors = super.validateTransaction(transaction, tender);

        if (transaction instanceof ECLItemizableInterface) {

            List<ECLCurrencyTransactionItemInterface> items = ((ECLItemizableInterface)transaction).getCopyOfItems();
            if ((items != null) && (!items.isEmpty())) {

                for (ECLCurrencyTransactionItemInterface item : items) {
                    if (item.getCount().stripTrailingZeros().scale() > 4) {
                        errors.addError(ECLCommerceError.Codes.ECLTransactionValidationItemQuantityMaxDecimalPlacesExceeded);
                        break;
                    }
                }
            }
        }

        return errors;
    }

    /**
     * Returns the backing card reader if one is present.
     * Note that if this returns non-null, this will be a CardReader.
     *
     * @return card reader or null
     */
    public CardReader getCardReader() {
        // The device manager's current device is cast to CardReader; with no device manager, the
        // result is null.
        return this.deviceManager != null ? (CardReader)this.deviceManager.getCurrentDevice() : null;
    }

    @Override
    boolean isEnabled() {
        return true;
    }

    /**
     * Receives the history search for a linked refund that has no application identifier. On
     * success, it checks that the original transaction is refundable, checks the refund amount,
     * copies the AID and card type, and restarts the flow.
     */
    static class RefundLookup implements ECLTransactionSearchListener {
        private final AidReferencedTransaction commerceSession;
        private final TransactionProcessor processor;
        private final ECLTransactionProcessingListener listener;
        /**
         * Failures reported from this class pass a null tender rather than this one.
         */
        private AbstractTender tender;

        RefundLookup(AidReferencedTransaction anAidReferencedTransaction, TransactionProcessor aTransactionProcessor, ECLTransactionProcessingListener aListener, AbstractTender aTender) {

            commerceSession = anAidReferencedTransaction;
            processor = aTransactionProcessor;
            listener = aListener;
            tender = aTender;
        }

        void lookUp(ConvergeAccount anAccount, String originalTransaction) {

            ECLTransactionSearchCriteriaInterface crit = anAccount.getHistorian().transactionSearchCriteria();
            crit.setTransactionIdentifier(originalTransaction, null);
            anAccount.getHistorian().search(crit, this);
        }

        @Override
        public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface someCriteria, List<ECLTransactionSearchResult> someResults) {

            // Only the first search result is used.
            ECLTransactionSearchResult result = someResults.get(0);

            if (!result.isRefundable()) {

                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotRefundable);
                listener.transactionDidFail(commerceSession, null, Collections.singletonList(error));
                return;
            }

            ECLMoney refundable = result.getAmountRefundable();
            // A missing or zero refundable amount fails, for example an original that has already
            // been fully refunded down to 0.
            if ((refundable == null) || (refundable.getAmount() <= 0L)) {
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);
                listener.transactionDidFail(commerceSession, null, Collections.singletonList(error));
                return;
            }

            // The refund must fit within what remains. With 20.00 refundable, a 15.00 refund
            // leaves 5.00 and proceeds, while 25.00 leaves -5.00 and fails; a null difference also
            // fails.
            ECLMoney remainder = ECLMoneyUtil.subtract(refundable, commerceSession.getAmount());
            if ((remainder == null) || (remainder.getAmount() < 0L)) {
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);
                listener.transactionDidFail(commerceSession, null, Collections.singletonList(error));
                return;
            }
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE, commerceSession, null);
            // With the AID now set, processTransaction's lookup condition no longer holds for this
            // transaction.
            commerceSession.setApplicationIdentifier(result.getIccApplicationId());

            // A card tender is limited to the original card's type, so the refund goes back to the
            // same kind of card.
            if ((tender instanceof ECLCardTenderInterface)) {

                ((ECLCardTenderInterface)tender).setAllowedCardTypes((EnumSet.of(result.getCardType())));
            }

            // Resumes at startTransaction, skipping the account checks in processTransaction, on a
            // new thread rather than the search callback's thread.
            new Thread(() -> processor.startTransaction(commerceSession, tender, listener)).start();
        }

        @Override
        public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface someCriteria, ECCError anError) {
            // The search error is passed on unchanged, and no transaction is started.
            listener.transactionDidFail(commerceSession, null, Collections.singletonList(anError));
        }
    }
}
