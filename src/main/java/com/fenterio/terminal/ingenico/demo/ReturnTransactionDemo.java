/*
 * Command-line demo that runs a return transaction on a card reader. main builds the demo, and
 * initialize applies a Canadian, English-language configuration before it connects. When
 * onDeviceReady is called, a default transaction flow starts a return of 100 in CAD. The flow
 * listener prints status updates, failure codes and the tags of an EMV authorization request. It
 * loads fixed session keys when the configuration asks for them, and most other callbacks do
 * nothing. After starting the flow, the thread blocks for one minute.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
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

public class ReturnTransactionDemo extends BaseDemoListener {

    public static void main(String args[]) throws IngenicoRbaInitializationException {
        ReturnTransactionDemo demo = new ReturnTransactionDemo();
        demo.initialize();
    }
    
    private void initialize() throws IngenicoRbaInitializationException {

        // Sets the inherited logger to one named for this class before the base initialization
        // runs.
        log = LoggerFactory.getLogger(ReturnTransactionDemo.class);
        
        IngenicoTerminalConfiguration cfg = new IngenicoTerminalConfiguration(ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, ECLCountryCode.CA, ECLCurrencyCode.CAD, null);
        
        initialize(cfg);
   
        // The connection is requested only after the configuration has been applied.
        connect();
   }

    @Override
    protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceInfo) {
        // The transaction starts from the ready callback, so it runs only after the device reports
        // ready.
        startReturnTransaction();
    }

    private void startReturnTransaction() {
        // The flow comes from the wrapper's factory and gets that same wrapper before a listener
        // is attached and the transaction starts.
        DefaultTransactionFlow defaultFlow = wrapper.getTransactionFlowFactory().getDefaultTransactionFlow();
        defaultFlow.setIngenicoRbaWrapper(wrapper);
        // Anonymous listener. Callbacks with empty bodies ignore their event.
        defaultFlow.setTransactionFlowListener(new IngenicoDefaultTransactionFlowListener() {
            @Override
            public void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest authRequestData) {
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
            	System.out.println("onStatusUpdate: " + status);
            }

            @Override
            public void onIgnoredEmvTransactionStart() {
            	
            }

            @Override
            public void onIgnoredEmvTransactionEnd() {
            	
            }

			@Override
			public void onEmvTransactionCompleted() {
            	System.out.println("onEmvTransactionCompleted!");
			}

			@Override
			public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest emvAuthRequest) {
				System.out.println("onEmvAuthRequestDataAvailable...");
				
				// Prints every EMV tag and then every non-EMV tag, each as "[tag] :: [value]" on
				// its own tab-indented line.
				IngenicoTlvData data = emvAuthRequest.getTlvData();
				
				System.out.println("onEmvAuthRequestDataAvailable...");
				System.out.println("onEmvAuthRequestDataAvailable :: EMV TLV Data");	
				
				for (String tagId : data.getEmvTags()) {
					System.out.println(String.format("\t[%s] :: [%s]", tagId, data.getEmvTagValue(tagId)));
				}
				
				System.out.println("onEmvAuthRequestDataAvailable :: Non-EMV TLV Data");	
				
				for (String tagId : data.getNonEmvTags()) {
					System.out.println(String.format("\t[%s] :: [%s]", tagId, data.getNonEmvTagValue(tagId)));
				}
				
            	
			}

			@Override
			public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthConfirmation) {
				
			}

			@Override
			public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse gratuityEntryResponse) {
				
			}

			@Override
			public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {
				// Only the error code is printed, not the rest of the error object.
				System.out.println("onEmvTransactionFailed: " + error.getCode());
			}

			@Override
			public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureData) {
				
			}

			@Override
			public void onSignatureRequired(IngenicoSignatureRequestReason signatureReqReason) {
				
			}

			@Override
			public void onIgnoredAuthResponse() {
				
			}

			// The same fixed key request is built and loaded through the wrapper, whatever key
			// types are requested.
			@Override
			public void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> keyTypeList) {
				IngenicoSessionKeysLoadRequest keysRequest = new IngenicoSessionKeysLoadRequest("0000000011111111", "1E46EBF680997ppp");
				wrapper.loadSessionKeys(keysRequest);
			}

			@Override
			public void onLanguageChangedOnCardReader(ECLLanguageInformation languageInformation) {
				
			}
        });

        IngenicoTransactionFlowProperties properties = new IngenicoTransactionFlowProperties();
        // A return of 100 in CAD, with the gratuity step turned off so no gratuity entry is
        // requested.
        properties.setTransactionType(IngenicoTransactionType.RETURN);
        properties.setTransactionBaseAmount(new ECLMoney(ECLCurrencyCode.CAD, 100));
        properties.setUseGratuityFlow(false);
        
        defaultFlow.startTransaction(properties);
        
        try {
            // Blocks this thread for 60 * 1000 ms, which is one minute. An interrupt only prints
            // the stack trace, and the method then returns.
            Thread.sleep(60 * 1000);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
    }
}
