package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Converge request whose public ssl_ fields hold the outgoing data. The parsed reply is kept in
 * response, which stays null until processResponse runs.
 */
class ConvergeTransactionRequest extends BaseRequest {

	private static final String DEFAULT_TERMINAL_TYPE = "05";
	private static boolean isWindows = false;

	static {
		try {
			// The name is lower-cased so any capitalisation of "windows" matches. If the property
			// is missing, the catch leaves isWindows false, so the terminal type is sent.
			String os = System.getProperty("os.name").toLowerCase();
			if ( os.contains("windows") ) {
				isWindows = true;
			}
		}
		catch ( Exception e ) {
			// no usable 'os.name' property; treated as not running on Windows
		}
	}

	// Request fields. The remaining fields are superclass fields.

	// general transaction data
	private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;
	public  String  ssl_transaction_type;
	public  Long    ssl_amount;
	public  String  ssl_description;
	public  Boolean ssl_show_form;
	public  String  ssl_transaction_language;

	// AVS data taken from the tender
	public String ssl_first_name;
	public String ssl_last_name;
	public String ssl_avs_address;
	public String ssl_city;
	public String ssl_state;
	public String ssl_avs_zip;
	public String ssl_country;
	public String ssl_email;

	public String ssl_invoice_number;

	public String ssl_pos_mode;
	public String ssl_entry_mode;
	public String ssl_terminal_type;

	// Sales tax and tip amounts
	public Long ssl_salestax;
	public String ssl_bin_override;
	protected Long ssl_tip_amount;

	// Partial authorization indicator
	public String ssl_partial_auth_indicator;

	/**
	 * This constructor sets no amount and leaves ssl_show_form null, whereas the amount
	 * constructor sends false.
	 */
	public ConvergeTransactionRequest(ECLTerminalConfiguration configuration, MerchantSession merchant,  ConvergeTransactionType transactionType, ECLCurrencyCode currencyCode, ECLLanguageInformation language) {
		super(configuration, merchant,  currencyCode);

		this.ssl_transaction_type = transactionType.toString();

		// Amounts are null, see the next constructor instead for setting an amount.
		this.ssl_amount = null;

		this.ssl_show_form = null;

		if(language != null) { this.ssl_transaction_language = language.getLanguageCode().getValue(); }

		// The terminal type is only sent when not running on Windows
		if (!isWindows) this.ssl_terminal_type = DEFAULT_TERMINAL_TYPE;
	}

	public ConvergeTransactionRequest(ECLTerminalConfiguration configuration, MerchantSession merchant, ConvergeTransactionType transactionType, ECLMoney tenderedAmount, ECLMoney baseAmount, ECLMoney salesTaxAmount, ECLMoney tipAmount, boolean useDetailedTaxLevel3, ECLLanguageInformation language) {
		// tenderedAmount must be non-null, because its currency code is passed to super.
		super(configuration, merchant, tenderedAmount.getCurrencyCode());

		this.ssl_transaction_type = transactionType.toString();

		// Transaction Amount.
		ECLMoney transactionAmount = CommerceUtils.computeTransactionAmount(transactionType, tenderedAmount, baseAmount, salesTaxAmount, tipAmount, useDetailedTaxLevel3);
		this.ssl_amount = transactionAmount.getAmount();

		// Sales Tax.
		if(salesTaxAmount!=null) {
			this.ssl_salestax    = salesTaxAmount.getAmount();
			// The bin override is sent as "1" only when a sales tax amount is given.
			this.ssl_bin_override = "1";
		}

		// Tip Amount.
		if(tipAmount!=null) { this.ssl_tip_amount = tipAmount.getAmount(); }

		this.ssl_show_form      = false;

		if(language != null) { this.ssl_transaction_language = language.getLanguageCode().getValue(); }

		// The terminal type is only sent when not running on Windows
		if (!isWindows) this.ssl_terminal_type = DEFAULT_TERMINAL_TYPE;
	}

