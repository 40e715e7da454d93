package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * Abstract parent class for commerce transactions.
 */
abstract class BaseTransaction implements ECLTransactionInterface, ECLTransactionRequirementsInterface {

    /**
     * Language information including language and country codes.
     */
    private ECLLanguageInformation languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

    /**
     * Invoice number of the transaction.
     */
    private String invoiceNumber;

    /**
     * The type of this commerce transaction.
     */
    private ECLTransactionType type;

    /**
     * The current handler, switched out as the transaction progresses.
     */
    private TransactionStarter handler;

    /**
     * The handler starts as a StandardTransactionStarter, so canCancel can be called right after
     * construction.
     */
    BaseTransaction(final ECLTransactionType type) {
        this.type = type;
        initDefaultHandler();
    }

    @Override
    public ECLTransactionType getType() {
        return this.type;
    }

    /**
     * Re-entering the current state keeps the existing handler instance and its state. The match
     * is on exact class, so a subclass counts as a different state. The class needs a no-arg
     * constructor that reflection can reach. If instantiation or the cast fails, the current
     * handler stays in place.
     */
    void switchHandler(final Class<?> newClazz) {
        if (!(handler != null && handler.getClass().equals(newClazz))) {
            try {
                Object object = newClazz.newInstance();
                handler = (TransactionStarter) object;
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    void initDefaultHandler() {
        this.switchHandler(StandardTransactionStarter.class);
    }

    void enterProcessingState() {
        this.switchHandler(ProcessingState.class);
    }

    void enterConfirmState() {
        this.switchHandler(ConfirmState.class);
    }

    void enterCompletedState() {
        this.switchHandler(CompletedTransactionRejector.class);
    }

    /**
     * The answer comes from the current handler, so it changes as the transaction moves between
     * states.
     */
    @Override
    public boolean canCancel() {
        return handler.isAvailable();
    }

    @Override
    public ECLValidationErrors validate() {
        // By default no validation errors are reported.
        return new ECLValidationErrors();
    }

    TransactionStarter getHandler() {
        return handler;
    }

    void setHandler(final TransactionStarter handler) {
        this.handler = handler;
    }

    @Override
    public ECLLanguageInformation getLanguageInformation() {
        return this.languageInformation;
    }

    void setLanguageInformation(final ECLLanguageInformation languageInformation) {
        this.languageInformation = languageInformation;
    }

    @Override
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    @Override
    public void setInvoiceNumber(final String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /** Entered when processing starts. */
    void enterStartState() {
        enterProcessingState();
    }

    /** Entered instead of the start state when the processor only confirms transactions. */
    void enterAlternateStartState() {
        enterConfirmState();
    }

    /** Entered once the application has heard the transaction's result. */
    void enterFinishedState() {
        enterCompletedState();
    }

    /** Called before each processing step; subclasses settle derived amounts here. */
    void prepare() {
    }

    /** The language the card reader settled on for this transaction. */
    void updateLanguageInformation(final ECLLanguageInformation languageInformation) {
        setLanguageInformation(languageInformation);
    }

    /** Entered while the application chooses among several card readers. */
    void enterCardReaderSelectionState() {
        enterConfirmState();
    }
}
