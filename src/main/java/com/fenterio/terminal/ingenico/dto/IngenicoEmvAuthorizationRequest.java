/*
 * Request data for an EMV authorization. The transaction type is fixed at construction, while card
 * source, TLV data, the base, gratuity and authorization amounts, language and two forms of POS
 * entry mode are filled in afterwards through setters. Only the card source has a non-null default
 * and a guarded setter; every other optional field starts null and accepts null.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvAuthorizationRequest {
	private final IngenicoTransactionType transactionType;
	/**
	 * Starts as UNSET, so getCardSource never returns null even if no source is set.
	 */
	private IngenicoCardSource cardSource = IngenicoCardSource.UNSET;
	private IngenicoTlvData tlvData = null;

	/**
	 * The three amounts are kept separately; this class does not add base and gratuity or compare
	 * them with the authorization amount.
	 */
	private ECLMoney transactionBaseAmount = null;
	private ECLMoney transactionGratuityAmount = null;
	private ECLMoney transactionAuthAmount = null;
	private ECLLanguageInformation transactionLanguage = null;
	/**
	 * The raw and parsed POS entry modes are stored independently; setting one does not update or
	 * check the other.
	 */
	private String rawPosEntryMode = null;
	private ECLPosEntryMode posEntryMode = null;

	public IngenicoEmvAuthorizationRequest( final IngenicoTransactionType transactionType ) {
		this.transactionType = transactionType;
	}

	public IngenicoTransactionType getTransactionType() {
		return transactionType;
	}

	public void setCardSource( final IngenicoCardSource cardSource ) {
		// A null argument is ignored rather than stored, so the previous source, UNSET at first,
		// is kept.
		if ( cardSource != null ) {
			this.cardSource = cardSource;
		}
	}

	public IngenicoCardSource getCardSource() {
		return cardSource;
	}

	public void setTlvData( final IngenicoTlvData tlvData ) {
		this.tlvData = tlvData;
	}

	public IngenicoTlvData getTlvData() {
		return tlvData;
	}

	public ECLMoney getTransactionBaseAmount() {
		return transactionBaseAmount;
	}

	public void setTransactionBaseAmount( final ECLMoney transactionBaseAmount ) {
		this.transactionBaseAmount = transactionBaseAmount;
	}

	public ECLMoney getTransactionGratuityAmount() {
		return transactionGratuityAmount;
	}

	public void setTransactionGratuityAmount( final ECLMoney transactionGratuityAmount ) {
		this.transactionGratuityAmount = transactionGratuityAmount;
	}

	public ECLMoney getTransactionAuthAmount() {
		return transactionAuthAmount;
	}

	public void setTransactionAuthAmount( final ECLMoney transactionAuthAmount ) {
		this.transactionAuthAmount = transactionAuthAmount;
	}

	public ECLLanguageInformation getTransactionLanguage() {
		return transactionLanguage;
	}

	public void setTransactionLanguage( final ECLLanguageInformation transactionLanguage ) {
		this.transactionLanguage = transactionLanguage;
	}

	public String getRawPosEntryMode() {
		return this.rawPosEntryMode;
	}

	public void setRawPosEntryMode( final String rawPosEntryMode ) {
		this.rawPosEntryMode = rawPosEntryMode;
	}

	public void setPosEntryMode( final ECLPosEntryMode posEntryMode ) {
		this.posEntryMode = posEntryMode;
	}

	public ECLPosEntryMode getPosEntryMode() {
		return this.posEntryMode;
	}
}