	public ConvergeTransactionRequest(ECLTerminalConfiguration configuration, MerchantSession merchant, ConvergeTransactionType transactionType, ECLMoney transactionAmount, ECLMoney baseAmount, ECLMoney salesTaxAmount, ECLMoney tipAmount, boolean useDetailedTaxLevel3, AbstractTender tender, ECLLanguageInformation language) {
		// AVS fields and the partial authorization indicator are set only for a non-null tender;
		// otherwise they stay null and are not sent.
		this(configuration, merchant, transactionType, transactionAmount, baseAmount, salesTaxAmount, tipAmount, useDetailedTaxLevel3, language);

		if ( tender != null ) {
			setFirstName(tender.getAvsField(ECLAVSField.CARDHOLDER_FIRST_NAME));
			setLastName(tender.getAvsField(ECLAVSField.CARDHOLDER_LAST_NAME));

			this.ssl_avs_address = tender.getAvsField(ECLAVSField.CARDHOLDER_ADDRESS);
			this.ssl_city        = tender.getAvsField(ECLAVSField.CARDHOLDER_CITY);
			this.ssl_state       = tender.getAvsField(ECLAVSField.CARDHOLDER_STATE);
			this.ssl_avs_zip     = tender.getAvsField(ECLAVSField.CARDHOLDER_ZIP);
			this.ssl_country     = tender.getAvsField(ECLAVSField.CARDHOLDER_COUNTRY);
			this.ssl_email       = tender.getAvsField(ECLAVSField.CARDHOLDER_EMAIL);
			// "1" only for a CardTender2 that allows partial approval; every other tender sends
			// "0".
			this.ssl_partial_auth_indicator = isPartialAuthAllowed(tender) ? "1" : "0";
		}
	}

	private boolean isPartialAuthAllowed(AbstractTender tender) {
		if(tender instanceof CardTender2) {
			return ((CardTender2) tender).isPartialApprovalAllowed();
		}
		return false;
	}

	public ConvergeTransactionRequest(ECLTerminalConfiguration configuration, MerchantSession merchant, ConvergeTransactionType transactionType) {
		// Passing null for currency code and language leaves ssl_transaction_language unset.
		this(configuration, merchant, transactionType, null, null);
	}

	protected void setFirstName(String firstName) {
		// First names are passed through ensureMaxLength with a limit of 20; last names use 30.
		this.ssl_first_name = ensureMaxLength(firstName, 20);
	}

	protected void setLastName(String lastName) {
		this.ssl_last_name = ensureMaxLength(lastName, 30);
	}


	// Response and handling.

	protected TransactionResponse response;

	protected TransactionResponse createResponse() {
		return new TransactionResponse();
	}

	@Override
	public void processResponse(InputStream input) throws IOException {
		// Each call replaces any earlier response with a new one.
		response = createResponse();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false); // turn off namespace support
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(input, null);
			parser.nextTag();
			// The root element must be txn, otherwise the parser throws and the caller sees an
			// IOException.
			parser.require(XmlPullParser.START_TAG, null, "txn");
			// Reads the root's children until the root's end tag, skipping text and other
			// non-start events.
			while ( parser.next() != XmlPullParser.END_TAG ) {
				if ( parser.getEventType() != XmlPullParser.START_TAG )
					continue;
				parseElement(parser, input);
			}
		}
		catch ( XmlPullParserException e ) {
			// Parser errors are wrapped so callers handle a single IOException type.
			throw new IOException("xml parser exception", e);
		}

		// A well-formed reply that carries an error code still marks the request failed.
		ECCError errorCode = response.checkForErrorCode();
		if(errorCode != null) {
			failed(errorCode);
		}
	}

	/**
	 * Parse an xml element (and the values contained within), storing those values as appropriate.
	 * parser must currently be on an xml start tag on invocation. Stops on the matching end tag.
	 */
	private void parseElement(XmlPullParser parser, InputStream input) throws XmlPullParserException, IOException {
			String name = parser.getName();
			parser.require(XmlPullParser.START_TAG, null, name);
			parseElementContent(parser, input, name);
			parser.require(XmlPullParser.END_TAG, null, name);

	}

	/**
	 * Parse an xml element's content (and the values contained within), storing those values as appropriate.
	 * parser must be on the element's start tag on invocation. Stops on the matching end tag.
	 */
	private void parseElementContent(XmlPullParser parser, InputStream input, String name) throws XmlPullParserException, IOException {
			String text = readText(parser);
			// If the parser is still on a start tag after readText, the element has children; they
			// are parsed recursively, and the container's own name is never stored.
			if ( parser.getEventType() == XmlPullParser.START_TAG ) {
				while ( parser.getEventType() == XmlPullParser.START_TAG ) {
					parseElement(parser, input);
					parser.nextTag();
				}
			}
			else if ( name != null ) {
				// Only leaf elements are stored, keyed by tag name with their text.
				setFieldInResponseIfExists(response, name, text);
			}
	}

	public TransactionResponse getResponse() {
		return response;
	}

	protected final ECLCardEntryType getCardEntryType() {
		return cardEntryType;
	}

	protected final void setCardEntryType(ECLCardEntryType cardEntryType) {
		// A null value is ignored, so the current entry type (UNSET at first) is kept.
		if (cardEntryType != null) {
			this.cardEntryType = cardEntryType;
		}
	}

}
