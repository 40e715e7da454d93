/*
 * Sits between the commerce engine and the application's listener. Most callbacks are logged
 * first, and completion and failure also save the transaction, tender, outcome and errors as
 * pretty-printed JSON through BlobSaver. Every callback then posts the same call to the delegate
 * through the dispatcher. Before serialization, transactions and tenders are wrapped in anonymous
 * views chosen by instanceof, so Jackson sees only their interface getters, and every view setter
 * does nothing. On failure the errors first pass through filterErrorsForToken, and the delegate
 * receives that filtered list rather than the engine's original.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the same listener type it wraps, so it can be handed to the engine in place of the
 * application's listener; each of the seven overridden callbacks ends by posting the matching
 * delegate call.
 */
class DispatchingLoggingListener extends ECLTransactionProcessingListener {

    /** Logger. */
    protected static final Logger log = LoggerFactory.getLogger(DispatchingLoggingListener.class);

    /**
     * The application listener that finally receives every callback; it is only called from inside
     * Runnables posted to the dispatcher, never directly from this class.
     */
    private ECLTransactionProcessingListener delegate;

    /**
     * Receives each delegate call as a Runnable; when, and on which thread, that call runs is up
     * to the dispatcher, not this class.
     */
    private ECLDispatcher dispatcher;

    /**
     * Neither argument is checked: a null dispatcher throws at the first callback's postRunnable,
     * and a null delegate throws only when a posted Runnable runs.
     */
    DispatchingLoggingListener(final ECLTransactionProcessingListener delegate, final ECLDispatcher dispatcher) {
        this.delegate = delegate;
        this.dispatcher = dispatcher;
    }

    @Override
    public void uponSearchingDevice(final ECLConnectionMethod connectionMethod) {
        log.info("uponSearchingDevice: transaction method({}) ", connectionMethod);
        // The log line above is written inside the callback itself, and only the delegate call is
        // handed to the dispatcher, so log order follows the order in which the engine invoked
        // this listener.
        dispatcher.postRunnable(() -> delegate.uponSearchingDevice(connectionMethod));
    }

    @Override
    public void transactionDidComplete(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final ECLTransactionOutcome outcome) {
        // Every completion writes four entries in a fixed order: transaction, tender, outcome,
        // then errors. Transaction and tender go through wrappers so only their interface getters
        // reach Jackson, while the outcome is serialized as it is.
        this.writeJsonFile("Transaction%03d.txt", wrapTransaction(transaction));
        this.writeJsonFile("Tender%03d.txt", wrapTender(tender));
        this.writeJsonFile("Outcome%03d.txt", outcome);
        // A completion has no errors, so the error entry is written as the text null;
        // writeJsonFile handles a null without calling Jackson.
        this.writeJsonFile("TransactionError%03d.txt", null);

        // A null argument logs as the text null instead of throwing; otherwise the enum names of
        // the transaction type, tender type and authorization result are logged.
        log.info("transactionDidComplete: transaction({}) tender({}) result({})", transaction == null ? "null" : transaction.getType().name(),
                tender == null ? "null" : tender.getType().name(), outcome != null ? outcome.getAuthorizationResult().name() : "null");
        dispatcher.postRunnable(() -> delegate.transactionDidComplete(transaction, tender, outcome));
    }

    @Override
    public void transactionDidCancel(final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        log.info("transactionDidCancel: transaction({}) tender({})", transaction == null ? "null" : transaction.getType().name(),
                tender == null ? "null" : tender.getType().name());
        dispatcher.postRunnable(() -> delegate.transactionDidCancel(transaction, tender));
    }

