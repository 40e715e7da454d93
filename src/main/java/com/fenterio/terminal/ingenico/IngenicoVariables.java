package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.operation.RbaCallExecutor;
import com.fenterio.terminal.ingenico.util.TextUtils;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides static methods for getting / setting card reader firmware variables.
 */
public final class IngenicoVariables {
    /**
     * Language IDs used by the reader variables; only these three are mapped, in both directions.
     */
    private static final Logger LOG = LoggerFactory.getLogger(IngenicoVariables.class);
    private static final String LANGUAGE_ENGLISH_CODE = "1";
    private static final String LANGUAGE_SPANISH_CODE = "2";
    private static final String LANGUAGE_FRENCH_CODE = "3";

    /** A list of the known firmware variables supported by the card reader. */
    private enum IngenicoVariable {
        USER_RUNTIME_25("25"),
        /** The system time of the terminal. */
        TERMINAL_TIME("201"),

        /** The service code of the magnetic stripe on the card presented. */
        SERVICE_CODE_ON_DEMAND("394"),
        /** The encryption type code of the magnetic stripe. */
        ENCRYPTION_TYPE_CODE_ON_DEMAND("395"),
        /** The PAN read on demand. */
        PAN_ON_DEMAND("398"),
        /** The account name read on demand. */
        ACCOUNT_NAME_ON_DEMAND("399"),
        /** The expiration date read on demand. */
        EXPIRATION_DATE_ON_DEMAND("400"),
        /** The PAN read from the card. */
        PAN("401"),
        /** The account name read from the card. */
        ACCOUNT_NAME("402"),
        /** The expiration date read from the card. */
        EXPIRATION_DATE("403"),
        /** The payment card type. */
        PAYMENT_TYPE("404"),
        /** Track one data of the card. */
        TRACK1_DATA("406"),
        /** Track two data of the card. */
        TRACK2_DATA("407"),

        /**
         * The default language of the card reader for runtime messages.
         * <p/><b>ID</b>: "409".
         */
        DEFAULT_LANGUAGE("409"),
        /** The current runtime language of the card reader.
         * <p/><b>ID</b>: "410".
         * Available Values: <p/><b>1:     ENGLISH</b>, <p/><b>2:     SPANISH</b>, <p/><b>3:     FRENCH</b>
         */
        CURRENT_LANGUAGE("410"),

        /** Service code of the magnetic stripe on the card for all interfaces. */
        SERVICE_CODE("413"),
        /** The encryption type of the magnetic stripe. */
        ENCRYPTION_TYPE_CODE("414"),

        AUTOMATIC_REBOOT_COUNTER("500");

        /** The variable ID that is used to identify this variable. */
        private final String variableId;

        /**
         * @param variableId The variable ID that is used to identify this variable.
         */
        IngenicoVariable(final String variableId) {
            // The ID is sent as a string parameter, e.g. "410" for the current language.
            this.variableId = variableId;
        }

        /**
         * @return provides the variable ID that is used to identify this variable.
         */
        public String getVariableId() {
            return variableId;
        }
    }

