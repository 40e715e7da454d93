/*
 * Carries one account-setup request through the HTTP transport and turns its reply into account
 * details. sendRequestForAccount records the ConvergeAccount and sends the request with this
 * object as the callback. The transport then calls back into requestDone, requestCancelled or
 * requestNotIssued. On success the reply fields are mapped into a new ECLAccountInformation, a
 * terminal configuration built from the same reply is applied to the account, and the listener is
 * told. Each failure path reports to the listener with the stored account.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;

class AccountSetupReceiver implements ECCTransportReceiver {
	private AccountSetupRequest request;
	private ECLAccountInformationRetrievalListener listener;
	/**
	 * Account that receives the terminal configuration and is passed to the listener; every
	 * callback reads it.
	 */
	private ConvergeAccount account;

	public AccountSetupReceiver(AccountSetupRequest request, ECLAccountInformationRetrievalListener listener) {
		this.request = request;
		this.listener = listener;
	}

	public void sendRequestForAccount(ConvergeAccount account, HttpTransportClient transport) {
        try {
            // Stored before sending so that a callback fired during or after send already has the
            // account.
            this.account = account;
            // A false return and a thrown exception both end as ECLMerchantRetrievalNotSent
            // reported to the listener; nothing is rethrown.
            if (!transport.send(request, this)) {
            	// Couldn't send the TxnRequest.
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent);
                listener.accountInformationRetrievalDidFail(account, error);
            }
        } catch (Exception e) {
            ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent);
            listener.accountInformationRetrievalDidFail(account, error);
        }
    }

	@Override
	public void requestDone(TransportRequest request) {
		// Successfully received an http response, get any values from it.
		if (request.getError() != null) {
        	// TxnRequest reported an error, so we send that error back
        	listener.accountInformationRetrievalDidFail(account, request.getError());
        	return;
        }

        // The cast holds for the AccountSetupRequest handed to the transport, whose createResponse
        // builds an AccountSetupResponse.
        AccountSetupResponse txnResponse = (AccountSetupResponse)((AccountSetupRequest)request).getResponse();

        // Each raw string goes through its own lookup, and the region is read as an ISO alpha-3
        // code.
        ECLCountryCode region = ECLCountryCode.getCountryCodeFromIsoAlpha3(txnResponse.vm_region);
        ECLCurrencyCode currency = ECLCurrencyCode.getCurrencyCodeFromString(txnResponse.vm_currency);
        ECLLanguageInformation accountLanguage = ECLLanguageInformation.getLanguageFromString(txnResponse.POSLanguage); 
        
        // Create the ECLDebitNetworkPreferences object to pass to appropriate ECLTerminalConfiguration
        ECLDebitNetworkPreferences preferences = null;
        // Without a debit preference in the reply, preferences stays null and is passed as null to
        // the terminal configuration; with one, the same choice is set for Visa, Mastercard and
        // Discover.
        if (txnResponse.vm_emv_debit_preference != null){
        	preferences = new ECLDebitNetworkPreferences();
        	ECLDebitNetworkChoice choice = ECLDebitNetworkChoice.fromString(txnResponse.vm_emv_debit_preference);
            preferences.setPreference(ECLCardBrand.VISA, choice);
            preferences.setPreference(ECLCardBrand.MASTERCARD, choice);
            preferences.setPreference(ECLCardBrand.DISCOVER, choice);
        }
        
        // This local shadows the field of the same name: account here is the new
        // ECLAccountInformation, while this.account is the ConvergeAccount.
        ECLAccountInformation account = new ECLAccountInformation();
        account.setName(txnResponse.vm_friendly_name);
        account.setCurrencyCode(currency);
        account.setBusinessEmail(txnResponse.ContactEmail);
        account.setAddress1(txnResponse.Address1);
        account.setCity(txnResponse.City);
        account.setStateProvince(txnResponse.StateProvince);
        account.setPostalCode(txnResponse.PostalCode);

        ECLAccountMarketSegment marketSegment = ECLAccountMarketSegment.getAccountMarketSegmentById(txnResponse.vm_market_segment);
        account.setMarketSegment(marketSegment);

        // The tri-state is parsed every time, but both billing values are stored only when a
        // billing merchant id came back, so a reply without one leaves both unset.
        ECLTriState bisEnabled = ResponseMapper.parseTriState(txnResponse.billingInvoicingEnabled);
        String bmId = txnResponse.billingMerchantId;
        if (bmId != null) {
            account.setBillingInvoicingEnabled(bisEnabled);
            account.setBillingMerchantId(bmId);
        }

        // The terminal configuration is applied before any listener is notified.
        this.account.applyTerminalConfiguration(new ECLTerminalConfiguration(accountLanguage, region, currency, preferences));

        // SERVICE gives true, any other known segment gives false, and UNKNOWN leaves gratuity
        // support null.
        if (marketSegment != ECLAccountMarketSegment.UNKNOWN) {
            account.setGratuitySupported(marketSegment == ECLAccountMarketSegment.SERVICE);
        } else {
            account.setGratuitySupported(null);
        }
        account.setCvvEnabled(ResponseMapper.parseTriState(txnResponse.CVN));
        account.setAvsEnabled(ResponseMapper.parseTriState(txnResponse.AVS));
        account.setInvoiceEnabled(ResponseMapper.parseTriState(txnResponse.InvoiceNumber));
        account.setCatalogEnabled(ResponseMapper.parseTriState(txnResponse.vm_catalog));

        // notify the account itself when it is not the requesting listener
        if(this.listener != this.account) {
        	// When ConvergeAccount starts the retrieval it passes itself as both listener and
        	// account, so this call is skipped and the account hears the result once, below.
        	this.account.accountInformationRetrievalDidSucceed(this.account, account);
        }

        // The listener gets the ConvergeAccount as the account argument and the new information
        // object as the result.
        this.listener.accountInformationRetrievalDidSucceed(this.account, account);
	}

	@Override
	public void requestCancelled(TransportRequest request) {
		// A cancelled request is reported as ECLTransactionCanceled, while a request that was
		// never issued passes on the transport's own error.
		listener.accountInformationRetrievalDidFail(account, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
	}

	@Override
	public void requestNotIssued(TransportRequest request, ECCError error) {
		listener.accountInformationRetrievalDidFail(account, error);
	}
}
