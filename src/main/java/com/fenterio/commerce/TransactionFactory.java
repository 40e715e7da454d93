/*
 * Builds the request objects sent for transactions. createTransactionRequest first checks the
 * account's session credentials, vendor info and terminal configuration. It then dispatches on the
 * transaction type to a create method, which picks a request class from the tender's data (mag
 * stripe, EMV, token, cash, manual entry) and, for some cases, from the card reader attributes.
 * The account is held only weakly, and a new session is built from it on each call.
 * createTransactionRequest stores the terminal configuration in a field that every other create
 * method reads, so until it has run those methods pass null for it. A create method returns null
 * when it does not handle the transaction type or tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

class TransactionFactory {

    /**
     * Read only through getCredentials and getTerminalConfiguration, which both return null once
     * the account has been collected.
     */
    private WeakReference<ConvergeAccount> clientRef;
    /**
     * Assigned only in createTransactionRequest and read by every create method. It keeps the last
     * value read, even when that call then throws ConfigurationException.
     */
    private ECLTerminalConfiguration terminalConfiguration;

    public TransactionFactory(ConvergeAccount client) {
        // Weak reference so the factory does not keep the client alive.
        clientRef = new WeakReference<>(client);
    }

    /**
     * Checks run in a fixed order: missing session, credentials, vendor info, then terminal
     * configuration. A session lacking both credentials and vendor info therefore reports
     * AccountCredentialsException. A type outside the switch, or a builder that rejects the
     * tender, gives null and skips the common fields below.
     */
    public ConvergeTransactionRequest createTransactionRequest(BaseTransaction transaction,
                                                       AbstractTender tender,
                                                       ECLCardReaderAttributes cardReaderAttributes)
                                                       throws AccountCredentialsException, AccountVendorInfoException, ConfigurationException {
        // Get the account config.
        MerchantSession merchConfig = getCredentials();
        // Null when the account has been collected, or when its buildCredentials returned null.
        if (merchConfig == null) {
            throw new AccountCredentialsException();
        }
        // Make sure the credentials are included and valid.
        if ((merchConfig.getMerchantId() == null) || (merchConfig.getMerchantId().getLength() == 0) ||
            (merchConfig.getUserId() == null) || (merchConfig.getUserId().getLength() == 0) ||
            (merchConfig.getPin() == null) || (merchConfig.getPin().getLength() == 0))
        {
            throw new AccountCredentialsException();
        }
        // Make sure the vendor information is included and valid.
        if ((merchConfig.getVendorId() == null) || (merchConfig.getVendorId().getLength() == 0) ||
            (merchConfig.getVendorAppName() == null) || (merchConfig.getVendorAppName().getLength() == 0) ||
            (merchConfig.getVendorAppVersion() == null) || (merchConfig.getVendorAppVersion().getLength() == 0))
        {
            throw new AccountVendorInfoException();
        }
        // Get the country and currency codes (has to have something). 
        terminalConfiguration = getTerminalConfiguration();
        // The field is assigned before this check, so later create calls see the new value even
        // when this call throws. A configuration missing either code stops here, before any
        // request is built.
        if ((terminalConfiguration == null) || 
            (terminalConfiguration.getCountryCode() == null) || 
            (terminalConfiguration.getCurrencyCode() == null)) {
            throw new ConfigurationException();
        }

        // Start building the actual request.
        ConvergeTransactionRequest concreteTransaction = null;
        // Each case casts the transaction to the subclass its type implies; a transaction whose
        // class does not match its type throws ClassCastException.
        switch (transaction.getType()) {
            case VOID:
                concreteTransaction = createVoid(merchConfig, (VoidTransaction)transaction, tender);
                break;
            case SALE:
                CurrencyTransaction currTransaction = (CurrencyTransaction)transaction;
                concreteTransaction = createSale(merchConfig, currTransaction, tender, cardReaderAttributes);
                // The merchant reference is trimmed and set only when non-empty and a request was
                // built. For example, " A12 " is sent as "A12", while "   " leaves
                // ssl_merchant_txn_id unset.
                String ref = currTransaction.getMerchantTransactionReference();
                if (ref != null) {
                    ref = ref.trim();
                    if (ref.isEmpty() == false && concreteTransaction != null) {
                        concreteTransaction.ssl_merchant_txn_id = ref;
                    }
                }
                break;
            case LINKED_REFUND:
                concreteTransaction = createLinkedRefund(merchConfig, (AidReferencedTransaction)transaction, tender);
                break;
            case STANDALONE_REFUND:
                concreteTransaction = createStandaloneRefund(merchConfig, (StandaloneRefund)transaction, tender, cardReaderAttributes);
                break;
            case PRE_AUTH:
                CurrencyTransaction preAuth = (CurrencyTransaction)transaction;
                concreteTransaction = createPreAuth(merchConfig, preAuth, tender);
                // Reuses the ref variable declared in the SALE case, which is in scope for the
                // whole switch block; it is assigned here before use.
                ref = preAuth.getMerchantTransactionReference();
                if (ref != null) {
                    ref = ref.trim();
                    if (ref.isEmpty() == false && concreteTransaction != null) {
                        concreteTransaction.ssl_merchant_txn_id = ref;
                    }
                }
                break;
            // Both types go to one builder, which chooses between the complete and delete request
            // from the type.
            case PRE_AUTH_COMPLETE: case PRE_AUTH_DELETE:
                concreteTransaction = createPreAuthComplete(merchConfig, (PreAuthModifyRequest)transaction, tender);
                break;
        }
        // Set any server transaction-level fields here.
        if (concreteTransaction != null) {
            // Set the note as the description.
            if (transaction instanceof CurrencyTransaction) {
                // For currency transactions the note replaces whatever description the builder
                // set, even when the note is null.
                concreteTransaction.ssl_description = ((CurrencyTransaction)transaction).getNote();
            }

            // Set the invoice number.
            String invoice = transaction.getInvoiceNumber();
            if (invoice != null) {
                // Trimmed but not checked for emptiness, so an all-space invoice number is sent as
                // an empty string.
                concreteTransaction.ssl_invoice_number = invoice.trim();
            }
        }

        return concreteTransaction;
    }
    
    /** 
     * Creates an EMV outcome request with an optional signature.
     */
    public BaseRequest createSignatureRequest(SignatureData signatureData, ECLEmvCardTransactionOutcome outcome) {
        // Uses the terminal configuration cached by the last createTransactionRequest call and a
        // session built now, which is null once the account is collected; the three methods below
        // take their inputs the same way.
        return new EmvCardOutcomeRequest(terminalConfiguration, getCredentials(), outcome, signatureData);
    }
    
    /** 
     * Creates an EMV outcome request without a signature.
     */
    public BaseRequest createEmvOutcomeRequest(ECLEmvCardTransactionOutcome outcome) {
        return new EmvCardOutcomeRequest( terminalConfiguration, getCredentials(), outcome);
    }
    
    /** 
     * Creates an EMV key update request.
     */
    public BaseRequest createOfflineRequest() {
        return new EmvKeyUpdateRequest(terminalConfiguration, getCredentials());
    }

    /** 
     * Creates an EMV outcome result request.
     */
    public ConvergeTransactionRequest createUpdateRequest(ECLEmvCardTransactionOutcome outcome) {
        return new EmvOutcomeResult(terminalConfiguration, getCredentials(), outcome);
    }

    /** 
     * Creates a sale request.
     */
    public ConvergeTransactionRequest createSale(
            MerchantSession merchConfig,
            CurrencyTransaction transaction,
            AbstractTender tender,
            ECLCardReaderAttributes cardReaderAttributes) {
        // Only sale transactions.
        if (transaction.getType() != ECLTransactionType.SALE) {
            // A type mismatch returns null, which createTransactionRequest passes on to its
            // caller.
            return null;
        }
        // Mag stripe cards are used for both manual and reader-based sale.
        if (tender.hasMagStripeData() == true) {
            // Mag stripe data is checked before EMV data, so a tender carrying both is sent as a
            // swipe. Null from selectSaleType means the tender is neither credit nor debit.
            ConvergeTransactionType transactionType = selectSaleType(tender, cardReaderAttributes);
            if (transactionType == null) {
                return null;
            }
            // Forced sales go to their own request class; every other swipe type except EMV swipe
            // shares CardTender2-based CardTransactionRequest.
            if (transactionType == ConvergeTransactionType.SALE_CREDITCARD_FORCE) {
                // Force sale request.
                return new CreditCardForceRequest(terminalConfiguration, merchConfig, 
                                                  transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(), transaction.getGratuity(), transaction.getIsTaxInclusive(),
                                                  (CardTender2)tender, transaction.getLanguageInformation());
            }
            if (transactionType == ConvergeTransactionType.SALE_EMV_SWIPE) {
                // EMV swipe sale.
                return new MagStripeCardRequest(terminalConfiguration, merchConfig, 
                                                ConvergeTransactionType.SALE_EMV_SWIPE,
                                                transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(), transaction.getGratuity(), transaction.getIsTaxInclusive(),
                                                (CardTender2)tender, transaction.getLanguageInformation());
            }
            // Regular CC/DC sale with mag stripe data.
            return new CardTransactionRequest(terminalConfiguration, merchConfig, transactionType, 
                                              transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(), transaction.getGratuity(), transaction.getIsTaxInclusive(),
                                              (CardTender2)tender, transaction.getLanguageInformation());
        }
        // Reader sale.
        if (tender.hasEmvData() == true) {
            // Reached only without mag stripe data; the chip sale is built as an auth-only request
            // carrying the SALE_EMVCARD type.
            return new AuthOnlyRequest(terminalConfiguration, merchConfig, ConvergeTransactionType.SALE_EMVCARD, 
                                       transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(), transaction.getGratuity(), transaction.getIsTaxInclusive(),
                                       (CardTender2)tender, transaction.getLanguageInformation());
        }
        // Stored card sale.
        if (tender.isTokenizedCard() == true) {
            // The selected type only gates this branch: a null result, for tenders that are
            // neither credit nor debit, returns null. The request itself is built with
            // SALE_CREDITCARD.
            ConvergeTransactionType transactionType = selectSaleType(tender, null);
            if (transactionType == null) {
                return null;
            }
            return new BatchCloseRequest(terminalConfiguration, merchConfig, ConvergeTransactionType.SALE_CREDITCARD, 
                    transaction, (CardTender2)tender);
        }
        // Cash sale.
        if (tender.getType() == ECLTenderType.CASH) {
            // Reached only for tenders with no mag stripe, EMV or token data.
            return new CashSale(terminalConfiguration, merchConfig, ConvergeTransactionType.SALE_CASH, 
                                transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(), transaction.getGratuity(), transaction.getIsTaxInclusive(),
                                (CashTender)tender, transaction.getLanguageInformation());
        }
        // Manual card entry sale.
        if (tender instanceof CardTender2) {
            // A CardTender2 that is not manually keyed falls through to the final null.
            CardTender2 cardTender = (CardTender2)tender;
            if (cardTender.isManuallyKeyed() == true) {
                // Built through reflection, so this returns null when the manual-keyed request
                // class cannot be loaded or constructed.
                return createManualKeyed( terminalConfiguration, merchConfig, ConvergeTransactionType.SALE_CREDITCARD, 
                        				  transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(), transaction.getGratuity(), transaction.getIsTaxInclusive(),
                        				  cardTender, transaction.getLanguageInformation());
            }
        }
        // Unsupported tender.
        return null;
    }

    /** 
     * Creates a standalone refund request.
     */
    public ConvergeTransactionRequest createStandaloneRefund(
            MerchantSession merchConfig,
            StandaloneRefund transaction,
            AbstractTender tender,
            ECLCardReaderAttributes cardReaderAttributes) {
        // Only standalone refund transactions.
        if (transaction.getType() != ECLTransactionType.STANDALONE_REFUND) {
            return null;
        }
        // EMV card refund.
        if ((tender.isCard() == true) && (tender.hasEmvData() == true)) {
            // Clear the EMV device result.
            CardTender2 card = (CardTender2)tender;
            // The tender is changed in place: its EMV device result is cleared before the refund
            // is built. The refund carries only the amount, with null discount, tax and gratuity
            // and tax-inclusive set to false.
            card.clearEmvDeviceResult();
            return new AuthOnlyRequest(terminalConfiguration, merchConfig, ConvergeTransactionType.REFUND_EMV_CHIP, 
                                       transaction.getAmount(), null, null, null, false, card, transaction.getLanguageInformation());
        }
        // Mag stripe refund; either manual or swipe.
        ConvergeTransactionRequest request = null;
        if (tender.hasMagStripeData() == true) {
            // Only credit cards get a standalone refund type, so a swiped debit card returns null
            // here.
            ConvergeTransactionType transactionType = selectStandaloneRefundType(tender, cardReaderAttributes);
            if (transactionType == null) {
                return null;
            }
            request = new CardTransactionRequest(terminalConfiguration, merchConfig, transactionType, 
                                                 transaction.getAmount(), null, null, null, false, (CardTender2)tender, transaction.getLanguageInformation());
        } 
        // Cash return.
        else if (tender.getType() == ECLTenderType.CASH) {
            // Cash is reached only when the tender has no mag stripe data and is not an EMV card.
            request = new CashSale(terminalConfiguration, merchConfig, ConvergeTransactionType.STANDALONE_REFUND_CASH, 
                                   transaction.getAmount(), null, null, null, false, (CashTender)tender, transaction.getLanguageInformation());
        }
        // Add the refund note.
        if (request != null) {
            // Applied only to the mag stripe and cash requests built in this method; the EMV
            // refund above has already returned.
            request.ssl_description = transaction.getNote();
        }

        return request;
    }
    /**
     * Needs both a force request and an existing authorization code; a tender that is not a
     * CardTender2 is never eligible.
     */
    private boolean isForceSaleEligible (AbstractTender tender){
        if (tender instanceof CardTender2) {
            CardTender2 card = (CardTender2)tender;
            if (card.isForceRequested() == true && card.hasAuthorizationCode() == true) {
                return true;
            }
        }
        return false;
    }
    /**
     * Null attributes count as a swipe reader; only a reader reporting EMV support makes this
     * false.
     */
    private boolean isSwipeReader(AbstractTender tender,
            ECLCardReaderAttributes cardReaderAttributes) {
        if (cardReaderAttributes != null && cardReaderAttributes.isEmvCardReader() ) {
            return false;
        }
        return true;
    }
    /**
     * A credit card without force gives SALE_CREDITCARD when attributes are null. With an EMV
     * reader it gives SALE_EMV_SWIPE, unless the card was entered manually. Debit cards have no
     * force or manual-entry path. Credit is tested first, so a tender reporting both credit and
     * debit is treated as credit.
     */
    private ConvergeTransactionType selectSaleType(AbstractTender tender,
            ECLCardReaderAttributes cardReaderAttributes) {
        if (tender.isCreditCard() == true) {
            if (isForceSaleEligible(tender)) {
                return ConvergeTransactionType.SALE_CREDITCARD_FORCE;
            } else if (isSwipeReader(tender, cardReaderAttributes) == true || isManualEntry(tender) == true) {
                return ConvergeTransactionType.SALE_CREDITCARD;
            } else {
                return ConvergeTransactionType.SALE_EMV_SWIPE;
            }
        } else if (tender.isDebitCard() == true) {
            if (isSwipeReader(tender, cardReaderAttributes) == true) {
                return ConvergeTransactionType.SALE_DEBITCARD;
            } else {
                return ConvergeTransactionType.SALE_EMV_SWIPE;
            }
        }
        return null;
    }

    /**
     * The reader attributes do not affect the result; only credit cards get a type.
     */
    private ConvergeTransactionType selectStandaloneRefundType(AbstractTender tender, ECLCardReaderAttributes cardReaderAttributes) {
        if (tender.isCreditCard() == true) {
            return ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD;
        }
        return null;
    }

    /**
     * Credit is checked before debit; a tender that is neither gives null, and createLinkedRefund
     * then returns null.
     */
    private ConvergeTransactionType selectLinkedRefundType(AbstractTender tender) {
        if (tender.isCreditCard() == true) {
            return ConvergeTransactionType.LINKED_REFUND_CREDITCARD;
        } else if (tender.isDebitCard() == true) {
            return ConvergeTransactionType.LINKED_REFUND_DEBITCARD;
        }
        return null;
    }

    /**
     * Null attributes count as a non-EMV reader, the same rule isSwipeReader applies.
     */
    private boolean isNotEmvReader(ECLCardReaderAttributes cardReaderAttributes) {
        return  (cardReaderAttributes == null) || (cardReaderAttributes.isEmvCardReader() == false);
    }

    /** 
     * Creates a linked refund request.
     */
    public ConvergeTransactionRequest createLinkedRefund(
            MerchantSession merchConfig,
            AidReferencedTransaction transaction,
            AbstractTender tender) {
        // Only linked refund transactions.
        if (transaction.getType() != ECLTransactionType.LINKED_REFUND) {
            return null;
        }

        ConvergeTransactionType transactionType = null;
        ConvergeTransactionRequest request = null;
        // An EMV chip card has its device result cleared and is refunded with the chip request;
        // every other tender goes through the referenced path below.
        if ((tender.isCard() == true) && (tender.hasEmvData() == true)) {
            // Clear the EMV device result.
            CardTender2 card = (CardTender2)tender;
            card.clearEmvDeviceResult();
            request = new EmvLinkedRefund(terminalConfiguration, merchConfig, ConvergeTransactionType.REFUND_EMV_CHIP,
                                          transaction.getAmount(), card, transaction.getOriginalTransactionIdentifier(), transaction.getLanguageInformation());
        } else {
            // Debit cards need mag stripe data.
            if ((tender.isDebitCard() == true) && (tender.hasMagStripeData() == false)) {
                // Debit refunds need swiped track data, so a debit tender without it is rejected
                // before a type is chosen.
                return null;
            }
            transactionType = selectLinkedRefundType(tender);
            if (transactionType == null) {
                return null;
            }
            // The debit request carries the card tender, while the credit refund is built from the
            // amount and original transaction identifier with no card data.
            if (tender.isDebitCard() == true) {
                request = new ReferencedTransactionRequest(terminalConfiguration, merchConfig, transactionType, 
                                                           transaction.getAmount(), (CardTender2)tender, 
                                                           transaction.getOriginalTransactionIdentifier(), transaction.getLanguageInformation());
            } else {
                request = new ReferencedTransactionRequest(terminalConfiguration, merchConfig, transactionType, 
                        transaction.getAmount(), transaction.getOriginalTransactionIdentifier(), transaction.getLanguageInformation());
            }
        }

        return request;
    }

    /** 
     * Creates a pre auth request.
     */
    public ConvergeTransactionRequest createPreAuth(
            MerchantSession merchantSession,
            CurrencyTransaction transaction,
            AbstractTender tender) {
        // Only pre auth transactions.
        if (transaction.getType() != ECLTransactionType.PRE_AUTH) {
            return null;
        }
        // Mag stripe cards are used for both manual and reader-based pre auth.
        if (tender.hasMagStripeData() == true) {
            // A swiped card uses the EMV-swipe pre-auth type, and manually entered mag stripe data
            // uses the plain credit-card pre-auth. Discount and gratuity are passed as null, so
            // only subtotal and tax are sent.
            if (tender.isManualCardEntry() == false) {
                return new MagStripeCardRequest(terminalConfiguration, merchantSession, 
                                                    ConvergeTransactionType.PREAUTH_EMV_SWIPE, 
                                                    transaction.getSubtotal(), null, transaction.getTax(), null, transaction.getIsTaxInclusive(),
                                                    (CardTender2)tender, transaction.getLanguageInformation());
            }
            return new CardTransactionRequest(terminalConfiguration, merchantSession, ConvergeTransactionType.PREAUTH_CREDITCARD,
                                                transaction.getSubtotal(), null, transaction.getTax(), null, transaction.getIsTaxInclusive(), (CardTender2)tender, transaction.getLanguageInformation());
        }
        // Reader pre auth.
        if (tender.hasEmvData() == true) {
            return new AuthOnlyRequest(terminalConfiguration, merchantSession, ConvergeTransactionType.PREAUTH_EMVCARD,
                                       transaction.getSubtotal(), null, transaction.getTax(), null, transaction.getIsTaxInclusive(), (CardTender2)tender, transaction.getLanguageInformation());
        }
        // Stored card pre auth.
        if ((tender.isTokenizedCard() == true)) {
            // Stored cards use the same request class as stored-card sales, with the pre-auth
            // type; here the card is not checked for credit or debit.
            return new BatchCloseRequest(terminalConfiguration, merchantSession, ConvergeTransactionType.PREAUTH_CREDITCARD,
                                        transaction, (CardTender2)tender);
        }
        // Cash and any other tender fall through to null.
        return null;
    }

    /** 
     * Creates a pre auth complete or delete request.
     */
    public CurrencyTransactionRequest createPreAuthComplete(MerchantSession merchantSession,
            PreAuthModifyRequest transaction, ECLTenderInterface tender) {
        // The complete request carries the full amount, while the delete request takes only the
        // amount's currency code. A delete therefore needs a non-null amount, or getCurrencyCode
        // throws NullPointerException.
        if (transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE) {
            return new CurrencyTransactionRequest(terminalConfiguration, merchantSession,
                    ConvergeTransactionType.PREAUTH_COMPLETE, transaction.getAmount(),
                    transaction.getTransactionIdentifier(), transaction.getLanguageInformation());
        } else if (transaction.getType() == ECLTransactionType.PRE_AUTH_DELETE) {
            return new CurrencyTransactionRequest(terminalConfiguration, merchantSession,
                    ConvergeTransactionType.PREAUTH_DELETE, transaction.getTransactionIdentifier(),
                    transaction.getAmount().getCurrencyCode(), transaction.getLanguageInformation());
        }
        return null;
    }

    /**
     * Creates a void transaction.
     */
    public TransactionWithId createVoid(MerchantSession merchantSession, VoidTransaction transaction, ECLTenderInterface tender) {
        if (transaction.getType() == ECLTransactionType.VOID) {
            // Every void is sent as a credit-card void; as with the pre-auth delete, only the
            // amount's currency code is used, so the amount must be non-null.
            return new TransactionWithId(terminalConfiguration, merchantSession,
                ConvergeTransactionType.VOID_CREDITCARD, transaction.getTransactionIdentifier(),
                transaction.getAmount().getCurrencyCode(), transaction.getLanguageInformation());
        }
        return (TransactionWithId)null;
    }

    /** 
     * Creates a signature request.
     */
    public ConvergeTransactionRequest createSignatureRequest(SignatureData signatureData, ECLTransactionOutcome outcome) {
        // Overload for a plain transaction outcome; it builds a SignatureRequest, not the EMV
        // outcome request of the other createSignatureRequest.
        return new SignatureRequest(terminalConfiguration, getCredentials(), signatureData, outcome);
    }

    /**
     * Gets the credentials associated with the ConvergeAccount. Returns null if the client has been garbage collected.
     */
    private MerchantSession getCredentials() {

        // Weak reference may have been garbage collected.
        ConvergeAccount client = clientRef.get();
        if (client == null) {
            return null; 
        }

        // A new session is built from the account on every call; nothing is cached here.
        return client.buildCredentials();
    }
    
    /**
     * Gets the terminal configuration associated with the ConvergeAccount. Returns null if the client has been garbage 
     * collected.
     */
    private ECLTerminalConfiguration getTerminalConfiguration() {
        // Weak reference may have been garbage collected.
        ConvergeAccount client = clientRef.get();
        return (client != null) ? client.getTerminalConfiguration() : null;
    }

    /**
     * Checks to see if a tender is for manual card entry.
     * @param tender The tender to check.
     * @return True if tender is for manual card entry; otherwise, false.
     */
    private static boolean isManualEntry(AbstractTender tender) {
       // A null tender counts as not manually entered.
       return (tender != null) ? tender.isManualCardEntry() : false;
    }

    /**
     * Creates a manual keyed request through reflection; returns null if that class is not available.
     */
    private ConvergeTransactionRequest createManualKeyed(ECLTerminalConfiguration terminalConfiguration,
			MerchantSession merchConfig, ConvergeTransactionType transactionType, ECLMoney subtotal,
			ECLMoney discount, ECLMoney tax, ECLMoney gratuity, boolean isTaxInclusive,
			CardTender2 cardTender, ECLLanguageInformation eclLanguageInformation) {
    	try {
    		// The class is loaded with this class's loader without initializing it. The
    		// constructor must match all ten parameter types exactly, with isTaxInclusive as
    		// primitive boolean.
    		Class<?> transactionClass = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false, getClass().getClassLoader());
    		// Class.forName throws rather than returning null, so a missing class, a missing
    		// constructor or a constructor failure all land in the catch and give null.
    		if (transactionClass != null) {
    			Constructor<?> ctor = transactionClass.getDeclaredConstructor(ECLTerminalConfiguration.class, MerchantSession.class,
    					ConvergeTransactionType.class, ECLMoney.class, ECLMoney.class, ECLMoney.class, ECLMoney.class,
    					boolean.class, CardTender2.class, ECLLanguageInformation.class);
    			return (ConvergeTransactionRequest)ctor.newInstance(terminalConfiguration, merchConfig, transactionType,
    					subtotal, discount, tax, gratuity, isTaxInclusive, cardTender, eclLanguageInformation);
    		}
    	}
    	catch (Exception e) {
    	}
    	return (ConvergeTransactionRequest)null;
	}
}
