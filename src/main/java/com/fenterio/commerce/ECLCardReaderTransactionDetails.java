package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * This class allows the caller of {@link ECLCardReaderInterface#startTransaction(ECLCardReaderTransactionListener, ECLCardReaderTransactionDetails)}
 * to specify the details of the transaction that will be processed.
 */
public class ECLCardReaderTransactionDetails
{
	@SuppressWarnings("FieldCanBeLocal")
	private boolean dccSupported;
	@SuppressWarnings("FieldCanBeLocal")
	private ECLTransactionType type;
	private ECLMoney total;

	private boolean cashbackSupported;
	private boolean gratuitySupported;
	private boolean gratuityCustomAmountAllowed;
	private ECLMoney cashbackLimit;

	private List<ECLGratuityQuickValue> gratuityQuickValues;
	private EnumSet<ECLCardType> allowedCards;
	private EnumSet<ECLCardEntryType> supportedEntryModes;

	private ECLEmvApplicationProviderRid applicationProviderRid;
	private ECLCardEntryType cardEntryType;
	private ECLTriState cardPresent;

	private ECLLanguageInformation transactionLanguage;
	private String originalTransactionAid;
	private String systemTraceAuditNumber;

	private boolean nonEmvCreditSignatureRequired;

	/*
	 * last generated system trace audit number, used to avoid
	 * generating the same number twice in a row
	 */
	private static long lastTraceNumber = 0;


	/**
	 * Defaults: no tip quick values, entry type and RID unset, and no trace number. All entry
	 * modes except those added later are enabled, and both credit and debit are allowed.
	 * cardPresent stays null until set.
	 */
	public ECLCardReaderTransactionDetails(ECLTransactionType type, ECLMoney total) {

		gratuityQuickValues = new ArrayList<>();
		cardEntryType = ECLCardEntryType.UNSET;
		applicationProviderRid = ECLEmvApplicationProviderRid.UNSET;
		systemTraceAuditNumber = null;

		//give all transaction card types enabled by default
		supportedEntryModes = EnumSet.of(
					  ECLCardEntryType.EMV_CONTACT
					, ECLCardEntryType.EMV_PROXIMITY
					, ECLCardEntryType.SWIPE
					, ECLCardEntryType.MSD_PROXIMITY
					, ECLCardEntryType.MOBILE
		);

		allowedCards = EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);

		this.type = type;
		this.total = total;
	}

	public void setIsNonEmvCreditSignatureRequired(boolean nonEmvCreditSignatureRequired) {
		this.nonEmvCreditSignatureRequired = nonEmvCreditSignatureRequired;
	}

	public boolean isNonEmvCreditSignatureRequired() {
	    return nonEmvCreditSignatureRequired;
	}

    /**
     * sets support for an additional card entry type
     *
     * @param cardEntryType one of the possible enumerated card entry modes
     */
    public void addCardEntryType(ECLCardEntryType cardEntryType) {
        // This adds to the current set, including one emptied by clearCardEntryTypes.
        supportedEntryModes.add(cardEntryType);
    }

	public void addCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryTypes) {
      supportedEntryModes.addAll(cardEntryTypes);
  }

	/**
	 * removes support for a card entry type
	 *
	 * @param cardEntryType one of the possible enumerated card entry modes
	 */
	public void removeCardEntryType(ECLCardEntryType cardEntryType) {
		supportedEntryModes.remove(cardEntryType);
	}

    /**
     * tests to see if a specific card entry type is supported
     *
     * @param cardEntryType one of the possible enumerated card entry modes
     * @return is card entry type supported
     */
    public boolean doesSupportEntryMode(ECLCardEntryType cardEntryType) {
        return supportedEntryModes.contains(cardEntryType);
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    ECLTransactionType getType() {
        return type;
    }

    ECLMoney getTotal() {
        return total;
    }

	public boolean isDccSupported() {
		return dccSupported;
	}

	public boolean isCashbackSupported() {
		return cashbackSupported;
	}

	public boolean isGratuitySupported() {
		return gratuitySupported;
	}

	public boolean isGratuityCustomAmountAllowed() {
		return gratuityCustomAmountAllowed;
	}

	/**
	 * This returns the live list, so edits by the caller change these details.
	 */
	public List<ECLGratuityQuickValue> getGratuityQuickValues() {
		return gratuityQuickValues;
	}

	public ECLMoney getCashbackLimit() {
		return cashbackLimit;
	}

	/**
	 * Identify whether or not this transaction is eligible for a DCC. Default is false.
	 * @param dccSupported true or false
	 */
	public void setDccSupported(boolean dccSupported) {
		this.dccSupported = dccSupported;
	}

    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = cardPresent;
    }

	/**
	 * Identify whether or not this transaction is eligible for cashback. Default is false.
	 * @param cashbackLimit the amount of money that can be given back to the customer in cash. Pass
	 *                      null or 0 for this value to indicate that cashback is not supported.
	 */
	public void setCashbackSupported(ECLMoney cashbackLimit) {
	    // A null limit or a zero amount turns cashback off and drops any earlier limit.
	    if (cashbackLimit == null || cashbackLimit.getAmount() == 0L) {
	        cashbackNotSupported();
	    } else {
            this.cashbackSupported = true;
            this.cashbackLimit = cashbackLimit;
        }
	}

    public void cashbackNotSupported() {
        this.cashbackSupported = false;
        this.cashbackLimit = null;
    }

	/**
	 * Identify whether or not this transaction is eligible for gratuities. Default is false.
	 * @param gratuitySupported true or false
	 */

	public void setGratuitySupported(boolean gratuitySupported) {
		this.gratuitySupported = gratuitySupported;
	}


	/**
	 * Identify whether or not this transaction allows custom gratuity values.
	 * @param gratuityCustomAmountAllowed true or false
	 */
	public void setGratuityCustomAmountAllowed(boolean gratuityCustomAmountAllowed) {
		this.gratuityCustomAmountAllowed = gratuityCustomAmountAllowed;
	}


	/**
	 * <p>Set the values for quick tip selections</p>
	 * <p>These values appear as gratuity options to the card holder.</p>
	 * @param gratuityQuickValues List of values
	 */
	public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues) {
		// The contents are copied into the existing list, so later changes to the caller's list
		// are not seen. A null argument fails after the list has already been cleared.
		this.gratuityQuickValues.clear();
		this.gratuityQuickValues.addAll(gratuityQuickValues);
	}

	public EnumSet<ECLCardType> getAllowedCards() {
		return allowedCards;
	}

	/**
	 * Identify the types of cards that are allowed. Default is credit and debit.
	 * @param allowedCards a combination of credit and/or debit (or neither).
	 */
	public void setAllowedPaymentTypes(EnumSet<ECLCardType> allowedCards) {
		// The caller's set is stored as is, so later changes to it affect this transaction.
		this.allowedCards = allowedCards;
	}

    public String getOriginalTransactionAid() {
        return originalTransactionAid;
    }

	/**
	 * Identify the AID of the original transaction
	 * @param originalTransactionAid the AID of the original transaction
	 */
	public void setOriginalTransactionAid(String originalTransactionAid) {
		this.originalTransactionAid = originalTransactionAid;
	}

    public void clearCardEntryTypes() {
        // This replaces the set with an empty one. Entry modes must then be added back one by one.
        this.supportedEntryModes = EnumSet.noneOf(ECLCardEntryType.class);
    }

	public ECLLanguageInformation getTransactionLanguage() {
		return transactionLanguage;
	}

	public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
		this.transactionLanguage = transactionLanguage;
	}

	public String getSystemTraceAuditNumber() {
		return systemTraceAuditNumber;
	}

	/**
	 * Support for specifying value
	 * @param systemTraceAuditNumber the system trace audit number to use
	 */
	@SuppressWarnings("unused")
	public void setSystemTraceAuditNumber(String systemTraceAuditNumber) {
		this.systemTraceAuditNumber = systemTraceAuditNumber;
	}


	public void setCardEntryType(ECLCardEntryType entryType) {
		cardEntryType = entryType;
	}


	public ECLCardEntryType getCardEntryType() {
		return cardEntryType;
	}


	public void setApplicationProviderRid(ECLEmvApplicationProviderRid applicationProviderRid) {
		this.applicationProviderRid = applicationProviderRid;
	}


	public ECLEmvApplicationProviderRid getApplicationProviderRid() {
		return applicationProviderRid;
	}


	/**
	 * Trace numbers are six digits taken from the clock, and `lastTraceNumber` is shared by all
	 * instances.
	 */
	public String generateSystemTraceAuditNumber()
	{
		long traceNumber;
        do
        {
            long millis = System.currentTimeMillis();
            // The six digits are at string indices 5 to 10 of the millisecond time. They change
            // every 100 ms and repeat every 100,000,000 ms. For example, 1700000123456 gives
            // "001234", which parses to 1234.
            traceNumber = Long.valueOf(Long.toString(millis).substring(5, 11));
        } while (lastTraceNumber == traceNumber);

        lastTraceNumber = traceNumber;
        // Zero-padding restores leading zeros lost in parsing, so 1234 becomes "001234".
        systemTraceAuditNumber = String.format("%06d", traceNumber);
        return systemTraceAuditNumber;

	}

}
