/*
 * Reads and writes terminal configuration parameters through the RBA SDK, deploys configuration
 * bundle files from the classpath to the device, and tracks PIN and MAC session key state. Each
 * parameter read or write sends an M61 read or M60 write message through RbaCallExecutor, then
 * takes the outcome from the static RbaOperation response parameters right after that call.
 * readTerminalConfiguration builds the cached terminal configuration from many such reads, and the
 * reboot-time, EMV key date and language methods read or update that cache. A baseline bundle is
 * applied by deploying the manifest's files, writing its parameters and then sending one M00
 * offline message. Session keys sit in fields guarded by two locks and are reported through
 * wrapping listeners.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.RbaCallExecutor;
import com.fenterio.terminal.ingenico.operation.listeners.MacSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.listeners.PinSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.listeners.SessionKeysLoadListener;
import com.fenterio.terminal.ingenico.tms.IngenicoFileEncodingFormat;
import com.fenterio.terminal.ingenico.tms.ResourceFileDeployer;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.IngenicoSupportedLanguages;
import com.fenterio.terminal.ingenico.util.TempFileUtil;
import com.fenterio.terminal.ingenico.util.TextUtils;
import com.fenterio.terminal.ingenico.util.TimeUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a helper interface for getting and managing some configuration variables from the device.
 */

public class IngenicoConfigurationHelper
{
	private static final Logger logger = LoggerFactory.getLogger(IngenicoConfigurationHelper.class);
	
	// cached variables from the terminal
	private IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration();
	/**
	 * Stays null until setTerminalConfigurationFromServer gets a non-null value; nothing else in
	 * this class reads it except the getter.
	 */
	private IngenicoTerminalConfiguration serverTerminalConfiguration = null;
	/**
	 * Each loaded flag and its key are changed together under the matching lock, so a reader never
	 * sees the flag set with the key from an earlier load.
	 */
	private boolean pinSessionKeyLoaded = false;
	private boolean macSessionKeyLoaded = false;
	private String pinSessionKey = null;
	private String macSessionKey = null;
	
	/**
	 * Separate locks let PIN and MAC state change independently; clearSessionKeys therefore clears
	 * them one after the other, not as one atomic step.
	 */
	private final Object pinSessionKeyLock = new Object();
	private final Object macSessionKeyLock = new Object();
	/**
	 * Extra listeners told of every loadSessionKeys outcome after the caller's own listener;
	 * guarded by synchronizing on the list itself.
	 */
	private final List<SessionKeysLoadListener> sessionKeysLoadListeners = new ArrayList<>();
	/**
	 * Only used to report a failed file send during deployBundleFiles; may be null.
	 */
	private IngenicoRbaWrapperUpdateListener updateListener;
	/**
	 * Set by setCardReaderModel or prepareForFirmwareUpdate; used to locate the bundle manifest
	 * and by isISC250.
	 */
	private String cardReaderModel;
	private static final String ISC250_MODEL = "isc250";

