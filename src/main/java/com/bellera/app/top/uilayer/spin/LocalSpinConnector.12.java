package com.bellera.app.top.uilayer.spin;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds error, not-found and command replies for SPIN requests. They are encrypted JSON when
 * isJsonReq is set and XML otherwise. All state is static and shared by every instance.
 */
public class LocalSpinConnector {

	static HttpExchange httpExchangeRes;
	public static JSONObject spinBuffer;
	/**
	 * Gates the error and not-found replies; the command reply is sent without checking it.
	 */
	public static boolean isProcessStarted;
	static boolean isJsonReq;

	private void processErrorResponse(
			Activity activity, HttpExchange httpExchangeRes, String displayErrorMsg, String respErrorMsg)
			throws ParserConfigurationException, JSONException {
		Utils.logPrint('I', "displayErrorMsg:::" + displayErrorMsg
				+ " :respErrorMsg: " + respErrorMsg);
		try {
			String responseText;
			if (isJsonReq) {

				JSONObject xmpJson = new JSONObject();
				JSONObject responseJson = new JSONObject();

				// getString throws JSONException for a missing key, and only regId and TPN are
				// checked with has(). A non-null spinBuffer must therefore carry refId,
				// paymentType and transType. Otherwise the exception leaves this method, since the
				// catch below covers only IOException and TransformerException.
				responseJson.put(SpinConstants.refId, (spinBuffer != null ? spinBuffer.getString(SpinConstants.refId)
						: ""));
				responseJson.put(SpinConstants.regId,
						(spinBuffer != null && spinBuffer.has(SpinConstants.regId) ? spinBuffer
								.getString(SpinConstants.regId) : ""));
				responseJson.put(SpinConstants.TPN, (spinBuffer != null && spinBuffer.has(SpinConstants.TPN) ? spinBuffer
						.getString(SpinConstants.TPN) : ""));
				responseJson.put(SpinConstants.paymentType, (spinBuffer != null ? spinBuffer
						.getString(SpinConstants.paymentType) : ""));
				responseJson.put(SpinConstants.transNum, BaseActivity.getInvoiceNumber());
				responseJson.put("ResultCode", "1");
				if(Utils.checkStringValue(displayErrorMsg)) {
					responseJson.put("Message", displayErrorMsg);
					responseJson.put("RespMsg", respErrorMsg);
					// ExtData is left out when the shown message is the service-busy text.
					if(!displayErrorMsg.equalsIgnoreCase(activity.getString(R.string.servicebusy))){
					responseJson.put("ExtData", getStringData(activity, respErrorMsg));
					}
				} else {
					// With no display message, a generic decline is sent and RespMsg is left out.
					responseJson.put("Message", "Transaction declined");
				}
				responseJson.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
				responseJson.put(SpinConstants.transType, (spinBuffer != null ? spinBuffer
						.getString(SpinConstants.transType) : ""));
				// && binds tighter than ||, so Voided is "true" whenever the void status is set,
				// or when the response code is "00" and the transaction code is 2.
				if (Utils.checkStringValue(BaseActivity.getRSPCode())
						&& (BaseActivity.getRSPCode()).equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2
						|| BaseActivity.getVoidStatus()) {
					responseJson.put("Voided", "true");
				} else {
					responseJson.put("Voided", "false");
				}


				CommonAppPreference commPreference = new CommonAppPreference(activity);
				String pairType = commPreference.getString(
						"pairingType", "");
				Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairType);

				responseJson.put("pairType", pairType);
				xmpJson.put("xmp", responseJson);
				responseText = xmpJson.toString();
				Utils.logPrint('I', "responseText::::" + responseText);
				String serverPubKey = commPreference
						.getString("serverPubKey", "");
				// The JSON reply is encrypted with the stored server key and pairing type. The XML
				// replies are sent as plain text.
				responseText = CryptClass.encryptByPlainMasterKey(responseText, serverPubKey, pairType);
			} else {
				// "Invalid range" gets a short reply holding only Message and, when present, TPN.
				// It has no ResultCode, Voided or ExtData.
				if (Utils.checkStringValue(respErrorMsg) && respErrorMsg.equalsIgnoreCase("Invalid range")) {
					DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
					dbfac.setNamespaceAware(false);
					Document doc = dbfac.newDocumentBuilder().newDocument();

					Element xmpElem = doc.createElement("xmp");
					doc.appendChild(xmpElem);
					Element resp = doc.createElement("response");
					xmpElem.appendChild(resp);

					Element errorMsg = doc.createElement("Message");
					errorMsg.appendChild(doc.createTextNode(respErrorMsg));
					resp.appendChild(errorMsg);

					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN))) {
						Element tpn = doc.createElement("TPN");
						tpn.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer
								.getString(SpinConstants.TPN) : ""));
						resp.appendChild(tpn);
					}
					responseText = convertDocumentToString(doc);
				} else {
					DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
					dbfac.setNamespaceAware(false);
					Document doc = dbfac.newDocumentBuilder().newDocument();
					Element xmpElem = doc.createElement("xmp");
					doc.appendChild(xmpElem);
					Element resp = doc.createElement("response");
					xmpElem.appendChild(resp);

					if (Utils.checkStringValue(respErrorMsg)) {
						if(respErrorMsg.equalsIgnoreCase("Unknown reference Id")) {
							Element errorMsg = doc.createElement("Message");
							// Response codes "00" and "85" report "Approved" here and in the other
							// branches that test them. For any other code, the message depends on
							// respErrorMsg.
							if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
								errorMsg.appendChild(doc.createTextNode("Approved"));
							} else {
								errorMsg.appendChild(doc.createTextNode("Not Found"));
							}
							resp.appendChild(errorMsg);
						}
						else if(respErrorMsg.equalsIgnoreCase("Invalid reference Id")) {
							Element errorMsg = doc.createElement("Message");
							if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
								errorMsg.appendChild(doc.createTextNode("Approved"));
							} else {
								errorMsg.appendChild(doc.createTextNode("Canceled"));
							}
							resp.appendChild(errorMsg);
						} else if(respErrorMsg.equalsIgnoreCase("Service Busy")) {
							Element errorMsg = doc.createElement("Message");
							errorMsg.appendChild(doc.createTextNode("Canceled"));
							resp.appendChild(errorMsg);
						} else if(respErrorMsg.equalsIgnoreCase("Transaction data not found")) {
							Element errorMsg = doc.createElement("Message");
							errorMsg.appendChild(doc.createTextNode("Not found"));
							resp.appendChild(errorMsg);
						} else {
							Element errorMsg = doc.createElement("Message");
							if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
								errorMsg.appendChild(doc.createTextNode("Approved"));
							} else {
								errorMsg.appendChild(doc.createTextNode("Canceled"));
							}
							resp.appendChild(errorMsg);
						}
					} else {
						Element errorMsg = doc.createElement("Message");
						if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
							errorMsg.appendChild(doc.createTextNode("Approved"));
						} else {
							errorMsg.appendChild(doc.createTextNode("Canceled"));
						}
						resp.appendChild(errorMsg);
					}

					// These reads also throw for a missing key. On this path a non-null spinBuffer
					// must hold refId, regId, TPN and transNum, even when their values are empty
					// and the elements are left out.
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.refId))) {
						Element refId = doc.createElement("RefId");
						refId.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(SpinConstants.refId) : ""));
						resp.appendChild(refId);
					}
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.regId))) {
						Element regId = doc.createElement("RegisterId");
						regId.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(SpinConstants.regId) : ""));
						resp.appendChild(regId);
					}

					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN))) {
						Element tpn = doc.createElement("TPN");
						tpn.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(SpinConstants.TPN) : ""));
						resp.appendChild(tpn);
					}
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum))) {
						Element transNum = doc.createElement("TransNum");
						transNum.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
						resp.appendChild(transNum);
					}
					Element resultCode = doc.createElement("ResultCode");
					resultCode.appendChild(doc.createTextNode("1"));
					resp.appendChild(resultCode);

					Element respMsg = doc.createElement("RespMSG");
					respMsg.appendChild(doc.createTextNode(Utils.percentEncoding(respErrorMsg)));
					resp.appendChild(respMsg);
					
					String paymentTypeText = "";
					if (spinBuffer != null  && spinBuffer.has("PaymentType")) {
						// "userChoice" is replaced by the name of the current transaction type.
						if (spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice")) {
							paymentTypeText = Utils
									.getTxnNameFromTxnTypeCode(BaseActivity
											.getTransactionType());
						} else {
							paymentTypeText = spinBuffer
									.getString("PaymentType");
						}
					}
					// Transaction type 4 always reports "Cash" when any payment type is known.
					if (BaseActivity.getTransactionType() == 4
							&& Utils.checkStringValue(paymentTypeText)
							&& !paymentTypeText.equalsIgnoreCase("Cash")) {
						paymentTypeText = "Cash";
					}

					if (Utils.checkStringValue(paymentTypeText)) {
						Element paymentType = doc.createElement("PaymentType");
						paymentType
								.appendChild(doc.createTextNode(spinBuffer == null ? "" : paymentTypeText));
						resp.appendChild(paymentType);
					}
					Element voided = doc.createElement("Voided");

					if (Utils.checkStringValue(BaseActivity.getRSPCode())
							&& (BaseActivity.getRSPCode()).equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2
							|| BaseActivity.getVoidStatus()) {
						voided.appendChild(doc.createTextNode("true"));
					} else {
						voided.appendChild(doc.createTextNode("false"));
					}
					resp.appendChild(voided);
					Element transType = doc.createElement("TransType");
					// Without a spinBuffer, the invoice number is sent as TransType.
					transType.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(
							SpinConstants.transType) : BaseActivity.getInvoiceNumber()));
					resp.appendChild(transType);
					Element mSN = doc.createElement("SN");
					mSN.appendChild(doc.createTextNode(Utils.getSerialNumber()));
					resp.appendChild(mSN);
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.getReceipt))) {
						// Customer and Merchant each give one receipt. Both puts the merchant
						// receipt first, then the customer one. Other values add no Receipt
						// element.
						switch (spinBuffer.getString(SpinConstants.getReceipt)) {
							case "Customer":
								Element receipt = doc.createElement("Receipt");
								receipt.appendChild(doc.createTextNode(getReceipt(false)));
								resp.appendChild(receipt);
								break;

							case "Merchant":
								Element receipt1 = doc.createElement("Receipt");
								receipt1.appendChild(doc.createTextNode(getReceipt(true)));
								resp.appendChild(receipt1);
								break;

							case "Both":
								Element receipt2 = doc.createElement("Receipt");
								receipt2.appendChild(doc.createTextNode(getReceipt(true) + getReceipt(false)));
								resp.appendChild(receipt2);
								break;
						}
					}

					// Unlike the JSON error reply, ExtData is always included here.
					Element extData = doc.createElement("ExtData");
					extData.appendChild(doc.createTextNode(getStringData(activity, respErrorMsg).toString()));
					resp.appendChild(extData);
					responseText = convertDocumentToString(doc);
				}
			}

			Utils.logPrint('I', "responseText::::" + responseText);
			if (responseText != null) {
				// Drops the XML declaration and everything before it. A body of "<?xml
				// version="1.0" encoding="UTF-8"?><xmp>…" goes out as "<xmp>…". Text without the
				// declaration passes unchanged.
				if (responseText.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
					responseText = responseText
							.substring(responseText.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
									+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
				}
				Utils.logPrint('I', "responseText:removed header::"
						+ responseText);
				Utils.logPrint('I', "isProcessStarted::::"
						+ isProcessStarted);
				// A reply goes out only when a spin type is set, a process is running and the text
				// is non-empty. Type "1" answers the exchange and ends the process. Type "2" goes
				// to the socket and leaves isProcessStarted as it is. Any other type sends
				// nothing.
				if(Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted && Utils.checkStringValue(responseText)) {
					if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
						httpExchangeRes.sendResponseHeaders(200, responseText.length());
						httpExchangeRes.getResponseBody().write(responseText.getBytes());
						isProcessStarted = false;
					} else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
						sendSocketResp(activity, responseText);
					}
				}
			} else {
				// A null reply ends the process without answering.
				isProcessStarted = false;
			}
		} catch (IOException
				 | TransformerException e) {
			Utils.logPrint('E',
					Utils.stackTraceToString(e));
		}
	}

	/**
	 * Sends a "Not found" reply carrying the request's RefId. Any exception, including a missing
	 * refId key, is logged and not rethrown.
	 */
	private void processNotFoundResp(
			Activity activity, HttpExchange httpExchangeRes1) {
		try {

			String responseText;
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			dbfac.setNamespaceAware(false);
			Document doc = dbfac.newDocumentBuilder().newDocument();

			Element xmpElem = doc.createElement("xmp");
			doc.appendChild(xmpElem);
			Element resp = doc.createElement("response");
			xmpElem.appendChild(resp);

			Element refId = doc.createElement("RefId");
			refId.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer
					.getString(SpinConstants.refId) : ""));
			resp.appendChild(refId);
			Element errorMsg = doc.createElement("Message");
			errorMsg.appendChild(doc.createTextNode("Not found"));
			resp.appendChild(errorMsg);

			responseText = convertDocumentToString(doc);
			Utils.logPrint('I', "responseText::::" + responseText);
			if (responseText != null) {
				if (responseText.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
					responseText = responseText
							.substring(responseText.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
									+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
				}
				Utils.logPrint('I', "responseText:removed header::"
						+ responseText);
				Utils.logPrint('I', "isProcessStarted::::"
						+ isProcessStarted);
				if(Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted && Utils.checkStringValue(responseText)) {
					if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
						// the stored exchange is answered, not the passed one
						httpExchangeRes.sendResponseHeaders(200, responseText.length());
						httpExchangeRes.getResponseBody().write(responseText.getBytes());
						httpExchangeRes = null;
						isProcessStarted = false;
					} else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
						sendSocketResp(activity, responseText);
					}
				}
			} else {
				isProcessStarted = false;
			}
		} catch (Exception e) {
			Utils.logPrint('E',
					Utils.stackTraceToString(e));
		}
	}

	/**
	 * Unlike the other replies, this one is sent whether or not a process is running, and it never
	 * changes isProcessStarted.
	 */
	private void processCommandResponse(
			Activity mActivity, HttpExchange httpExchangeRes,
			String command)
			throws ParserConfigurationException, JSONException {
		try {
			String responseText;
			if (isJsonReq) {
				JSONObject xmpJson = new JSONObject();
				JSONObject responseJson = new JSONObject();

				// The JSON command reply carries the current display message and the command
				// argument.
				responseJson.put("Message", BaseActivity.getDisplayMsg());
				responseJson.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
				responseJson.put("Command", command);
				

				CommonAppPreference commPreference = new CommonAppPreference(mActivity);
				String pairType = commPreference.getString(
						"pairingType", "");
				Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairType);

				responseJson.put("pairType", pairType);
				xmpJson.put("xmp", responseJson);
				responseText = xmpJson.toString();
				Utils.logPrint('I', "responseText::::" + responseText);
				String serverPubKey = commPreference
						.getString("serverPubKey", "");
				responseText = CryptClass.encryptByPlainMasterKey(responseText, serverPubKey, pairType);
			} else {
				DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
				dbfac.setNamespaceAware(false);
				Document doc = dbfac.newDocumentBuilder().newDocument();

				Element xmpElem = doc.createElement("xmp");
				doc.appendChild(xmpElem);

				Element resp = doc.createElement("response");
				xmpElem.appendChild(resp);

				Element commandElt = doc.createElement("Command");
				commandElt.appendChild(doc
						.createTextNode("Command"));
				resp.appendChild(commandElt);

				Element resultCode = doc.createElement("ResultCode");
				resultCode.appendChild(doc.createTextNode("1"));
				resp.appendChild(resultCode);

				responseText = convertDocumentToString(doc);
			}
			Utils.logPrint('I', "commandresponseText::::" + responseText);
			// The display message is cleared before sending, so it is reset even if writing the
			// reply fails.
			BaseActivity.setDisplayMsg("");
			if (Utils.checkStringValue(BaseActivity.getSpinType()) && Utils.checkStringValue(responseText)) {
				if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
					httpExchangeRes.sendResponseHeaders(200, responseText.length());
					httpExchangeRes.getResponseBody().write(responseText.getBytes());
				} else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
					sendSocketResp(mActivity, responseText);
				}
			}
		} catch (IOException
				 | TransformerException e) {
			Utils.logPrint('E',
					Utils.stackTraceToString(e));
		}
	}

}
