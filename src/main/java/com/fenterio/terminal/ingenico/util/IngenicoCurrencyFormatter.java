/*
 * Formats money as currency text for the terminal, with a locale picked from the server-side
 * terminal configuration first and the local configuration second, then replaces CAD and USD
 * markers with a bare dollar sign. formatMoney reads both configurations from a helper fetched
 * once at class load.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import java.util.Locale;

/**
 * Provides methods for formatting currency in Ingenico format.
 */
public final class IngenicoCurrencyFormatter {
	/**
	 * Fetched once during class initialisation and reused by every formatMoney call.
	 */
	private static final IngenicoConfigurationHelper helper = IngenicoConfigurationHolder.getConfigurationHelper();

	public static String formatMoney(final ECLMoney money) {
		return formatCurrency(money,
				resolveLocale(helper.getServerTerminalConfiguration(), helper.getTerminalConfiguration()));
	}

	public static String formatCurrency(final ECLMoney money, final Locale locale) {

		// Each replacement runs over the whole text, so "US$12.50" and "USD 12.50" both end up
		// with "$" in place of the code or symbol.
		return ECLMoneyUtil.formatECLMoneyAsStringCurrency(money, locale)
                .replace("CAD","$")
                .replace("CA$","$")
                .replace("USD","$")
                .replace("US$","$");

	}

	public static Locale resolveLocale(final IngenicoTerminalConfiguration serverTerminalConfiguration,
			final IngenicoTerminalConfiguration terminalConfiguration) {
		ECLLanguageInformation languageInformation = null;
		ECLCountryCode countryCode = null;
		if (serverTerminalConfiguration != null) {
			countryCode = serverTerminalConfiguration.getCountryCode();
			if (countryCode != null && countryCode != ECLCountryCode.UNSET) {
				languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCode);
			}
		}

		// Reached when the server configuration gave no language, as when it is null or its
		// country is null or UNSET; the local country, or UNSET when that configuration is null,
		// then decides the fallback language.
		if (languageInformation == null) {
			countryCode = ECLCountryCode.UNSET;

			if (terminalConfiguration != null) {
				countryCode = terminalConfiguration.getCountryCode();
			}

			languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, countryCode);
		}

		final String language = languageInformation.getLanguageCode().getValue();
		final String country = languageInformation.getCountryCode().name();

		return new Locale(language, country);

	}
}