    /**
     * Get On Demand service code
     * @param reader the reader instance with RBA SDK integration
     * @return the variable value
     */
    public static String getServiceCodeOnDemand(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.SERVICE_CODE_ON_DEMAND);
    }

    /**
     * Get On Demand encryption type code
     * @param reader the reader instance with RBA SDK integration
     * @return the variable value
     */
    public static String getEncryptionTypeCodeOnDemand(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.ENCRYPTION_TYPE_CODE_ON_DEMAND);
    }

    /**
     * Get On Demand PAN
     * @param reader the reader instance with RBA SDK integration
     * @return the variable value
     */
    public static String getPanOnDemand(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.PAN_ON_DEMAND);
    }

    /**
     * Get On Demand account name
     * @param reader the reader instance with RBA SDK integration
     * @return the variable value
     */
    public static String getAccountNameOnDemand(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.ACCOUNT_NAME_ON_DEMAND);
    }

    /**
     * Get On Demand expiration date
     * @param reader the reader instance with RBA SDK integration
     * @return the variable value
     */
    public static String getExpirationDateOnDemand(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.EXPIRATION_DATE_ON_DEMAND);
    }

    /**
     * Gets the current value of the {@code PAN} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable value
     */
    public static String getPan(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.PAN);
    }

    /**
     * Gets the current value of the {@code ACCOUNT_NAME} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getAccountName(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.ACCOUNT_NAME);
    }

    /**
     * Gets the current value of the {@code EXPIRATION_DATE} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getExpirationDate(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.EXPIRATION_DATE);
    }

    /**
     * Gets the current value of the {@code PAYMENT_TYPE} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getPaymentType(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.PAYMENT_TYPE);
    }

    /**
     * Gets the current value of the {@code TRACK1_DATA} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getTrack1Data(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.TRACK1_DATA);
    }

    /**
     * Gets the current value of the {@code TRACK2_DATA} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getTrack2Data(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.TRACK2_DATA);
    }

    /**
     * Gets the current value of the {@code DEFAULT_LANGUAGE} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getDefaultLanguage(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.DEFAULT_LANGUAGE);
    }

    /**
     * Gets the current value of the {@code CURRENT_LANGUAGE} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getCurrentLanguage(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.CURRENT_LANGUAGE);
    }

    /**
     * Gets the current value of the {@code SERVICE_CODE} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getServiceCode(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.SERVICE_CODE);
    }

    /**
     * Gets the current value of the {@code ENCRYPTION_TYPE_CODE} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getEncryptionTypeCode(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.ENCRYPTION_TYPE_CODE);
    }

    /**
     * Gets the current value of the {@code TERMINAL_TIME} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getTerminalTime(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.TERMINAL_TIME);
    }

    /**
     * Gets the current value of the {@code AUTOMATIC_REBOOT_COUNTER} variable.
     * @param reader the reader instance with RBA SDK integration
     * @return the variable's value
     */
    public static String getAutomaticRebootCounter(final IngenicoRbaWrapper reader) {
        return getVariable(reader, IngenicoVariable.AUTOMATIC_REBOOT_COUNTER);
    }

    /**
     * Gets the value of the specified variable.
     * @param reader the reader instance with RBA SDK integration
     * @param variable The variable to get data from.
     */
    private static String getVariable(final IngenicoRbaWrapper reader, final IngenicoVariable variable) {
        // Returns null on any failure: a failed RBA call, an unrecognised status string, or a
        // status other than SUCCESS. Callers cannot tell these from a value that is really
        // missing.
        String result = null;
        ArrayList<ParamData> parameters = new ArrayList<>();

        parameters.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, variable.getVariableId(), 0));

        final ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(reader, MESSAGE_ID.M29_GET_VARIABLE, parameters, null);

        if (ERROR_ID.RESULT_SUCCESS == errorId) {
            // The response parameters are only read after the call succeeded.
            String responseStatusStr = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_STATUS);
            IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus.getStatusById(responseStatusStr);

            if (responseStatus != null) {
                if (IngenicoVariableResponseStatus.SUCCESS == responseStatus) {
                    String id = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_ID);
                    result = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
                    LOG.debug("[INGENICO] getVariable: id={} name={}", id, variable.name());
                } else {
                    result = null;
                    LOG.error("[INGENICO] getVariable command failed: name={} responseStatus={}", variable.name(), responseStatus.name());
                }
            } else {
                result = null;
                LOG.error("[INGENICO] getVariable command failed unexpected status: name={} rawResponseStatus={}", variable.name(), responseStatusStr);
            }
        } else {
            result = null;
            LOG.error("[INGENICO] getVariable command failed: name={} errorId={}", variable.name(), errorId.name());
        }

        return result;
    }

    /**
     * Sets the value of the given variable on the card reader.
     * @param reader the reader instance with RBA SDK integration
     * @param variable the variable to set
     * @param data the value to set
     */
    private static void setVariable(final IngenicoRbaWrapper reader, final IngenicoVariable variable, final String data) {
        // Has no return value; every failure is only logged, so callers that need to confirm the
        // write must read the variable back.
        ArrayList<ParamData> parameters = new ArrayList<>();

        parameters.add(new ParamData(PARAMETER_ID.P28_REQ_RESPONSE_TYPE, "1", 0));
        parameters.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_ID, variable.getVariableId(), 0));
        parameters.add(new ParamData(PARAMETER_ID.P28_REQ_VARIABLE_DATA, data, 0));

        final ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(reader, MESSAGE_ID.M28_SET_VARIABLE, parameters, null);

        if (ERROR_ID.RESULT_SUCCESS == errorId) {
            String responseStatusStr = RbaOperation.getStringParam(PARAMETER_ID.P28_RES_STATUS);
            IngenicoVariableResponseStatus responseStatus = IngenicoVariableResponseStatus.getStatusById(responseStatusStr);

            if (responseStatus != null) {
                if (IngenicoVariableResponseStatus.SUCCESS == responseStatus) {
                    LOG.debug("[INGENICO] setVariable: name={} data={} responseStatus={}", variable.name(), data, responseStatus.name());
                } else {
                    LOG.debug("[INGENICO] setVariable command failed: name={} data={} responseStatus={}", variable.name(), data, responseStatus.name());
                }
            } else {
                LOG.error("[INGENICO] setVariable command failed unexpected status: name={} data={} rawResponseStatus={}", variable.name(), data, responseStatusStr);
            }
        } else {
            LOG.error("[INGENICO] setVariable command failed: name={} data={} errorId={}", variable.name(), data, errorId.name());
        }
    }

    /**
     * Sets the card reader current language.
     * If the language to set is unknown or not specified in the passed languageCode, the card reader will
     * revert back to it's default language, based on it's configuration.
     * <p>
     * @param reader the reader instance with RBA SDK integration
     * @param languageCode The language to set. If unknown or not specified, the card reader will revert to it's default language (based on it's configuration).
     * @return the language that was actually set.
     */
    public static ECLLanguageCode setCardReaderLanguage(final IngenicoRbaWrapper reader, final ECLLanguageCode languageCode) {
        // UNSET and UNKNOWN never reach the reader as a language ID; the reader default is used
        // instead.
        if (languageCode == ECLLanguageCode.UNSET || languageCode == ECLLanguageCode.UNKNOWN) {
            LOG.debug("Language not specified or unknown: " + languageCode.name() + ". Reverting to card reader default");
            return revertToDefaultLanguage(reader);
        }

        String languageId = toLanguageId(languageCode);

        // The return value is only meaningful on success; on failure, the value returned is
        // whatever language the reader default maps to.
        boolean success = trySetCurrentLanguage(reader, languageId);
        if (!success) {
            // something went wrong -- revert to the card reader default language
            LOG.warn("Failed to set current card reader language to " + languageId + ". Reverting to card reader default");
            return revertToDefaultLanguage(reader);
        }

        return fromLanguageId(languageId);
    }

    /**
     * Makes up to three set-then-read-back rounds. The comparison ignores case, and a null
     * read-back, including a failed read, also counts as success.
     */
    private static boolean trySetCurrentLanguage(final IngenicoRbaWrapper reader, final String language) {
        final int maxAttempts = 3;

        for (int i = 0; i < maxAttempts; i++) {
            // set it
            setVariable(reader, IngenicoVariable.CURRENT_LANGUAGE, language);

            // then check to make sure
            String chk = getCurrentLanguage(reader);
            if (chk == null || (language.compareToIgnoreCase(chk) == 0)) {
                LOG.debug("Card reader current language set to " + language);
                return true;
            }
        }

        return false;
    }

    /**
     * Reverts the current card reader language back to the default (based on card reader configuration).
     * @param reader the reader instance with RBA SDK integration
     * @return the reverted to language.
     */
    public static ECLLanguageCode revertToDefaultLanguage(final IngenicoRbaWrapper reader) {
        // If the default cannot be read, null is written as the current language and UNSET is
        // returned.
        String defaultLanguage = getDefaultLanguage(reader);
        setVariable(reader, IngenicoVariable.CURRENT_LANGUAGE, defaultLanguage);

        return fromLanguageId(defaultLanguage);
    }

    /**
     * Sets the card reader default language to the given language.
     * If the language to set is unknown or not specified in the passed languageCode, the card reader default
     * is set to the fallback language for the given country.
     * <p>
     * @param reader the reader instance with RBA SDK integration
     * @param languageCode The language to set. If unknown or not specified, the fallback language for the country is used.
     * @param countryCode the country used to determine the fallback language.
     * @return the language that was actually set on the card reader.
     */
    public static ECLLanguageCode setDefaultLanguage(final IngenicoRbaWrapper reader, final ECLLanguageCode languageCode, final ECLCountryCode countryCode) {
        // UNSET and UNKNOWN fall back to the country's language rather than the reader's stored
        // default.
        if (languageCode == ECLLanguageCode.UNSET || languageCode == ECLLanguageCode.UNKNOWN) {
            LOG.debug("Language not specified or unknown: " + languageCode.name() + ". Reverting the default to card reader configuration");

            // revert to the fallback language for the country
            return setDefaultLanguageForCountry(reader, countryCode);
        }

        // set the default language
        String languageId = toLanguageId(languageCode);
        setVariable(reader, IngenicoVariable.DEFAULT_LANGUAGE, languageId);

        // read it back and be sure it set properly and stuck, just in case the reader or it's config is bad
        String defaultLanguage = getDefaultLanguage(reader);
        // As with the current language, a null read-back is taken as success.
        if (defaultLanguage == null || (languageId.compareToIgnoreCase(defaultLanguage) == 0)) {
            LOG.trace("Card reader runtime default language set to " + languageCode);
        } else {
            // something went wrong -- revert to the fallback language for the country
            LOG.warn("Failed to set default card reader language to " + languageId +". Reverting to card reader configuration default");
            return setDefaultLanguageForCountry(reader, countryCode);
        }

        return fromLanguageId(languageId);
    }

    /**
     * Sets the default language for the card reader based on the fallback language for the given country,
     * then reverts the current language to it.
     * @return the language that was set as default.
     */
    public static ECLLanguageCode setDefaultLanguageForCountry(final IngenicoRbaWrapper reader, final ECLCountryCode countryCode) {
        // determine the language (based on hierarchy) to use
        ECLLanguageInformation info = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCode);
        // Languages other than French and Spanish become "1" here.
        String languageId = toLanguageId(info.getLanguageCode());

        // set it as the reader default
        setVariable(reader, IngenicoVariable.DEFAULT_LANGUAGE, languageId);

        // and then revert to it.
        revertToDefaultLanguage(reader);

        // return it.
        return fromLanguageId(languageId);
    }
    
    /**
     * Converts from the variable to Ingenico English/Spanish/French language ID  
     * @param languageId the variable's language ID provided by the card reader
     * @return the associated {@link ECLLanguageCode} if known, else ECLLanguageCode.UNSET
     */
    public static ECLLanguageCode fromLanguageId(final String languageId) {
        // Null, blank or unrecognised IDs give UNSET; matching is exact, so "01" or " 1" also give
        // UNSET.
        ECLLanguageCode languageCode = ECLLanguageCode.UNSET;
        if (TextUtils.isNotBlank(languageId)) {
            switch (languageId) {
            case LANGUAGE_ENGLISH_CODE:
                languageCode = ECLLanguageCode.ENGLISH;
                break;
            case LANGUAGE_FRENCH_CODE:
                languageCode = ECLLanguageCode.FRENCH;
                break;
            case LANGUAGE_SPANISH_CODE:
                languageCode = ECLLanguageCode.SPANISH;
                break;
            default:
                break;
            }
        }
        
        return languageCode;
    }
    
    /**
     * Converts from the ECLLanguageCode to the Ingenico English/Spanish/French language ID.
     * Note: Only supports English, French, and Spanish. Will revert to English for other
     * languages.
     * @param languageCode The language code.
     * @return the associated Ingenico language ID 
     */
    public static String toLanguageId(final ECLLanguageCode languageCode) {
        // Any code other than FRENCH or SPANISH, including UNSET and UNKNOWN, maps to "1". A null
        // code throws NullPointerException from the switch.
        String id;
        switch (languageCode) {
        case FRENCH:
            id = LANGUAGE_FRENCH_CODE;
            break;
        case SPANISH:
            id = LANGUAGE_SPANISH_CODE;
            break;
        case ENGLISH:
        default:
            id = LANGUAGE_ENGLISH_CODE;
            break;
        }
        
        return id;
    }
    
    public static ECLLanguageCode getCurrentLanguageCode(final IngenicoRbaWrapper reader) {
        return fromLanguageId(getCurrentLanguage(reader));
    }
    
    public static ECLLanguageCode getDefaultLanguageCode(final IngenicoRbaWrapper reader) {
        return fromLanguageId(getDefaultLanguage(reader));
    }
    
    /**
     * Gets language information for the reader's (current) language. The country code cannot be
     * deterministically derived from the current reader language ID, so it is left unset.
     * Note: Only supports English, French, and Spanish; other or missing IDs give UNSET.
     * @param reader the reader instance with RBA SDK integration
     * @return the language information for the reader's current language ID.
     */
    public static ECLLanguageInformation getCurrentLanguageInformation(final IngenicoRbaWrapper reader) {
        String currentLanguageId = getCurrentLanguage(reader);
        ECLLanguageCode languageCode = fromLanguageId(currentLanguageId);
        
        // The raw reader ID is kept alongside the mapped code, so an unmapped ID is still visible
        // to the caller.
        return new ECLLanguageInformation(languageCode, ECLCountryCode.UNSET, currentLanguageId, null);
    }

    public static void setUserRuntimeTotal(final IngenicoRbaWrapper reader, final String total) {
        // For example, a total of "12.50" is written as "Total: 12.50".
        String stringFormat = String.format("Total: %s", total);
        setVariable(reader, IngenicoVariable.USER_RUNTIME_25, stringFormat);
    }

    public static void clearUserRuntimeVariable(final IngenicoRbaWrapper reader) {
        LOG.debug("clearing user runtime variable");
        // Writes a single space rather than an empty string.
        setVariable(reader, IngenicoVariable.USER_RUNTIME_25, " ");
    }
}