    @Override
    public void transactionDidFail(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final List<ECCError> errors) {
        // Filtering runs first so that the saved error file, the log lines and the delegate all
        // see the same list, with an invalid-card-number error already rewritten when the tender
        // carries a token.
        final List<ECCError> filteredErrors = filterErrorsForToken(tender, errors);
        this.writeJsonFile("Transaction%03d.txt", wrapTransaction(transaction));
        // Unlike transactionDidComplete, a null tender here leaves no tender entry at all, so a
        // failure writes three entries instead of four.
        if (tender != null) {
            this.writeJsonFile("Tender%03d.txt", wrapTender(tender));
        }
        // A failure has no outcome, so the outcome entry is saved as the text null.
        this.writeJsonFile("Outcome%03d.txt", null);
        this.writeJsonFile("TransactionError%03d.txt", filteredErrors);

        log.info("transactionDidFail: transaction({}) tender({}) errors:", transaction == null ? "null" : transaction.getType().name(),
                tender == null ? "null" : tender.getType().name());
        // Each error's debug description gets its own line after the summary line; an empty list
        // logs only the summary.
        for (final ECCError error : filteredErrors) {
            log.info("{}", error.getDebugDescription());
        }
        // The lambda captures filteredErrors, so the application receives the rewritten list, not
        // the list the engine passed in.
        dispatcher.postRunnable(() -> delegate.transactionDidFail(transaction, tender, filteredErrors));
    }

