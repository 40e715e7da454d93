/*
 * Runs one debit sale on a card terminal from the command line. run sets the logger, initializes
 * the inherited wrapper with an English, US and USD configuration that routes VISA debit to US
 * common debit, and then connects. When the device-ready callback fires, runSaleTransaction takes
 * the default transaction flow from the wrapper and attaches a listener that prints status and EMV
 * tag data and answers session-key requests. It then starts a SALE of amount 100 in USD and holds
 * its thread for 60 seconds. The inherited wrapper and log fields are the state that all of these
 * steps share.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.EnumSet;

import org.slf4j.LoggerFactory;

public class DebitSaleDemo extends BaseDemoListener {

    public static void main(String[] args) throws IngenicoRbaInitializationException {
        new DebitSaleDemo().run();
    }

    private void run() throws IngenicoRbaInitializationException {
        this.log = LoggerFactory.getLogger(DebitSaleDemo.class);
        
		// Only the VISA preference is set, so the configuration built below carries this single
		// debit routing entry.
		ECLDebitNetworkPreferences dnp = new ECLDebitNetworkPreferences();
		dnp.setPreference(ECLCardBrand.VISA, ECLDebitNetworkChoice.US_COMMON_DEBIT);
        // Initialization comes before connect, as in the other demos, so the wrapper holds its
        // terminal configuration before any device session begins.
        this.initialize(new IngenicoTerminalConfiguration(
				ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH,
				ECLCountryCode.US, ECLCurrencyCode.USD,
				dnp));
        this.connect();
    }

    /**
     * The sale is started from the device-ready callback rather than from run, so no transaction
     * is requested until the device has been reported ready.
     */
    @Override
    protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceDetails){
        this.runSaleTransaction();
    }
    
    /**
     * The flow needs both its wrapper and its listener set before startTransaction, because the
     * listener is the only place the flow's events arrive. The method then blocks the callback's
     * thread for 60 seconds after starting the sale.
     */
    private void runSaleTransaction() {
    	// The flow comes from the wrapper's factory, but the wrapper is still set on it explicitly
    	// on the next line.
    	DefaultTransactionFlow defaultTransFlow = wrapper.getTransactionFlowFactory().getDefaultTransactionFlow();
    	defaultTransFlow.setIngenicoRbaWrapper(this.wrapper);
    	// The anonymous listener implements every callback of the interface; those with empty
    	// bodies receive their events and drop them.
    	defaultTransFlow.setTransactionFlowListener(new IngenicoDefaultTransactionFlowListener(){

    		@Override
    		public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
    			System.out.println("onStatusUpdate: " + status);
    		}

    		@Override
    		public void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> sessionKeys) {
    			IngenicoSessionKeysLoadRequest pin = new IngenicoSessionKeysLoadRequest(
    					"0000000011111111", "1E46EBF680997ppp");

    			DebitSaleDemo.this.wrapper.loadSessionKeys(pin);
    		}

    		@Override
    		public void onEmvTransactionCompleted() {
    			System.out.println("onEmvTransactionCompleted!");
    		}

    		@Override
    		public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest authRequest) {
    			System.out.println("onEmvAuthRequestDataAvailable...");
    			// The TLV data is printed in two groups, EMV tags first and then non-EMV tags,
    			// each line as [tag] :: [value].
    			IngenicoTlvData tlvData = authRequest.getTlvData();

    			System.out.println("onEmvAuthRequestDataAvailable...");
    			System.out.println("onEmvAuthRequestDataAvailable :: EMV TLV Data");
    			for(String tag : tlvData.getEmvTags()) {
    				System.out.println(String.format("\t[%s] :: [%s]", tag, tlvData.getEmvTagValue(tag)));
    			}
    			System.out.println("onEmvAuthRequestDataAvailable :: Non-EMV TLV Data");
    			for(String tag : tlvData.getNonEmvTags()) {
    				System.out.println(String.format("\t[%s] :: [%s]", tag, tlvData.getNonEmvTagValue(tag)));
    			}
    		}

    		@Override
    		public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {
    			// Only the error code is printed, not the rest of the error object.
    			System.out.println("onEmvTransactionFailed: " + error.getCode());
    		}

    		// These empty overrides satisfy the interface; gratuity, signature, language and
    		// ignored-flow events are dropped.
    		@Override
    		public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse grtEntryResponse) {

    		}

    		@Override
    		public void onIgnoredAuthResponse() {

    		}

    		@Override
    		public void onIgnoredEmvTransactionEnd() {

    		}

    		@Override
    		public void onIgnoredEmvTransactionStart() {

    		}

    		@Override
    		public void onLanguageChangedOnCardReader(ECLLanguageInformation langInfo) {

    		}

    		@Override
    		public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signCapResponse) {

    		}

    		@Override
    		public void onSignatureRequired(IngenicoSignatureRequestReason sigReqReason) {

    		}

    		@Override
    		public void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest authRequest) {

    		}

    		@Override
    		public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation authConfirmation) {

    		}});
    	
    	// The properties describe a plain sale: type SALE, base amount 100 in USD to match the
    	// configured currency, and no gratuity prompt.
    	IngenicoTransactionFlowProperties tfp = new IngenicoTransactionFlowProperties();
    	tfp.setTransactionType(IngenicoTransactionType.SALE);
    	tfp.setTransactionBaseAmount(new ECLMoney(ECLCurrencyCode.USD, 100L));
    	tfp.setUseGratuityFlow(false);
    	// startTransaction is followed by the sleep below, so this method returns only after 60
    	// seconds, or sooner if the thread is interrupted.
    	defaultTransFlow.startTransaction(tfp);
    	
    	try {
			// 60000 ms is 60 seconds. An interrupt only prints the stack trace and the method
			// returns.
			Thread.sleep(60000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
}
