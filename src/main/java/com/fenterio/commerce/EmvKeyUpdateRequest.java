/*
 * Requests EMV public keys from the gateway and parses the XML reply into an EmvKeyUpdateResponse.
 * processResponse requires the root element to be txn and walks its children with parseElement and
 * parseElementContent, which recurse into nested elements. While inside an emv_key element, the
 * fields currentKey and currentTag collect the key's child values, and the key is added to the
 * response at its end tag; any other leaf element is stored on the response by name. After
 * parsing, an error code in the response marks the request as failed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class EmvKeyUpdateRequest extends ConvergeTransactionRequest {
  private Logger log = LoggerFactory.getLogger(EmvKeyUpdateRequest.class);
  ECLPublicKeyData currentKey;
  String currentTag;

  public EmvKeyUpdateRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session) {
    super(terminalConfiguration, session, ConvergeTransactionType.EMV_UPDATE_KEYS);
  }

  @Override
  protected TransactionResponse createResponse() {
    return new EmvKeyUpdateResponse();
  }

  @Override
  public void processResponse(InputStream stream)
          throws IOException {
    // An existing response object is reused, so parsed keys are appended to any keys it already
    // holds.
    if (response == null) {
      response = this.createResponse();
    }

    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(false);
      XmlPullParser parser = factory.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

      parser.setInput(stream, null);
      parser.nextTag();

      parser.require(XmlPullParser.START_TAG, null, "txn");
      // The loop ends at the end tag of txn; text and other events between children are skipped.
      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }
        parseElement(parser, stream);
      }
    } catch (XmlPullParserException e) {
      // Parser errors surface as an IOException that keeps the original exception as its cause.
      throw new IOException("xml parser exception", e);
    }
    ECCError errorObject = response.checkForErrorCode();
    if (errorObject != null) {
      this.failed(errorObject);
    }
  }

  private void parseElement(XmlPullParser parser, InputStream stream)
          throws XmlPullParserException, IOException {
    String name = parser.getName();

    // The first emv_key start tag opens a key; while a key is open, each child element's name
    // becomes currentTag.
    if (currentKey != null) {
      currentTag = name;
    } else {
      if (name.equalsIgnoreCase("emv_key")) {
        currentKey = new ECLPublicKeyData();
      }
    }

    parser.require(XmlPullParser.START_TAG, null, name);
    this.parseElementContent(parser, stream, name);
    parser.require(XmlPullParser.END_TAG, null, name);

    // After any element inside a key, currentTag is cleared. On the emv_key end tag the finished
    // key goes to the response and the state resets, so the next emv_key starts a fresh key.
    if (currentKey != null) {
      currentTag = null;

      if (name.equalsIgnoreCase("emv_key")) {
        EmvKeyUpdateResponse emvResponse = (EmvKeyUpdateResponse) this.response;
        emvResponse.addPublicKey(currentKey);
        currentKey = null;
      }
    }
  }

  /**
   * readText leaves the parser on a start tag only when the element has child elements. In that
   * case each child is parsed, and nextTag moves to the next sibling or to this element's end tag,
   * which ends the loop.
   */
  private void parseElementContent(XmlPullParser parser, InputStream stream, String name)
          throws XmlPullParserException, IOException {
    String value = readText(parser);

    if (parser.getEventType() == XmlPullParser.START_TAG) {
      while (parser.getEventType() == XmlPullParser.START_TAG) {
        parseElement(parser, stream);
        parser.nextTag();
      }
    } else {
      if (name != null) {
        // Inside a key, a leaf value goes to the key setter that matches its tag,
        // case-insensitively, and unknown tags are dropped. Outside a key, the value is stored on
        // the response under the element name, as with ssl_emv_key_date.
        if (currentKey != null) {
          if (currentTag != null) {
            if (currentTag.equalsIgnoreCase("rid")) {
              currentKey.setRid(value);
            } else if (currentTag.equalsIgnoreCase("public_key_index")) {
              currentKey.setPublicKeyIndex(value);
            } else if (currentTag.equalsIgnoreCase("hash_id")) {
              currentKey.setHashId(value);
            } else if (currentTag.equalsIgnoreCase("signature_id")) {
              currentKey.setSignatureId(value);
            } else if (currentTag.equalsIgnoreCase("public_key")) {
              currentKey.setPublicKey(value);
            } else if (currentTag.equalsIgnoreCase("public_key_length")) {
              currentKey.setPublicKeyLength(value);
            } else if (currentTag.equalsIgnoreCase("exponent")) {
              currentKey.setExponent(value);
            } else if (currentTag.equalsIgnoreCase("checksum")) {
              currentKey.setChecksum(value);
            }
          }
        } else {
          this.setFieldInResponseIfExists(response, name, value);
        }
      }
    }
  }
}