    @Override
    public void shouldProvideInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final ECLTransactionRequirementsInterface transactionRequirements, final ECLTenderRequirementsInterface tenderRequirements) {
        // Logs one summary line, then one line for each requirement flag that is set; flags that
        // are false produce no output.
        log.info("shouldProvideInformation: transaction({}) tender({}) requires:", transaction == null ? "null" : transaction.getType().name(),
                tender == null ? "null" : tender.getType().name());
        // Both requirement objects are dereferenced without a null check, so both must be non-null
        // when this callback is invoked.
        if (tenderRequirements.isCardDataRequired()) {
            log.info("tender requires card data");
        }
        if (tenderRequirements.isDigitalSignatureRequired()) {
            log.info("tender requires signature");
        }
        if (tenderRequirements.isEmvApplicationSelectionRequired()) {
            log.info("tender requires EMV application selection");
        }
        if (tenderRequirements.requiresCardReaderConfigurationSessionKeys()) {
            log.info("tender requires Card Reader configuration of session keys");
        }
        if (transactionRequirements.isTaxRequired()) {
            log.info("transaction requires tax");
        }
        if (transactionRequirements.isGratuityRequired()) {
            log.info("transaction requires gratuity");
        }
        if (transactionRequirements.isDiscountRequired()) {
            log.info("transaction requires discount");
        }
        // The delegate gets the engine's own requirement objects, not wrapped views like those
        // written to files on completion and failure.
        dispatcher.postRunnable(() -> delegate.shouldProvideInformation(transaction, tender, transactionRequirements, tenderRequirements));
    }

    @Override
    public void shouldSetCardReaderToUse(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final List<String> cardReadersAvailable) {
        log.info("shouldSetCardReaderToUse: transaction({}) tender({})", transaction == null ? "null" : transaction.getType().name(),
                tender == null ? "null" : tender.getType().name());
        // Only the transaction and tender types are logged; the list of available card readers
        // goes to the delegate as the same object, unlogged.
        dispatcher.postRunnable(() -> delegate.shouldSetCardReaderToUse(transaction, tender, cardReadersAvailable));
    }

    @Override
    public void transactionProgress(final ECLTransactionProgress progress, final ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        // Progress updates are forwarded with no log line and no file output, the only callback
        // handled this way.
        dispatcher.postRunnable(() -> delegate.transactionProgress(progress, transaction, tender));
    }

    /**
     * Serializes one object and saves it under the given file-name pattern. Each path ends by
     * calling BlobSaver.saveText with that pattern and one of these texts: the JSON, the word
     * null, a placeholder message, or the exception's toString.
     */
    private void writeJsonFile(final String format, final Object object) {
        // A null object is saved as the literal text null without touching Jackson, so callers can
        // pass null to keep the entry present.
        if (object == null) {
            BlobSaver.saveText(format, "null");
            return;

        } else {
            // For the anonymous wrappers this is Object.toString, so the debug line shows a class
            // name and hash rather than field values.
            log.debug("Serialize " + object.toString());
            try {
                final ObjectMapper mapper = new ObjectMapper();
                // A fresh mapper is built on every call. With FAIL_ON_EMPTY_BEANS off, an object
                // that exposes no bean getters serializes as {} instead of throwing.
                mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                // Jackson finds properties through public getX and isX methods, so canCancel,
                // validate, hasAvsData and the setters never appear. Each wrapper getter reads the
                // live original at this moment.
                final String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
                // If no string came back, a placeholder text is saved in place of JSON and the
                // object is logged as an error.
                if (json != null) {
                    BlobSaver.saveText(format, json);
                    return;
                }
                BlobSaver.saveText(format, "No JSON output generated");
                log.error("saveBlob - no json " + object.toString());

            } catch (final Exception except) {
                // Any failure during serialization, including an exception thrown by a wrapped
                // getter, is logged at info and with its stack trace at error. The exception text
                // is then saved as the entry, so the callback goes on and the delegate call is
                // still posted.
                log.info(String.format("logObject Except %s", except.toString()));
                log.error(except.toString(), except);
                BlobSaver.saveText(format, except.toString());
            }
        }
    }

    /**
     * Builds a delegating view of a transaction for serialization; null passes through, so
     * writeJsonFile records it as the text null.
     */
    private ECLTransactionInterface wrapTransaction(final ECLTransactionInterface original) {
        if (original == null) {
            return null;
        }
        log.debug("makeTran called for automation");
        final ECLTransactionInterface wrapped;
        // important - check all extended types first, then the generic parent type!
        if (original instanceof ECLCurrencyTransactionInterface) {
            // Each branch returns a view that implements the most specific interface matched, so
            // Jackson picks up that interface's extra getters, e.g. total, tax and gratuity for a
            // currency transaction.
            wrapped = wrapCurrencyTransaction((ECLCurrencyTransactionInterface) original);

        } else if (original instanceof ECLLinkedRefundTransactionInterface) {
            wrapped = wrapLinkedRefundTransaction((ECLLinkedRefundTransactionInterface) original);

        } else if (original instanceof ECLPreAuthTransactionInterface) {
            wrapped = wrapPreAuthTransaction((ECLPreAuthTransactionInterface) original);

        } else if (original instanceof ECLStandaloneRefundTransactionInterface) {
            wrapped = wrapStandaloneRefundTransaction((ECLStandaloneRefundTransactionInterface) original);

        } else if (original instanceof ECLVoidTransactionInterface) {
            wrapped = wrapVoidTransaction((ECLVoidTransactionInterface) original);

        } else {
            // Fallback view for any other transaction; its only bean properties are type,
            // languageInformation and invoiceNumber.
            wrapped = new ECLTransactionInterface() {
                @Override
                public boolean canCancel() {
                    return original.canCancel();
                }

                @Override
                public ECLValidationErrors validate() {
                    return original.validate();
                }

                @Override
                public ECLTransactionType getType() {
                    return original.getType();
                }

                @Override
                public ECLLanguageInformation getLanguageInformation() {
                    return original.getLanguageInformation();
                }

                @Override
                public String getInvoiceNumber() {
                    return original.getInvoiceNumber();
                }

                // Setters on every view are no-ops, so code holding a wrapper cannot change the
                // original transaction through it.
                @Override
                public void setInvoiceNumber(final String invoiceNumber) {
                    // do nothing
                }
            };
        }
        return wrapped;
    }

    private ECLTransactionInterface wrapCurrencyTransaction(final ECLCurrencyTransactionInterface original) {
        // Getters delegate on every call rather than copying values, so the JSON shows the
        // original's state at the moment it is serialized, including totals, tax, discount, note,
        // gratuity settings and merchant reference.
        final ECLTransactionInterface wrapped = new ECLCurrencyTransactionInterface() {

            @Override
            public boolean canCancel() {
                return original.canCancel();
            }

            @Override
            public ECLValidationErrors validate() {
                return original.validate();
            }

            @Override
            public ECLTransactionType getType() {
                return original.getType();
            }

            @Override
            public ECLLanguageInformation getLanguageInformation() {
                return original.getLanguageInformation();
            }

            @Override
            public ECLMoney getTotal() {
                return original.getTotal();
            }

            @Override
            public ECLMoney getTotalWithoutGratuity() {
                return original.getTotalWithoutGratuity();
            }

            @Override
            public ECLMoney getTax() {
                return original.getTax();
            }

            @Override
            public ECLMoney getSubtotal() {
                return original.getSubtotal();
            }

            @Override
            public ECLMoney getDiscount() {
                return original.getDiscount();
            }

            @Override
            public String getNote() {
                return original.getNote();
            }

            // Because the method uses the get prefix, Jackson names this property isTaxInclusive.
            @Override
            public boolean getIsTaxInclusive() {
                return original.getIsTaxInclusive();
            }

            @Override
            public ECLMoney getGratuity() {
                return original.getGratuity();
            }

            @Override
            public boolean isGratuityRequested() {
                return original.isGratuityRequested();
            }

            @Override
            public boolean isGratuityAmountSpecified() {
                return original.isGratuityAmountSpecified();
            }

            @Override
            public boolean isGratuityCustomAmountEntryAllowed() {
                return original.isGratuityCustomAmountEntryAllowed();
            }

            @Override
            public List<ECLGratuityQuickValue> getGratuityQuickValues() {
                return original.getGratuityQuickValues();
            }

            @Override
            public String getMerchantTransactionReference() {
                return original.getMerchantTransactionReference();
            }

            @Override
            public String getInvoiceNumber() {
                return original.getInvoiceNumber();
            }

            @Override
            public void setMerchantTransactionReference(final String merchantTransactionReference) {
                // do nothing
            }

            @Override
            public void setDiscount(final ECLMoney discount) {
                // do nothing
            }

            @Override
            public void setNote(final String note) {
                // do nothing
            }

            @Override
            public void setTax(final ECLMoney tax) {
                // do nothing
            }

            @Override
            public void setIsTaxInclusive(final boolean isTaxInclusive) {
                // do nothing
            }

            @Override
            public void setGratuity(final ECLMoney gratuity) {
                // do nothing
            }

            @Override
            public void setGratuityRequested(final boolean gratuityRequested) {
                // do nothing
            }

            @Override
            public void setGratuityCustomAmountEntryAllowed(final boolean allowCustomAmountEntry) {
                // do nothing
            }

            @Override
            public void setGratuityQuickValues(final List<ECLGratuityQuickValue> gratuityQuickValues) {
                // do nothing
            }

            @Override
            public void setInvoiceNumber(final String invoiceNumber) {
                // do nothing
            }
        };
        return wrapped;
    }

    private ECLTransactionInterface wrapLinkedRefundTransaction(final ECLLinkedRefundTransactionInterface original) {
        // The linked refund view adds the original transaction's masked card value and identifier,
        // plus the refund amount, to the base properties.
        final ECLTransactionInterface wrapped = new ECLLinkedRefundTransactionInterface() {

            @Override
            public boolean canCancel() {
                return original.canCancel();
            }

            @Override
            public ECLValidationErrors validate() {
                return original.validate();
            }

            @Override
            public ECLTransactionType getType() {
                return original.getType();
            }

            @Override
            public ECLLanguageInformation getLanguageInformation() {
                return original.getLanguageInformation();
            }

            @Override
            public String getOriginalTransactionMaskPan() {
                return original.getOriginalTransactionMaskPan();
            }

            @Override
            public String getOriginalTransactionIdentifier() {
                return original.getOriginalTransactionIdentifier();
            }

            @Override
            public ECLMoney getAmount() {
                return original.getAmount();
            }

            @Override
            public String getInvoiceNumber() {
                return original.getInvoiceNumber();
            }

            @Override
            public void setOriginalTransactionIdentifier(final String original_trx_token) {
                // do nothing
            }

            @Override
            public void setOriginalTransactionMaskPan(final String maskPan) {
                // do nothing
            }

            @Override
            public void setInvoiceNumber(final String invoiceNumber) {
                // do nothing
            }
        };
        return wrapped;
    }

    private ECLTransactionInterface wrapPreAuthTransaction(final ECLPreAuthTransactionInterface original) {
        // Marks every pre-auth view in the log, in addition to the debug line already written by
        // wrapTransaction.
        log.info("makePreAuth");
        // The pre-auth view adds amount and transactionIdentifier to the base properties; both of
        // their setters are ignored.
        final ECLTransactionInterface wrapped = new ECLPreAuthTransactionInterface() {

            @Override
            public boolean canCancel() {
                return original.canCancel();
            }

            @Override
            public ECLValidationErrors validate() {
                return original.validate();
            }

            @Override
            public ECLTransactionType getType() {
                return original.getType();
            }

            @Override
            public ECLLanguageInformation getLanguageInformation() {
                return original.getLanguageInformation();
            }

            @Override
            public ECLMoney getAmount() {
                return original.getAmount();
            }

            @Override
            public String getTransactionIdentifier() {
                return original.getTransactionIdentifier();
            }

            @Override
            public String getInvoiceNumber() {
                return original.getInvoiceNumber();
            }

            @Override
            public void setTransactionIdentifier(final String trx_token) {
                // do nothing
            }

            @Override
            public void setAmount(final ECLMoney amount) {
                // do nothing
            }

            @Override
            public void setInvoiceNumber(final String invoiceNumber) {
                // do nothing
            }
        };
        return wrapped;
    }

    private ECLTransactionInterface wrapStandaloneRefundTransaction(final ECLStandaloneRefundTransactionInterface original) {
        // The standalone refund view adds amount and note to the base properties.
        final ECLTransactionInterface wrapped = new ECLStandaloneRefundTransactionInterface() {

            @Override
            public boolean canCancel() {
                return original.canCancel();
            }

            @Override
            public ECLValidationErrors validate() {
                return original.validate();
            }

            @Override
            public ECLTransactionType getType() {
                return original.getType();
            }

            @Override
            public ECLLanguageInformation getLanguageInformation() {
                return original.getLanguageInformation();
            }

            @Override
            public ECLMoney getAmount() {
                return original.getAmount();
            }

            @Override
            public String getNote() {
                return original.getNote();
            }

            @Override
            public String getInvoiceNumber() {
                return original.getInvoiceNumber();
            }

            @Override
            public void setNote(final String note) {
                // do nothing
            }

            @Override
            public void setInvoiceNumber(final String invoiceNumber) {
                // do nothing
            }
        };
        return wrapped;
    }

    private ECLTransactionInterface wrapVoidTransaction(final ECLVoidTransactionInterface original) {
        // The void view adds only transactionIdentifier to the base properties.
        final ECLTransactionInterface wrapped = new ECLVoidTransactionInterface() {

            @Override
            public boolean canCancel() {
                return original.canCancel();
            }

            @Override
            public ECLValidationErrors validate() {
                return original.validate();
            }

            @Override
            public ECLTransactionType getType() {
                return original.getType();
            }

            @Override
            public ECLLanguageInformation getLanguageInformation() {
                return original.getLanguageInformation();
            }

            @Override
            public String getTransactionIdentifier() {
                return original.getTransactionIdentifier();
            }

            @Override
            public String getInvoiceNumber() {
                return original.getInvoiceNumber();
            }

            @Override
            public void setTransactionIdentifier(final String originalTransactionIdentifier) {
                // do nothing
            }

            @Override
            public void setInvoiceNumber(final String invoiceNumber) {
                // do nothing
            }
        };
        return wrapped;
    }

    /**
     * Builds a delegating tender view. There is no null check here, so a null tender falls through
     * to the generic view; its getters then dereference null when Jackson calls them, and
     * writeJsonFile saves the exception text.
     */
    private ECLTenderInterface wrapTender(final ECLTenderInterface original) {
        ECLTenderInterface wrapped;
        // Card is tested before cash. Any tender matching neither gets the generic view, which
        // exposes only the five is-flags and type.
        if (original instanceof ECLCardTenderInterface) {
            wrapped = wrapCardTender((ECLCardTenderInterface) original);
        } else if (original instanceof ECLCashTenderInterface) {
            wrapped = wrapCashTender((ECLCashTenderInterface) original);
        } else {
            wrapped = new ECLTenderInterface() {
                @Override
                public boolean isCard() {
                    return original.isCard();
                }

                @Override
                public boolean isCreditCard() {
                    return original.isCreditCard();
                }

                @Override
                public boolean isTokenizedCard() {
                    return original.isTokenizedCard();
                }

                @Override
                public boolean isDebitCard() {
                    return original.isDebitCard();
                }

                @Override
                public boolean isManualCardEntry() {
                    return original.isManualCardEntry();
                }

                @Override
                public boolean hasMagStripeData() {
                    return original.hasMagStripeData();
                }

                @Override
                public boolean hasEmvData() {
                    return original.hasEmvData();
                }

                @Override
                public boolean hasAvsData(final ECLAVSField field) {
                    return original.hasAvsData(field);
                }

                @Override
                public ECLTenderType getType() {
                    return original.getType();
                }

                // Every tender view returns null here; because the method takes a parameter,
                // Jackson never calls it during serialization.
                @Override
                public ECLValidationErrors validate(final ECLTransactionType transactionType) {
                    // do nothing
                    return null;
                }

                @Override
                public void setAVSField(final ECLAVSField avsField, final String avsValue) {
                    // do nothing
                }
            };
        }
        return wrapped;
    }

    private ECLTenderInterface wrapCardTender(final ECLCardTenderInterface original) {
        // The card view adds the digital signature, the two token flags, the EMV application list
        // and selection, and the partial-approval flag. All card-entry, signature, voice-referral
        // and token setters do nothing.
        final ECLCardTenderInterface wrapped = new ECLCardTenderInterface() {

            @Override
            public boolean isCard() {
                return original.isCard();
            }

            @Override
            public boolean isCreditCard() {
                return original.isCreditCard();
            }

            @Override
            public boolean isTokenizedCard() {
                return original.isTokenizedCard();
            }

            @Override
            public boolean isDebitCard() {
                return original.isDebitCard();
            }

            @Override
            public boolean isManualCardEntry() {
                return original.isManualCardEntry();
            }

            @Override
            public boolean hasMagStripeData() {
                return original.hasMagStripeData();
            }

            @Override
            public boolean hasEmvData() {
                return original.hasEmvData();
            }

            @Override
            public boolean hasAvsData(final ECLAVSField field) {
                return original.hasAvsData(field);
            }

            @Override
            public ECLTenderType getType() {
                return original.getType();
            }

            @Override
            public ECLValidationErrors validate(final ECLTransactionType transactionType) {
                // do nothing
                return null;
            }

            @Override
            public void setAVSField(final ECLAVSField avsField, final String avsValue) {
                // do nothing
            }

            @Override
            public ECLSignatureData getDigitalSignature() {
                return original.getDigitalSignature();
            }

            @Override
            public boolean isGenerateToken() {
                return original.isGenerateToken();
            }

            @Override
            public boolean isAddToken() {
                return original.isAddToken();
            }

            @Override
            public List<ECLEmvApplication> getEmvApplications() {
                return original.getEmvApplications();
            }

            @Override
            public ECLEmvApplication getSelectedEmvApplication() {
                return original.getSelectedEmvApplication();
            }

            @Override
            public boolean isPartialApprovalAllowed() {
                return original.isPartialApprovalAllowed();
            }

            @Override
            public void setRequiredAvsFields(final EnumSet<ECLAVSField> avsFields) {
                // do nothing
            }

            @Override
            public void setCardPresent(final ECLTriState present) {
                // do nothing
            }

            @Override
            public void setAllowedCardTypes(final EnumSet<ECLCardType> allowedCardTypes) {
                // do nothing
            }

            @Override
            public void setAllowedCardEntryTypes(final EnumSet<ECLCardEntryType> allowedCardEntryTypes) {
                // do nothing
            }

            @Override
            public void setSelectedEmvApplication(final ECLEmvApplication selectedEmvApplication) {
                // do nothing
            }

            @Override
            public void cancelEmvApplicationSelection() {
                // do nothing
            }

            @Override
            public void setDigitalSignature(final ECLSignatureData signatureData) {
                // do nothing
            }

            @Override
            public void cancelSignature() {
                // do nothing
            }

            @Override
            public void setSignatureVerificationHandledAndVerified() {
                // do nothing
            }

            @Override
            public void setSignatureVerificationHandledAndUnverified() {
                // do nothing
            }

            @Override
            public void requiresVoiceReferral() {
                // do nothing
            }

            @Override
            public void setVoiceReferralHandledAndApproved(final String authorizationCode) {
                // do nothing
            }

            @Override
            public void setVoiceReferralHandledAndDenied() {
                // do nothing
            }

            @Override
            public void setGenerateToken(final boolean allowTokenGeneration) {
                // do nothing
            }

            @Override
            public void setAddToken(final boolean generateToken) {
                // do nothing
            }

            @Override
            public void setTokenizedCardNumber(final String tokenizedCardNumber) {
                // do nothing
            }

            @Override
            public void setTokenExpirationDate(final String tokenExpirationDate) {
                // do nothing
            }

            @Override
            public void setPartialApprovalAllowed(final boolean allowed) {
                // do nothing
            }
        };
        return wrapped;
    }

    private ECLTenderInterface wrapCashTender(final ECLCashTenderInterface original) {
        // The cash view adds only amountTendered to the base tender properties.
        final ECLCashTenderInterface wrapped = new ECLCashTenderInterface() {

            @Override
            public boolean isCard() {
                return original.isCard();
            }

            @Override
            public boolean isCreditCard() {
                return original.isCreditCard();
            }

            @Override
            public boolean isTokenizedCard() {
                return original.isTokenizedCard();
            }

            @Override
            public boolean isDebitCard() {
                return original.isDebitCard();
            }

            @Override
            public boolean isManualCardEntry() {
                return original.isManualCardEntry();
            }

            @Override
            public boolean hasMagStripeData() {
                return original.hasMagStripeData();
            }

            @Override
            public boolean hasEmvData() {
                return original.hasEmvData();
            }

            @Override
            public boolean hasAvsData(final ECLAVSField field) {
                return original.hasAvsData(field);
            }

            @Override
            public ECLTenderType getType() {
                return original.getType();
            }

            @Override
            public ECLValidationErrors validate(final ECLTransactionType transactionType) {
                // do nothing
                return null;
            }

            @Override
            public void setAVSField(final ECLAVSField avsField, final String avsValue) {
                // do nothing
            }

            @Override
            public ECLMoney getAmountTendered() {
                return original.getAmountTendered();
            }

            @Override
            public void setAmountTendered(final ECLMoney amountTendered) {
                // do nothing
            }
        };
        return wrapped;
    }

    /**
     * Replaces invalid-card-number errors with invalid-token errors when the tender is a
     * CardTender2 with a non-empty token, e.g. [InvalidCardNumber, E] with token abc becomes
     * [InvalidToken, E]. Every other case returns the input list object unchanged.
     */
    private static List<ECCError> filterErrorsForToken(final ECLTenderInterface tender, final List<ECCError> errors) {
        // An empty list, or any tender that is not a CardTender2 (null included, since instanceof
        // is false for null), returns the input list itself rather than a copy.
        if (errors.isEmpty() || !(tender instanceof CardTender2)) {
            return errors;
        }
        final String token = ((CardTender2) tender).getToken();
        // A null or empty token returns the input list unchanged.
        if (token == null || token.isEmpty()) {
            // no token
            return errors;
        }
        // A new list is built, so the engine's list is not modified; order is kept, with exactly
        // one output error for each input error.
        final List<ECCError> filtered = new ArrayList<>();
        for (final ECCError errorBase: errors) {
            if (errorBase instanceof ECLCommerceError) {
                final ECLCommerceError error = (ECLCommerceError) errorBase;
                // The replacement is built from the code alone, so nothing else from the replaced
                // error is carried over.
                if (error.getCode() == ECLCommerceError.Codes.ECLTransactionInvalidCardNumber) {
                    filtered.add(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidToken));
                    continue;
                }
            }
            // Errors that are not ECLCommerceError, or that carry any other code, are kept as the
            // same object.
            filtered.add(errorBase);
        }
        return filtered;
    }
}
