/*
 * Base for form-encoded requests that carry merchant credentials, vendor details and client
 * platform fields, all copied from a session at construction, with a fixed 50-second timeout. The
 * request body comes from a formatter that is built on first use from this object and a currency
 * factor, unless one was set earlier through setRequestFormatter. Subclasses use readText,
 * setFieldInResponseIfExists and ensureMaxLength while parsing replies and preparing field values.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class BaseRequest extends TransportRequest {
  private static final int TIMEOUT_SECONDS = 50;
  private static final String VMM_APP_ID = "VMM";
  private static final String SDK_SOURCE_NAME = "COMMERCE_SDK";

  public ECCSensitiveData ssl_merchant_id;
  public ECCSensitiveData ssl_user_id;
  public ECCSensitiveData ssl_pin;

  protected SslRequest formatter;
  protected ECLCurrencyCode currencyCode;

  public ECCSensitiveData ssl_vendor_app_name;
  public ECCSensitiveData ssl_vendor_app_version;
  public ECCSensitiveData ssl_vendor_id;

  public String ssl_client_api_platform;
  public String ssl_client_api_platform_version;
  public String ssl_client_api_source;
  public String ssl_client_api_source_version;
  public String ssl_app_id;
  public String ssl_mobile_id;
  public String ssl_vm_mobile_source;
  public String ssl_merchant_txn_id;
  protected ECLTerminalConfiguration terminalConfiguration;

  public BaseRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ECLCurrencyCode currencyCode) {
    super(TIMEOUT_SECONDS, "application/x-www-form-urlencoded");
    this.currencyCode = currencyCode;
    this.terminalConfiguration = terminalConfiguration;

    this.ssl_merchant_id = session.getMerchantId();
    this.ssl_user_id = session.getUserId();
    this.ssl_pin = session.getPin();

    this.ssl_vendor_app_name = session.getVendorAppName();
    this.ssl_vendor_app_version = session.getVendorAppVersion();
    this.ssl_vendor_id = session.getVendorId();

    ssl_client_api_platform = session.getPlatform().name();
    ssl_client_api_platform_version = session.getPlatformVersion();
    // Source name and app id are fixed constants; every other client field comes from the session.
    ssl_client_api_source = SDK_SOURCE_NAME;
    ssl_client_api_source_version = CommerceVersion.getCommerceVersion();
    ssl_app_id = VMM_APP_ID;
    ssl_mobile_id = session.getMobileId();
    ssl_vm_mobile_source = session.getPlatformId();
  }

  /**
   * The body is whatever the current formatter serializes, so a formatter set before this call
   * replaces the default XML one.
   */
  @Override
  public byte[] getContent() {
    SslRequest fmt = getRequestFormatter();
    return fmt.serialize();
  }

  protected SslRequest getRequestFormatter() {
    // The formatter is cached after the first call, and the currency factor is captured at that
    // moment, so changing currencyCode afterwards does not affect a formatter that has already
    // been built.
    if (formatter == null) {
      long currencyFactor = getCurrencyFactor();
      formatter = new XmlSslRequest(this, currencyFactor);
    }
    return formatter;
  }

  public void setRequestFormatter(SslRequest formatter) {
    this.formatter = formatter;
  }

  /**
   * Returns the number of minor units in one major unit: 10 raised to the fraction digits. Two
   * digits give 100 and zero digits give 1; with no currency code the factor is 0.
   */
  protected long getCurrencyFactor() {
    if (currencyCode == null) {
      return 0;
    } else {
      int digits = currencyCode.getFractionDigits();
      return (long) Math.pow(10.0D, digits);
    }
  }

  ECLCurrencyCode getCurrencyCode() {
    return currencyCode;
  }

  ECLTerminalConfiguration getTerminalConfiguration() {
    return terminalConfiguration;
  }

  /**
   * Reads one event. If it is text, the text is returned and the parser moves on to the next start
   * or end tag. Otherwise "" is returned and the parser stays on that event, for example a child's
   * start tag or the end tag of an empty element.
   */
  protected String readText(XmlPullParser parser)
          throws IOException, XmlPullParserException {
    String result = "";
    if (parser.next() == XmlPullParser.TEXT) {
      result = parser.getText();
      parser.nextTag();
    }
    return result;
  }

  protected void setFieldInResponseIfExists(TransactionResponse response, String name, String value) {
    response.setValueForProperty(name, value);
  }

  /**
   * Keeps the first maxLength characters and passes null through unchanged; "ABCDEFG" with 4 gives
   * "ABCD".
   */
  protected String ensureMaxLength(String value, int maxLength) {
    if ((value != null) && (value.length() > maxLength)) {
      return value.substring(0, maxLength);
    }
    return value;
  }
}
