/*
 * Loads PIN and MAC session keys into a terminal one after another, then requests a MAC value,
 * while also running a configuration-checker flow. run creates an EventCallbackHandler,
 * initializes, connects, applies a terminal configuration through the inherited configHelper, and
 * starts ConfigurationCheckerFlow with a listener that prints each event. The key chain starts in
 * the device-ready callback: it logs whether the PIN and MAC keys are loaded and loads the PIN
 * keys. PIN success then loads the MAC key, and MAC success starts a MAC calculation over "test".
 * Each step starts only from the success callback of the step before it.
 */
package com.fenterio.terminal.ingenico.demo;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.TransactionSessionListener;

import java.util.EnumSet;

import org.slf4j.LoggerFactory;

public class SessionKeyLoaderDemo extends BaseDemoListener {

	/**
	 * The handler is passed to ConfigurationCheckerFlow and is created with a null argument.
	 */
	private EventCallbackHandler checker;
	
	public static void main(String[] args) throws IngenicoRbaInitializationException {
		new SessionKeyLoaderDemo().run();
	}
	
	private void run() throws IngenicoRbaInitializationException {
		this.log = LoggerFactory.getLogger(SessionKeyLoaderDemo.class);
		// It is created before initialize so that it exists when runConfigurationChecker builds
		// the flow.
		this.checker = new EventCallbackHandler(null);
		
		this.initialize(new IngenicoTerminalConfiguration(
				ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH, 
				ECLCountryCode.CA, ECLCurrencyCode.CAD,
				null));
		this.connect();
		// Configuration and the checker run on this thread in order, right after connect returns.
		this.configureTerminal();
		this.runConfigurationChecker();
	}
	
	private void configureTerminal() {
		IngenicoTerminalConfiguration ctc = 
				new IngenicoTerminalConfiguration(
						ECLLanguageCode.ENGLISH, ECLLanguageCode.ENGLISH,
						ECLCountryCode.CA, ECLCurrencyCode.CAD, null);
		
		// configHelper is inherited; the configuration repeats the values given to initialize.
		configHelper.setTerminalConfiguration(ctc);
	}

	private void runConfigurationChecker() {
		// The flow receives the wrapper and the handler, and its listener has to be attached
		// before start is called.
		ConfigurationCheckerFlow checkerFlow = new ConfigurationCheckerFlow(this.wrapper, this.checker);
		checkerFlow.setListener(new TransactionSessionListener(){

			@Override
			public void onStatus(IngenicoRbaWrapperStatus status) {
				System.out.println("*** ConfigurationChecker - Status Update *** :: " + status);
			}

			@Override
			public void onSessionKeys(EnumSet<ECLSessionKeyType> sessionKeys) {
				System.out.println("*** ConfigurationChecker - Session Keys Required ***");
			}

			@Override
			public void onTimeout() {
				System.out.println("*** ConfigurationChecker - Completed ***");
			}

			@Override
			public void onError(IngenicoRbaWrapperError error) {
				System.out.println("*** ConfigurationChecker - Failed *** :: " + error);
			}

			@Override
			public void onCancel() {
				System.out.println("*** ConfigurationChecker - onIgnoredConfigurationCheckerFlowStart ***");
			}

			@Override
			public void onReady() {
				System.out.println("*** ConfigurationChecker - onIgnoredConfigurationCheckerFlowEnd ***");
			}});
		
		checkerFlow.start();
		
	}

	@Override
	protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceDetails) {
		// The key-loading chain begins here. The MAC steps follow from the success overrides at
		// the end of the class.
		this.logSessionKeyStatus();
		
		
	}
	
	private void logSessionKeyStatus() {
		// Both flags are logged before any load, showing the state the device reported on
		// connection.
		log.info("isPinSessionKeyLoaded?  {}", configHelper.isPinSessionKeyLoaded());
		log.info("isMacSessionKeyLoaded?  {}", configHelper.isMacSessionKeyLoaded());
		loadPinSessionKeys();
	}
	
	private void loadPinSessionKeys() {
		// This is the same fixed key pair that DebitSaleDemo loads.
		IngenicoSessionKeysLoadRequest pin = new IngenicoSessionKeysLoadRequest(
				"0000000011111111", "1E46EBF680997ppp");
		
		this.wrapper.loadSessionKeys(pin);
	}
	
	private void startMacValueCalculation() {
		IngenicoMacValueCalculationRequest mac = 
				new IngenicoMacValueCalculationRequest("test", false);
		this.wrapper.startMacValueCalculation(mac);
	}
	
	private void loadMacSessionKey() {
		IngenicoMacSessionKeyLoadRequest mac = new IngenicoMacSessionKeyLoadRequest(
					"A1F6A153279224CB");
		this.wrapper.loadMacSessionKey(mac);
	}

	/**
	 * The super call runs first so the base listener's handling is kept, and only then does the
	 * chain move on.
	 */
	@Override
	public void onMacSessionKeyLoadSuccess() {
		super.onMacSessionKeyLoadSuccess();
		// let's get that MAC value
		this.startMacValueCalculation();
	}

	/**
	 * A successful PIN key load is the only trigger for loading the MAC key.
	 */
	@Override
	public void onPinSessionKeyLoadSuccess() {
		super.onPinSessionKeyLoadSuccess();
		// on to the MAC
		this.loadMacSessionKey();
	}	
}
