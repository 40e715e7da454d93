package com.fenterio.commerce;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

class XmlSslRequest extends SslRequest {
	private static final String XML_PREFIX = "xmldata=<txn>";
	private static final String XML_SUFFIX = "</txn>";
	private static final String OPEN_TAG_START = "<";
	private static final String TAG_END = ">";
	private static final String CLOSE_TAG_START = "</";

	public XmlSslRequest(BaseRequest request, long amountDivisor) {
		super(request, amountDivisor);
	}

	@Override
	public byte[] serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(XML_PREFIX);
		int index = 0;
		// Names and values are parallel lists, and the index pairs them.
		for (String name : fieldNames) {
			Object value = fieldValues.get(index++);
			writeField(sb, name, value);
		}
		sb.append(XML_SUFFIX);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	protected void writeField(StringBuilder sb, String name, Object value) {
		writeOpenTag(sb, name);
		writeValue(sb, value);
		writeCloseTag(sb, name);
	}

	protected void writeOpenTag(StringBuilder sb, String name) {
		sb.append(OPEN_TAG_START);
		sb.append(name);
		sb.append(TAG_END);
	}

	protected void writeCloseTag(StringBuilder sb, String name) {
		sb.append(CLOSE_TAG_START);
		sb.append(name);
		sb.append(TAG_END);
	}

	protected void writeValue(StringBuilder sb, Object value) {
		if (value instanceof Boolean) {
			boolean data = (Boolean) value;
			if (data == true) {
				sb.append("true");
			} else {
				sb.append("false");
			}
		} else if (value instanceof Long) {
			long data = (Long) value;

			// We use a long to represent cents. So when converting to the supplied format we need to divide
			// by the amountDivisor and also add the remainder as cents
			if (amountDivisor != 0) {
				// Amounts are held in minor units. With divisor 100, 1234 gives "12.34"; with
				// divisor 0 it is written as "1234".
				sb.append(String.format("%d.%02d", (long)(data / amountDivisor), (long)(data % amountDivisor)));
			} else {
				sb.append(String.format("%d", (long)(data)));
			}
		} else if (value instanceof ECCSensitiveData) {
			ECCSensitiveData sensitive = (ECCSensitiveData) value;
			String data = sensitive.getData();
			sb.append(escapeXml(data));
		// List of promo codes
		} else if (value instanceof List) {
			writeList(sb, (List<?>) value);

		} else {
			sb.append(escapeXml(value.toString()));
		}
	}


	/**
	 * & is replaced first so the ampersands of later entities are not escaped again. The escaped
	 * text is then URL-encoded: "a&b" becomes "a&amp;b", then "a%26amp%3Bb".
	 */
	private String escapeXml (String input) {
		String data = input.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;").replaceAll(">", "&gt;").replaceAll("<", "&lt;");
		try {
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException exception) {
		}
		return data;
	}

	protected boolean writeList(StringBuilder sb, List<?> list) {
		return false;

	}
}