	/**
	 * Stores a new instance built from the argument rather than the argument itself, so the field
	 * is never left holding the caller's object.
	 */
	public void setTerminalConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
		this.terminalConfiguration = new IngenicoTerminalConfiguration(terminalConfiguration);
	}
	
	/**
	 * A null argument clears the server configuration; otherwise a new instance is built from it,
	 * as in setTerminalConfiguration.
	 */
	public void setTerminalConfigurationFromServer(IngenicoTerminalConfiguration serverTerminalConfiguration)
	{
		if (serverTerminalConfiguration != null)
			this.serverTerminalConfiguration = new IngenicoTerminalConfiguration(serverTerminalConfiguration);
		else
			this.serverTerminalConfiguration = null;
	}
	
	/**
	 * Always sends M00 offline before the write, whatever goOffline says; goOffline only adds a
	 * second M00 after it. The write status is logged, never returned.
	 */
	private void writeConfigurationParameter(IngenicoRbaWrapper rbaWrapper, String group, String index, String value, boolean goOffline) {
		RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
		
		ArrayList<ParamData> dataParams = new ArrayList<>();
		dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, group, 0));
		dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, index, 0));
		dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, value, 0));
		
		ERROR_ID result = RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, dataParams, null);
		
		logger.debug("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = " + result);
		// The SDK reports the write status through a static response parameter, so it is read
		// right after the execute call that produced it.
		String resultStatus = RbaOperation.getStringParam(PARAMETER_ID.P60_RES_STATUS);
		logger.debug("[INGENICO] writeConfigurationParameter :: group = " + group + " ... index = " + index + " ... data = " + value + " -> Status = " + resultStatus);
		
		if (goOffline)
			goOffline(rbaWrapper);
	}

	/**
	 * Writes all parameters in one M60 message and maps the returned status to an error value. A
	 * null or empty list sends no write, returns Success and skips the trailing offline step even
	 * when goOffline is true, though offline=true still sends M00 first.
	 */
	public IngenicoRbaWrapperError.WriteConfigurationParameterError writeConfigurationParameters(IngenicoRbaWrapper rbaWrapper, boolean offline,
																								 List<IngenicoConfigurationParameter> configurationParameters, boolean goOffline) {
		if (offline)
			RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M00_OFFLINE, null, null);

		IngenicoRbaWrapperError.WriteConfigurationParameterError writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.Success;
		if (configurationParameters != null && !configurationParameters.isEmpty()) {
			ListIterator<IngenicoConfigurationParameter> iterator = configurationParameters.listIterator();
			// The first parameter is added with the ParamData third argument 0 and every later one
			// with 2; a list of three parameters gives nine ParamData entries in a single request.
			IngenicoConfigurationParameter configurationParameter = iterator.next();
			ArrayList<ParamData> dataParams = new ArrayList<>();
			dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, configurationParameter.getGroup(), 0));
			dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, configurationParameter.getIndex(), 0));
			dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, configurationParameter.getData(), 0));
			while (iterator.hasNext()) {
				configurationParameter = iterator.next();
				dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, configurationParameter.getGroup(), 2));
				dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, configurationParameter.getIndex(), 2));
				dataParams.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, configurationParameter.getData(), 2));
			}

			// The ERROR_ID from execute is only logged; the returned value comes from
			// P60_RES_STATUS below.
			ERROR_ID result = RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, dataParams, null);

			logger.debug("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = " + result);
			String resultStatus = RbaOperation.getStringParam(PARAMETER_ID.P60_RES_STATUS);
			logger.debug("[INGENICO] writeConfigurationParameters :: Status = " + resultStatus);

			// Both the one-digit and zero-padded forms of each status are accepted, so "4" and
			// "04" both map to OneOrMoreParamsWasNotUpdated.
			switch (resultStatus) {
				case "2":
				case "02":
					logger.debug("[INGENICO] writeConfigurationParameters - SUCCESS");
					writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.Success;
					break;
				case "3":
				case "03":
					logger.debug("[INGENICO] writeConfigurationParameters - FAIL, one or more params has invalid Id");
					writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.OneOrMoreParamsHasInvalidId;
					break;
				case "4":
				case "04":
					logger.debug("[INGENICO] writeConfigurationParameters - FAIL, one or more params was not updated");
					writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.OneOrMoreParamsWasNotUpdated;
					break;
				case "5":
				case "05":
					logger.debug("[INGENICO] writeConfigurationParameters - FAIL, message rejected, can't be executed");
					writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.CanNotBeExecuted;
					break;
				case "1":
				case "01":
					logger.debug("[INGENICO] writeConfigurationParameters - FAIL, unknown error");
					writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.UnknownError;
					break;
				// Any status not listed, such as "6", is reported as UnknownError just like "1".
				default:
					logger.debug("[INGENICO] writeConfigurationParameters - FAIL, unknown status response");
					writeConfigurationParameterError = IngenicoRbaWrapperError.WriteConfigurationParameterError.UnknownError;
					break;
			}

			if (goOffline)
				goOffline(rbaWrapper);
		}

		// Stays Success when the list was null or empty, because no write was attempted.
		return writeConfigurationParameterError;
	}

	/**
	 * Returns the parameter's data only when the read status is exactly "2"; any other status,
	 * including "02", gives null, which callers treat as "not set".
	 */
	public String readConfigurationParameter(IngenicoRbaWrapper rbaWrapper, String group, String index) {
		ArrayList<ParamData> dataParams = new ArrayList<>();
		dataParams.add(new ParamData(PARAMETER_ID.P61_REQ_GROUP_NUM, group, 0));
		dataParams.add(new ParamData(PARAMETER_ID.P61_REQ_INDEX_NUM, index, 0));

		RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M61_CONFIGURATION_READ, dataParams, null);
		
		String result = null;
		String resultStatus = RbaOperation.getStringParam(PARAMETER_ID.P61_RES_STATUS);
		if (resultStatus.equals("2")) {
			String responseGroup = RbaOperation.getStringParam(PARAMETER_ID.P61_RES_GROUP_NUM);
			String responseIndex = RbaOperation.getStringParam(PARAMETER_ID.P61_RES_INDEX_NUM);
			result = RbaOperation.getStringParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER);
			logger.debug("[INGENICO] readConfigurationParameter :: group = " + responseGroup + " ... index = " + responseIndex + " ... data = " + result);
		}
		return result;
	}
	
	/**
	 * Reads group 14 index 1 and turns a blank value into null, so callers only need a null check.
	 */
	public String getCustomConfigurationVersion(IngenicoRbaWrapper rbaWrapper) {
		// custom configuration version
		String value = readConfigurationParameter(rbaWrapper, "14", "1");
		
		if (value != null && !value.trim().isEmpty())
			return value;
		return null;
	}
	
	/**
	 * Updates the custom configuration version.
	 * 
	 * @param rbaWrapper
	 * @param version
	 * @param goOffline
	 */
	private void writeCustomConfigurationVersion(IngenicoRbaWrapper rbaWrapper, String version, boolean goOffline) {
		// custom configuration version
		writeConfigurationParameter(rbaWrapper, "14", "1", version, goOffline);
	}
	
	/**
	 * Writes the branding string to group 14 index 3, the same slot getCustomConfigurationBranding
	 * reads.
	 */
	private void writeCustomConfigurationBranding(IngenicoRbaWrapper rbaWrapper, String branding, boolean goOffline)
	{
		writeConfigurationParameter(rbaWrapper, "14", "3", branding, goOffline);
	}
	
	/**
	 * Blank or missing branding is returned as null.
	 */
	public String getCustomConfigurationBranding(IngenicoRbaWrapper rbaWrapper)
	{
		String value = readConfigurationParameter(rbaWrapper, "14", "3");
		
		if (value != null && !value.trim().isEmpty())
		{
			return value;
		}
		
		return null;
	}
	
	/**
	 * Uses the cached value when one exists and reads the device only the first time.
	 */
	public String getEmvKeyDate(IngenicoRbaWrapper rbaWrapper) {
		return loadEmvKeyDate(rbaWrapper, false);
	}
	
	/**
	 * With force false, a non-null cached date is returned without a device read; otherwise group
	 * 14 index 2 is read and stored in the cache even when null. A blank result, cached or fresh,
	 * is returned as null.
	 */
	private String loadEmvKeyDate(IngenicoRbaWrapper rbaWrapper, boolean force) {
		final String emvKeyDate;
		// A cached blank string counts as present, so it is not refetched; it is still returned as
		// null below.
		if (!force && terminalConfiguration != null && terminalConfiguration.getEmvKeyDate() != null) {
			emvKeyDate = terminalConfiguration.getEmvKeyDate();
			logger.debug("returning cached emvKeyDate - " + emvKeyDate);
		}
		else {
			logger.warn((force ? "emvKeyDate forced to be refreshed from device" : "Don't have the emvKeyDate yet, fetching it from device"));
			// emv key date
			emvKeyDate = readConfigurationParameter(rbaWrapper, "14", "2");
			if (terminalConfiguration != null) {
				terminalConfiguration.setEmvKeyDate(emvKeyDate);
			}
		}
		
		if (emvKeyDate != null && !emvKeyDate.trim().isEmpty())
			return emvKeyDate;
		return null;
	}
	
	/**
	 * Updates the cache before the device write, so the cached date changes even if the write then
	 * fails.
	 */
	public void setEmvKeyDate(IngenicoRbaWrapper rbaWrapper, String emvKeyDate, boolean goOffline) {
		if (terminalConfiguration != null) {
			terminalConfiguration.setEmvKeyDate(emvKeyDate);
		}
		writeConfigurationParameter(rbaWrapper, "14", "2", emvKeyDate, goOffline);
	}


	/**
	 * Determines whether this terminal is configured for the type of card reader requested
	 * @param rbaWrapper reference to the wrapper
	 * @param cardReaderMode the type of card reader to check the configuration for
	 * @return whether supported or not
	 */
	public boolean isCardReaderConfigurationSupported(IngenicoRbaWrapper rbaWrapper, IngenicoCardReaderMode cardReaderMode) {
		// A null cardReaderMode throws NullPointerException here, as a switch on an enum does.
		// Manual entry and swipe need no device read; the chip modes each read one parameter.
		switch (cardReaderMode) {
			case MANUAL_ENTRY:
			case SWIPE:
				// always supported
				return true;
			case CHIP_CONTACT:
				// value is declared in this case and reused by the later cases, which share the
				// switch block's scope.
				String value = readConfigurationParameter(rbaWrapper, "19", "1");
				return "1".equals(value);
			case CHIP_PROXIMITY:
				// Contactless chip counts as supported only when group 8 index 1 is "9".
				value = readConfigurationParameter(rbaWrapper, "8", "1");
				return "9".equals(value);
			case MSD_PROXIMITY:
				// Contactless MSD counts as supported for any value other than "0", including "9",
				// so a reader supporting chip proximity also passes this check; a failed read
				// gives null and false.
				value = readConfigurationParameter(rbaWrapper, "8", "1");
				return value != null && !"0".equals(value);
		}
		// Reached for any enum constant not listed above.
		return false;
	}
	
	/**
	 * Parses manifest.json for the current card reader model and terminal country with Jackson.
	 * The model must be set first; a null model is formatted as "null" in the path, so no resource
	 * is found and an exception is thrown.
	 */
	public ConfigurationBundleManifest getCardReaderBundleManifest()
	{
		ObjectMapper objectMapper = new ObjectMapper();
		
		// try-with-resources closes the resource stream whether or not parsing succeeds.
		try (InputStream inputStream = getManifestInputStream(getCardReaderModel(), getTerminalCountryCode()))
		{
			return objectMapper.readValue(inputStream, ConfigurationBundleManifest.class);
		}
		catch (IOException e)
		{
			throw new IngenicoRbaWrapperException("problem reading bundle manifest: " + e, IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}
	}
	
	/**
	 * The order matters: files go to the device first, then all parameters are written without
	 * going offline between writes, then a single M00 offline ends the update.
	 */
	public void applyBaselineBundle(IngenicoRbaWrapper rbaWrapper, ConfigurationBundleManifest configurationBundleManifest, boolean forceUpdate)
	{
	
			deployBundleFiles(configurationBundleManifest, forceUpdate);
			applyBundleParameters(rbaWrapper, configurationBundleManifest, false);
			goOffline(rbaWrapper);

	}

	private void goOffline(IngenicoRbaWrapper rbaWrapper)
	{
		RbaCallExecutor.INSTANCE.execute(rbaWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
	}
	
	/**
	 * Writes the manifest's parameter list, version, branding, EMV key date and languages, then
	 * sets a default reboot time when none is stored. Each single write here still sends M00
	 * first, as writeConfigurationParameter always does.
	 */
	private void applyBundleParameters(IngenicoRbaWrapper rbaWrapper, ConfigurationBundleManifest configurationBundleManifest, boolean goOffline)
	{
		logger.debug("About to apply configuration parameters");
		// The write status returned here is ignored, so a rejected parameter batch does not stop
		// the version and branding writes that follow.
		writeConfigurationParameters(rbaWrapper, true, configurationBundleManifest.getConfigurationParameters(), goOffline);
		writeCustomConfigurationVersion(rbaWrapper, configurationBundleManifest.getVersion(), goOffline);
		writeCustomConfigurationBranding(rbaWrapper, configurationBundleManifest.getBranding(), goOffline);
		setEmvKeyDate(rbaWrapper, configurationBundleManifest.getEmvKeyDate(), goOffline);
		applySupportedLanguages(rbaWrapper, configurationBundleManifest.getSupportedLanguages(), goOffline);
		// Runs last so its reads see the parameters just written.
		setDailyRebootTimeIfNotSet(rbaWrapper);
	}
	
	/**
	 * Sets the card reader model from the manifest version so later manifest and resource lookups
	 * use it.
	 */
	public void prepareForFirmwareUpdate(ConfigurationBundleManifest baselineBundleManifest)
	{
		setCardReaderModel(deriveModelFromVersion(baselineBundleManifest));
	}
	
	/**
	 * Takes the manifest version up to its first underscore and lower-cases it; "ISC250_0102"
	 * gives "isc250". A version with no underscore makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String deriveModelFromVersion(ConfigurationBundleManifest baselineBundleManifest)
	{
		return baselineBundleManifest.getVersion().substring(0, baselineBundleManifest.getVersion().indexOf('_')).toLowerCase();
	}
	
	/**
	 * Sends the manifest's files to the device. The model comes from the manifest version, not the
	 * cardReaderModel field, while the country comes from the cached terminal configuration.
	 */
	private void deployBundleFiles(ConfigurationBundleManifest configurationBundleManifest, boolean forceUpdate)
	{
		String cardReaderModel = deriveModelFromVersion(configurationBundleManifest);
		// A null, UNSET or UNKNOWN country stops the update before any file is sent, because the
		// resource directory name depends on the country.
		if (terminalConfiguration.getCountryCode() == null || terminalConfiguration.getCountryCode() == ECLCountryCode.UNSET || terminalConfiguration.getCountryCode() == ECLCountryCode.UNKNOWN)
		{
			throw new IngenicoRbaWrapperException("Terminal Country Code Not Specified", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
		}
		
		logger.debug("About to apply file operations");
		
		// One listener is shared by every file below; a failure status is reported to
		// updateListener and then thrown from the callback.
		IngenicoStatusListener statusListener = new IngenicoStatusListener()
		{
			@Override
			public void onWriteStatus(IngenicoFileWriteStatus writeStatus)
			{
				logger.debug("Deploy resource file status: {}", writeStatus);
			}
			
			@Override
			public void onStatus(IngenicoStatusHolder ingenicoStatusHolder)
			{
				// updateListener may be unset; the exception is thrown either way.
				if (updateListener != null)
				{
					updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
				}
				
				throw new IngenicoRbaWrapperException("Could not send file to the device: " + ingenicoStatusHolder.getWriteStatus(), IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
			}
			
			@Override
			public void onCompleted()
			{
				
				logger.debug("File write finished successfully");
			}
		};
		
		// Files are sent in manifest order, each replacing any existing file, with executable
		// status left as null.
		for (String fileName : configurationBundleManifest.getFilesToUpdate())
			deployResourceFile(cardReaderModel, terminalConfiguration.getCountryCode(), fileName, true, null, statusListener);
		
		// The encryption settings file is optional and, when named, is sent after all other files.
		if (TextUtils.isNotBlank(configurationBundleManifest.getEncryptionSettingsFile()))
			deployResourceFile(cardReaderModel, terminalConfiguration.getCountryCode(), configurationBundleManifest.getEncryptionSettingsFile(), true, null, statusListener);
	}
	
	/**
	 * Copies the stream to a temporary file, deploys it under fileDestination as 8-bit data
	 * replacing any existing file, and deletes the temporary file afterwards. A copy failure
	 * becomes an IngenicoRbaWrapperException naming the destination.
	 */
	public void deployInputStream(final String fileDestination, InputStream inputStream, final IngenicoStatusListener ingenicoStatusListener)
	{
		File tempFile;
		
		try
		{
			tempFile = TempFileUtil.copyToTempFile(inputStream, true);
		}
		catch (IOException e)
		{
			String message = String.format("deployInputStream couldn't create temp file - %s (%s)", fileDestination, e.getMessage());
			IngenicoRbaWrapperException rbaWrapperException = new IngenicoRbaWrapperException(message);
			
			throw rbaWrapperException;
		}
		
		try
		{
			// Deploy failures are logged and rethrown unchanged; the finally block still removes
			// the temporary file.
			ResourceFileDeployer.deploy(tempFile, fileDestination, IngenicoFileEncodingFormat.BIT_8, true, null, ingenicoStatusListener);
		}
		catch (IngenicoRbaWrapperException e)
		{
			logger.error("Error attempting to deploy input stream: {} ({})", fileDestination, e);
			throw e;
		}
		finally
		{
			if (tempFile != null)
				tempFile.delete();
		}
	}

	/**
	 * Copies the classpath resource for the model and country to a temporary file, deploys it
	 * under the same file name and returns what the deployer returns. countryCode must not be
	 * null, since the log call below reads its name before anything else.
	 */
	public boolean deployResourceFile(String cardReaderModel, ECLCountryCode countryCode, String fileName, boolean replaceExisting, Boolean resourceIsExecutable, IngenicoStatusListener listener) throws IngenicoRbaWrapperException {
		logger.info("Preparing to deploy resource file: {} / {} / {}", cardReaderModel, countryCode.name(), fileName);

		File tempFile = null;
		try
		{
			tempFile = copyResourceToTempFile(cardReaderModel, countryCode, fileName);

			return ResourceFileDeployer.deploy(tempFile, fileName, IngenicoFileEncodingFormat.BIT_8, replaceExisting, resourceIsExecutable, listener);
		}
		catch (IngenicoRbaWrapperException e)
		{
			logger.error("Error attempting to deploy: {} / {} / {} ({})", cardReaderModel, countryCode.name(), fileName, e);
			throw e;
		}
		finally
		{
			// The temporary file is deleted on success and on failure; it is null only when the
			// copy itself threw.
			if (tempFile != null)
				tempFile.delete();
		}

	}
	
	/**
	 * Looks up manifest.json in the same model-and-country directory as the other bundle files.
	 */
	private static InputStream getManifestInputStream(String cardReaderModel, ECLCountryCode countryCode) throws IngenicoRbaWrapperException
	{
		return getCardReaderBundleFileInputStream(cardReaderModel, countryCode, "manifest.json");
	}
	
	/**
	 * Opens a bundle file from the classpath and throws when it does not exist, so callers never
	 * get null. The caller owns the returned stream and must close it.
	 */
	public static InputStream getCardReaderBundleFileInputStream(String cardReaderModel, ECLCountryCode countryCode, String fileName) throws IngenicoRbaWrapperException
	{
		String resourceFilePath = buildResourcePath(fileName, cardReaderModel, countryCode);
		
		// The path starts with "/", so Class.getResourceAsStream resolves it from the classpath
		// root rather than relative to this package.
		InputStream inputStream = IngenicoRbaWrapper.class.getResourceAsStream(resourceFilePath);
		
		if (inputStream != null)
		{
			return inputStream;
		}
		else
		{
			throw new IngenicoRbaWrapperException("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't find file: " + resourceFilePath);
		}
	}
	
	/**
	 * The resource stream is closed once the copy finishes; only the temporary file outlives this
	 * call.
	 */
	private static File copyResourceToTempFile(String cardReaderModel, ECLCountryCode countryCode, String fileName) throws IngenicoRbaWrapperException {
		String resourcePath = buildResourcePath(fileName, cardReaderModel, countryCode);
		try (InputStream inputStream = IngenicoRbaWrapper.class.getResourceAsStream(resourcePath)) {
			if (inputStream != null)
			{
				try
				{
					return TempFileUtil.copyToTempFile(inputStream, true);
				}
				catch (IOException e)
				{
					String message = String.format("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't create temp file - %s (%s)", resourcePath, e.getMessage());
					throw new IngenicoRbaWrapperException(message);
				}
			}
			else
			{
				throw new IngenicoRbaWrapperException("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't find file: " + resourcePath);
			}
		}
		catch(IOException e)
		{
			// Reached when closing the resource stream fails; the exception names the resource
			// path.
			String message = String.format("IngenicoConfigurationHelper::getCardReaderBundleFileInputStream couldn't get resource as stream - %s (%s)", resourcePath, e.getMessage());
			IngenicoRbaWrapperException wrapperException = new IngenicoRbaWrapperException(message);
			
			throw wrapperException;
		}
	}

	private static String buildResourcePath(String fileName, String cardReaderModel,
	                                        ECLCountryCode countryCode) {
		return String.format("%s/%s",
				buildCountryDirectory(cardReaderModel, countryCode),
				fileName);
	}

	private static String buildCountryDirectory(String cardReaderModel, ECLCountryCode countryCode) {
		return String.format("/%s_%s", cardReaderModel, countryCode.getIsoNumericCode());
	}

	/**
	 * Rebuilds the cached terminal configuration from device reads: languages, country and
	 * currency, US debit network choices, time offset and reboot time on V4 devices, and the EMV
	 * key date. The new configuration replaces the cache only at the end.
	 */
	protected void readTerminalConfiguration(IngenicoRbaWrapper rbaWrapper) {
		ECLLanguageCode defaultLanguageCode = IngenicoVariables.getDefaultLanguageCode(rbaWrapper);
		ECLLanguageCode currentLanguageCode = IngenicoVariables.getCurrentLanguageCode(rbaWrapper);
		ECLCountryCode countryCode = ECLCountryCode.UNKNOWN;
		ECLCurrencyCode currencyCode = ECLCurrencyCode.UNKNOWN;

		// Only "0" and "1" are recognised; any other value, or a failed read, leaves country and
		// currency UNKNOWN.
		String value = readConfigurationParameter(rbaWrapper, "7", "44");
		if (value != null) {
			switch(value) {
				case "0":
					countryCode = ECLCountryCode.US;
					break;
				case "1":
					countryCode = ECLCountryCode.CA;
					break;
			}

			// Currency follows the country: US gives USD, CA gives CAD.
			if (countryCode != ECLCountryCode.UNKNOWN) {
				switch (countryCode) {
					case US:
						currencyCode = ECLCurrencyCode.USD;
						break;
					case CA:
						currencyCode = ECLCurrencyCode.CAD;
						break;
					default:
						currencyCode = ECLCurrencyCode.UNKNOWN;
						break;
				}
			}
		}

		int supportedLanguagesCount = readSupportedLanguagesCount(rbaWrapper);
		List<ECLLanguageCode> supportedLanguages = readSupportedLanguages(rbaWrapper);

		IngenicoTerminalConfiguration localTerminalConfiguration = new IngenicoTerminalConfiguration(defaultLanguageCode, currentLanguageCode,
				countryCode, currencyCode, null);

		// Debit network choices are read only for US terminals: index 1 for Mastercard, 2 for Visa
		// and 5 for Discover in group 22.
		if(countryCode == ECLCountryCode.US){
			value = readConfigurationParameter(rbaWrapper, "22", "1");
			ECLDebitNetworkChoice mcDebitNetworkChoice = parseDebitNetworkChoice(value);
			localTerminalConfiguration.setDebitNetworkPreference(ECLCardBrand.MASTERCARD,mcDebitNetworkChoice);
			value = readConfigurationParameter(rbaWrapper, "22", "2");
			ECLDebitNetworkChoice visaDebitNetworkChoice = parseDebitNetworkChoice(value);
			localTerminalConfiguration.setDebitNetworkPreference(ECLCardBrand.VISA,visaDebitNetworkChoice);
			value = readConfigurationParameter(rbaWrapper, "22", "5");
			ECLDebitNetworkChoice discoverDebitNetworkChoice = parseDebitNetworkChoice(value);
			localTerminalConfiguration.setDebitNetworkPreference(ECLCardBrand.DISCOVER,discoverDebitNetworkChoice);

		}

		long diffMillis = 0L;
		String cardReaderDailyRebootTime = null;
		// Time offset and reboot time are read only for V4 devices; other devices keep an offset
		// of 0 and a null reboot time.
		IngenicoDeviceInformation deviceInformation = IngenicoDeviceHolder.getInstance().getDeviceInformation();
		if (deviceInformation != null && deviceInformation.isV4Device()) {
			diffMillis = readTimeDiffMillis(rbaWrapper);
			cardReaderDailyRebootTime = readCardReaderDailyRebootTime(rbaWrapper);
		}

		// Forcing the reload also writes the date into the old cache, which this new configuration
		// replaces a few lines later.
		localTerminalConfiguration.setEmvKeyDate(loadEmvKeyDate(rbaWrapper, true));
		localTerminalConfiguration.setSupportedLanguages(supportedLanguages, supportedLanguagesCount);
		localTerminalConfiguration.setCardReaderDailyRebootTime(cardReaderDailyRebootTime);
		localTerminalConfiguration.setTimeDiffMillis(diffMillis);
		setTerminalConfiguration(localTerminalConfiguration);

	}

	/**
	 * Returns the offset computed by TimeUtils from the terminal's HHmmss time; a missing or
	 * unparsable time gives 0 instead of an exception.
	 */
	private long readTimeDiffMillis(IngenicoRbaWrapper rbaWrapper) {
		long diffMillis = 0;
		String strTime = IngenicoVariables.getTerminalTime(rbaWrapper);
		try {
			diffMillis = TimeUtils.getTimeDiffMillis(strTime, "HHmmss");
		} catch (ParseException | NullPointerException e) {
			logger.debug("retrieveTimeDiffMillis :: Failed to parse time difference; default to 0");
		}
		return diffMillis;
	}


	/**
	 * Applies the default reboot time "0400" only on V4 devices whose group 14 index 5 is blank or
	 * unreadable; a stored value is left alone.
	 */
	private void setDailyRebootTimeIfNotSet(IngenicoRbaWrapper rbaWrapper) {
		IngenicoDeviceInformation deviceInformation = IngenicoDeviceHolder.getInstance().getDeviceInformation();
		if (deviceInformation != null && deviceInformation.isV4Device()
				&& !TextUtils.isNotBlank(readConfigurationParameter(rbaWrapper, "14","5"))) {
			try {
				setDailyRebootTime(rbaWrapper, "0400");
			} catch (ParseException e) {
				logger.debug("setDailyRebootTimeIfNotAlreadySet :: Failed to parse time; reboot time not changed");
			}
		}
	}

	/**
	 * Converts the requested HHmm time to device time using the cached offset and writes it to
	 * group 7 index 46 only when it differs from the cached reboot time. With an offset of 3600000
	 * ms, "0400" becomes 05:00 before TimeUtils.normalizeDate, then "0500". The requested time is
	 * always stored in group 14 index 5, and true is returned only when the device time changed.
	 */
	boolean setDailyRebootTime(IngenicoRbaWrapper rbaWrapper, String time) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("HHmm");
		boolean hasChanged = false;
		// get the GMT reboot time
		Date utcRebootTime = df.parse(time);
		// convert rebootTime into device's timezone
		Date userRebootTime = TimeUtils.normalizeDate(new Date(utcRebootTime.getTime() + terminalConfiguration.getTimeDiffMillis() ));
		// The same HHmm format is used for parsing and formatting, so the result compares directly
		// with the cached reboot time string.
		String cardReaderRebootTime = df.format(userRebootTime);

		if (!cardReaderRebootTime.equals(terminalConfiguration.getCardReaderDailyRebootTime())) {
			writeConfigurationParameter(rbaWrapper, "7", "46", cardReaderRebootTime, false);
			hasChanged = true;
		}
		// Goes offline after this write only when the device reboot time was unchanged; when it
		// changed, no trailing offline step is sent.
		writeConfigurationParameter(rbaWrapper, "14", "5", time, !hasChanged);
		return hasChanged;
	}

	/**
	 * Returns null when the read status is not "2".
	 */
	String readCardReaderDailyRebootTime(IngenicoRbaWrapper rbaWrapper) {
		return readConfigurationParameter(rbaWrapper, "7", "46");
	}

	/**
	 * Reads first and writes "1", then goes offline, only when the stored value differs, so a
	 * terminal already set gets no write.
	 */
	void ensureConfigurationFlagSet(IngenicoRbaWrapper rbaWrapper) {
		if (!"1".equals(readConfigurationParameter(rbaWrapper, "13", "23"))) {
			writeConfigurationParameter(rbaWrapper, "13", "23", "1", true);
		}
	}


	/**
	 * Maps "0", "1" and "2" to network choices; null, empty or any other value gives UNSET.
	 */
	private ECLDebitNetworkChoice parseDebitNetworkChoice(String value) {
		if(value != null && !value.isEmpty()) {
			switch (value) {
				case "0":
					return ECLDebitNetworkChoice.NO_PREFERENCE;
				case "1":
					return ECLDebitNetworkChoice.US_COMMON_DEBIT;
				case "2":
					return ECLDebitNetworkChoice.GLOBAL_NETWORK;
				default:
					return ECLDebitNetworkChoice.UNSET;
			}
		}
		else {
			return ECLDebitNetworkChoice.UNSET;
		}
	}

	/**
	 * Falls back to 1 when the read fails or the value is not an integer, so callers always get a
	 * count.
	 */
	private int readSupportedLanguagesCount(IngenicoRbaWrapper rbaWrapper) {
		String value = readConfigurationParameter(rbaWrapper, "7", "3");
		logger.info("Read supported languages count: {}", value);
		if (value != null) {
			try {
				return Integer.valueOf(value);
			} catch(NumberFormatException e) {
				logger.debug("Failed to get a valid value for the number of supported languages: " + value + "; defaulting to 1");
			}
		}

		return 1;
	}

	/**
	 * The stored value is a comma-separated list of language codes; parsing, including of a null
	 * value, is left to ECLLanguageCode.
	 */
	private List<ECLLanguageCode> readSupportedLanguages(IngenicoRbaWrapper rbaWrapper) {
		String languages = readConfigurationParameter(rbaWrapper, "14", "4");
		logger.info("Read supported languages: {}", languages);
		return ECLLanguageCode.getLanguageCodesFromString(languages, ",");
	}

	/**
	 * Writes the count and list to the device as given, then updates the cache from the same
	 * values; a non-numeric count is written to the device unchanged but cached as 1.
	 */
	private void applySupportedLanguages(IngenicoRbaWrapper rbaWrapper, final IngenicoSupportedLanguages supportedLanguages, boolean goOffline) {
		writeConfigurationParameter(rbaWrapper, "7", "3", supportedLanguages.getCount(), goOffline);
		writeConfigurationParameter(rbaWrapper, "14", "4", supportedLanguages.getData(), goOffline);
		List<ECLLanguageCode> languagesList = ECLLanguageCode.getLanguageCodesFromString(supportedLanguages.getData(), ",");
		int countInt = 1;
		try {
			countInt = Integer.valueOf(supportedLanguages.getCount());
		} catch(NumberFormatException e) {
			logger.debug("Failed to set a valid value for the number of supported languages: " + supportedLanguages.getCount() + "; defaulting to 1");
		}
		terminalConfiguration.setSupportedLanguages(languagesList, countInt);
	}

	/**
	 * Returns the live cached object, so changes made through it alter the cache directly.
	 */
	public IngenicoTerminalConfiguration getTerminalConfiguration(){
		return this.terminalConfiguration;
	}

	public IngenicoTerminalConfiguration getServerTerminalConfiguration(){
		return this.serverTerminalConfiguration;
	}

	public int getSupportedLanguagesCount() {
		return this.terminalConfiguration.getSupportedLanguagesCount();
	}

	/**
	 * Starts the device operation and wraps the caller's listener so the PIN key state is cleared
	 * on reset or failure and stored on success before the caller is told, so the caller's
	 * onSuccess already sees isPinSessionKeyLoaded as true.
	 */
	public void loadPinSessionKey(IngenicoRbaWrapper rbaWrapper, IngenicoPinSessionKeyLoadRequest operationParams, PinSessionKeyLoadListener listener) {
		IngenicoOperation operation = new IngenicoOperation(rbaWrapper);
		operation.startPinSessionKeyLoad(operationParams, new PinSessionKeyLoadListener() {
			@Override
			public void onReset() {
				clearPinSessionKey();
				listener.onReset();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				clearPinSessionKey();
				listener.onFailure(error);
			}

			@Override
			public void onSuccess() {
				setPinSessionKey(operationParams.getSessionKey());
				listener.onSuccess();
			}
		});
	}

	/**
	 * Checks the MAC key locally without sending anything to the device. It always resets the
	 * stored key first, then stores a non-blank key and reports success, or reports
	 * InvalidOperationParameters for null params or a blank key.
	 */
	public void loadMacSessionKey(IngenicoRbaWrapper rbaWrapper, IngenicoMacSessionKeyLoadRequest operationParams, MacSessionKeyLoadListener listener) {
		MacSessionKeyLoadListener operationListener = new MacSessionKeyLoadListener() {
			@Override
			public void onReset() {
				clearMacSessionKey();
				listener.onReset();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				clearMacSessionKey();
				listener.onFailure(error);
			}

			@Override
			public void onSuccess() {
				setMacSessionKey(operationParams.getSessionKey());
				listener.onSuccess();
			}
		};

		// reset first
		operationListener.onReset();

		// Success is only reached with non-null params, so operationParams.getSessionKey() in
		// onSuccess is safe to call.
		if (operationParams != null && TextUtils.isNotBlank(operationParams.getSessionKey())) {
			operationListener.onSuccess();
		} else {
			operationListener.onFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
		}
	}

	/**
	 * Loads both MAC and PIN session keys by calling the configured listener
	 * when both operations complete.
	 * <p>
	 * If a failure occurs, only the first error will be returned in the listener
	 * even if both operations fail.
	 *
	 * @param operationParams params of the load operation
	 * @param listener        listener to notify upon completion
	 */
	public void loadSessionKeys(final IngenicoRbaWrapper rbaWrapper, final IngenicoSessionKeysLoadRequest operationParams,
	                            final SessionKeysLoadListener listener) {
		// Forwards step events to the caller and sends the final outcome to the caller and then to
		// each registered internal listener. A failure clears both stored keys before anyone is
		// notified.
		final SessionKeysLoadListener aggregateListener = new SessionKeysLoadListener() {
			@Override
			public void onReset() {
				listener.onReset();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				// always clean up FIRST
				clearSessionKeys();
				listener.onFailure(error);
				// Iterates over a snapshot of the list, so a listener may add or remove listeners
				// while being notified.
				for (SessionKeysLoadListener sessionKeysLoadListener : new ArrayList<>(sessionKeysLoadListeners)) {
					sessionKeysLoadListener.onFailure(error);
				}
			}

			@Override
			public void onSuccess() {
				// notify the original listener first, then all others
				listener.onSuccess();
				for (SessionKeysLoadListener sessionKeysLoadListener : new ArrayList<>(sessionKeysLoadListeners)) {
					sessionKeysLoadListener.onSuccess();
				}
			}

			@Override
			public void onMacSessionKeyReset() {
				listener.onMacSessionKeyReset();
			}

			@Override
			public void onMacSessionKeyLoaded() {
				listener.onMacSessionKeyLoaded();
			}

			@Override
			public void onPinSessionKeyReset() {
				listener.onPinSessionKeyReset();
			}

			@Override
			public void onPinSessionKeyLoaded() {
				listener.onPinSessionKeyLoaded();
			}
		};

		// The MAC key is loaded first; the PIN key load starts only after MAC success, so a MAC
		// failure ends the sequence without touching the device.
		loadMacSessionKey(rbaWrapper, new IngenicoMacSessionKeyLoadRequest(operationParams.getMacSessionKey()), new MacSessionKeyLoadListener() {
			@Override
			public void onReset() {
				aggregateListener.onMacSessionKeyReset();
			}

			@Override
			public void onFailure(IngenicoRbaWrapperError error) {
				aggregateListener.onFailure(error);
			}

			@Override
			public void onSuccess() {
				aggregateListener.onMacSessionKeyLoaded();
				IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest = new IngenicoPinSessionKeyLoadRequest(operationParams.getPinSessionKey());
				loadPinSessionKey(rbaWrapper, pinSessionKeyLoadRequest, new PinSessionKeyLoadListener() {
					@Override
					public void onReset() {
						aggregateListener.onPinSessionKeyReset();
					}

					@Override
					public void onFailure(IngenicoRbaWrapperError error) {
						aggregateListener.onFailure(error);
					}

					@Override
					public void onSuccess() {
						// Overall success is reported only after the PIN key is also loaded, with
						// both keys then stored.
						aggregateListener.onPinSessionKeyLoaded();
						aggregateListener.onSuccess();
					}
				});
			}
		});
	}

	/**
	 * Read under the same lock as the writers so the latest value is seen.
	 */
	public boolean isPinSessionKeyLoaded() {
		synchronized (pinSessionKeyLock) {
			return pinSessionKeyLoaded;
		}
	}

	public boolean isMacSessionKeyLoaded() {
		synchronized (macSessionKeyLock) {
			return macSessionKeyLoaded;
		}
	}

	public String getPinSessionKey() {
		synchronized (pinSessionKeyLock) {
			return pinSessionKey;
		}
	}

	public String getMacSessionKey() {
		synchronized (macSessionKeyLock) {
			return macSessionKey;
		}
	}

	private void clearPinSessionKey() {
		synchronized (pinSessionKeyLock) {
			pinSessionKeyLoaded = false;
			pinSessionKey = null;
		}
	}

	private void clearMacSessionKey() {
		synchronized (macSessionKeyLock) {
			macSessionKeyLoaded = false;
			macSessionKey = null;
		}
	}

	private void setPinSessionKey(String sessionKey) {
		synchronized (pinSessionKeyLock) {
			pinSessionKeyLoaded = true;
			pinSessionKey = sessionKey;
		}
	}

	private void setMacSessionKey(String sessionKey) {
		synchronized (macSessionKeyLock) {
			macSessionKeyLoaded = true;
			macSessionKey = sessionKey;
		}
	}

	/**
	 * Clears PIN then MAC, each under its own lock.
	 */
	public void clearSessionKeys() {
		clearPinSessionKey();
		clearMacSessionKey();
	}



	public String getCardReaderModel() {
		return cardReaderModel;
	}

	public void setCardReaderModel(String cardReaderModel) {
		this.cardReaderModel = cardReaderModel;
	}

	/**
	 * Reads from the cached configuration, so it reflects the last readTerminalConfiguration or
	 * setTerminalConfiguration call.
	 */
	public ECLCountryCode getTerminalCountryCode()
	{
		return terminalConfiguration.getCountryCode();
	}

	public void setIngenicoRbaWrapperUpdateListener(IngenicoRbaWrapperUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Adding the same listener twice has no effect, using the list's equals-based contains.
	 */
	public void addInternalSessionKeysLoadOperationListener(SessionKeysLoadListener sessionKeysLoadListener)
	{
		synchronized (this.sessionKeysLoadListeners)
		{
			if (!this.sessionKeysLoadListeners.contains(sessionKeysLoadListener))
			{
				this.sessionKeysLoadListeners.add(sessionKeysLoadListener);
			}
		}
	}

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeInternalSessionKeysLoadOperationListener(SessionKeysLoadListener sessionKeysLoadListener)
	{
		synchronized (this.sessionKeysLoadListeners)
		{
			this.sessionKeysLoadListeners.remove(sessionKeysLoadListener);
		}
	}

	/**
	 * Compares the stored model to "isc250" ignoring case; an unset model gives false.
	 */
	public boolean isISC250() {
		return (cardReaderModel != null && cardReaderModel.compareToIgnoreCase(ISC250_MODEL) == 0);
	}
}
