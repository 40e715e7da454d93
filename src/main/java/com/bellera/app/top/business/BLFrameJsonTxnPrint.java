/*
 * Builds the JSON documents that a receipt printer layer consumes: a full transaction receipt, a
 * pre-sale receipt and an auto-settlement notice. The builders take little from their arguments
 * and read most values from static getters on BaseActivity, plus Constants flags and a stored
 * preference, so they must run only after that transaction state has been filled in. The main
 * receipt builder takes logo, header and footer arrays from small helpers and gets its amount
 * block from getAmountObj. getAmountObj picks its rows by transaction type and calls addTip,
 * addTax, addTotal and addAmntByApproval, which write fixed keys into one shared amount object, so
 * a later call replaces what an earlier one put under the same key. Many amount rows carry dollar
 * values turned into whole-cent strings by multiplying by 100 and rounding, and both receipt
 * builders log any exception and return whatever had been added before it.
 */
package com.bellera.app.top.business;

import com.bellera.app.top.business.models.EmvDeclineReceipt;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static, so each call reads the current arguments and static
 * application state at that moment and keeps nothing between calls.
 */
public class BLFrameJsonTxnPrint {

	/**
	 * Builds the full transaction receipt. The Receipt supplies header, footer and disclaimer
	 * text, deviceModel picks the device name, and tipData is read only for printed tip
	 * suggestions. isCustomerCopy decides the copy-specific parts: a customer copy can get promo
	 * lines, EBT balances and a save message, while a merchant copy gets the tpn, the custom tag
	 * list and the merchant message. If any step throws, the object comes back holding only the
	 * keys put before the failure.
	 */
	public static JSONObject BLFrameJson(Receipt receipt, String deviceModel,
			Tip tipData, boolean isCustomerCopy) {
		JSONObject receiptObj = new JSONObject();
		// These stay empty unless the transaction mode is "2" or "3", and only those two modes
		// write them into the output further down.
		String AID = "", APP_NAME = "", TVR = "", CVM = "", TC = "";
		/* Merchant details */
		JSONArray dataLogoArr = new JSONArray();
		JSONArray dataHeaderArr = new JSONArray();
		JSONArray dataFootArr = new JSONArray();

		/* Tag details */
		JSONArray emvArr = new JSONArray();

		// A single try covers the whole build, so a JSONException, a NumberFormatException from
		// any parseInt below or a NullPointerException from an unset getter ends the build early
		// rather than failing the caller.
		try {
			/*----- Merchant Detail Set Json Format ------*/
			
			/*logo tag*/
			dataLogoArr = getLogoArr();
			/*header tag*/
			dataHeaderArr = getHeaderArr(receipt);

			// Date and time are joined and every dash, colon and space is removed, leaving one
			// unbroken run of digits whose exact layout depends on what BaseActivity's date and
			// time getters return.
			String dateTime = (BaseActivity.getCurrentDate() + " " + BaseActivity
					.getCurrentTime()).replace("-", "").replace(":", "")
					.replace(" ", "").replace(" ", "").trim();

			String deviceName = "";
			if (Utils.isWizorPOSModel(deviceModel))
				deviceName = "WIZAR";
			else
				deviceName = "KOZAN";


			// tipLine stays 0 when nothing is stored. A value of 1 zeroes the printed tip, adds a
			// Sub_Total row in addTotal and is the only case in which tip suggestions are printed;
			// non-numeric text throws here and stops the build.
			int tipLine = 0;
			if (BaseActivity.getTipLine() != null
					&& !BaseActivity.getTipLine().isEmpty()) {
				tipLine = Integer.parseInt(BaseActivity.getTipLine());
			}

			String transactionTitle = BaseActivity.getTransactionTitle();
            Utils.logPrint('E', "gift name" + transactionTitle);
			String invoiceNumber = "";
			// Parsing to int and back drops leading zeros, so a stored "000123" prints as "123";
			// an empty invoice number falls back to "1", which also feeds traceno below.
			if (Utils.checkStringValue(BaseActivity.getInvoiceNumber()))
				invoiceNumber = String.valueOf(Integer.parseInt(BaseActivity
						.getInvoiceNumber()));
			else
				invoiceNumber = "1";

			String batchNumber = "";
			if (Utils.checkStringValue(BaseActivity.getBatchNumber()))
				batchNumber = BaseActivity.getBatchNumber();
			else
				batchNumber = "1";
			
			// Defaults to 4 when no mode is stored. The value is handed to getAmountObj, which
			// only logs it; the amount layout itself is chosen by getTransactionType.
			int txnMode = 0;
			if(Utils.checkStringValue(BaseActivity.getTransactionMode()))
				txnMode = Integer.parseInt(BaseActivity.getTransactionMode());
			else
				txnMode = 4;
			// A transaction code of 0 is written out as 1; this value is the txn_code key and the
			// gift check just below.
			int txnType = 0;
			if (BaseActivity.getTxnCode() != 0)
				txnType = BaseActivity.getTxnCode();
			else
				txnType = 1;
              // Gift-mode receipts with transaction code 24 get no amount block at all. In every
              // other case it is built here, before the partial-approval step further down, which
              // may rebuild it.
              if (!( BaseActivity.isGiftMode() && txnType == 24)) {
		  /* Amount details */
		receiptObj.put("amount",getAmountObj(txnMode,tipLine,isCustomerCopy));
              }

		String cardLabel = BaseActivity.getCardType();

		boolean isWalletMode = BaseActivity.isWalletMode();
	    String walletPaymentMethod = BaseActivity.getWalletPaymentMethod();
	    String pagoConfirmationCode = BaseActivity.getPagoConfirmationCode();
		/* Tag details */
		String taxMode =  BaseActivity.getTaxMode();
		String appCode =  BaseActivity.getAppCode();
		String rspCode =  BaseActivity.getRSPCode();
		String rrn =  BaseActivity.getRRNCode();
		String txnid =  BaseActivity.getTransactionID();
		
		
		/* Bitmap handling */
		String signaturepath = "";
		// A signature path is taken only when signatures are allowed and a bitmap is held in
		// Constants; even then it is written only on receipts with appMode 1.
		if (!Constants.isAllowSignature || Constants.bitmap == null)
			signaturepath = "";
		else
		signaturepath = BaseActivity.getSignatureBitmapName();
		String signLine =  BaseActivity.getSignatureLine();
		String pinMode =  BaseActivity.getPinMode();
		String user_pin=BaseActivity.getPin();

		// A pin mode other than "1" is kept only if a PIN value is stored; otherwise it becomes
		// "0". An empty pin mode skips this and leaves pin at 0 below.
		if(Utils.checkStringValue(pinMode)){
			if(pinMode.equals("1"))
				;
			else if(!user_pin.isEmpty())
				;
			else
				pinMode="0";
		}
		int pin =0;
		if (Utils.checkStringValue(pinMode))
			pin = Integer.parseInt(pinMode);

		// The offline-PIN flag overrides both values, so pin becomes 1 and an approved receipt
		// gets signLine 0 whatever the stored signature line was.
		if (TxnConstant.PIN_OFFLINE) {
			pin = 1;
			signLine = "0";
		}

		String hName =  BaseActivity.gethName();
		String mode =  BaseActivity.getTransactionMode();

		int appMode =0;
		// && binds tighter than ||, so appMode is 3 either for response "00" with the message
		// "PARTIAL APPROVAL DECLINE", or for a response other than "00" and "85" whose message is
		// not "PARTIAL APPROVAL". For example, response "05" with message "DECLINE" gives 3,
		// response "05" with "PARTIAL APPROVAL" gives 1, and response "85" always gives 1. appMode
		// 3 later selects the DECLINED banner and leaves out the signature lines.
		if (BaseActivity.getRSPCode().equalsIgnoreCase("00")
				&& BaseActivity.getDisplayMsg().equalsIgnoreCase(
						"PARTIAL APPROVAL DECLINE")
				|| (!(BaseActivity.getRSPCode().equalsIgnoreCase("00")) && !(BaseActivity
						.getRSPCode().equalsIgnoreCase("85"))
						&& !(BaseActivity.getDisplayMsg().equalsIgnoreCase(
						"PARTIAL APPROVAL")))) {
			appMode = 3;
		} else {
			appMode = 1;
		}
		// A PAN of 10 or more characters keeps its first six and last four, so "123456******7890"
		// becomes "1234567890"; a shorter one gets six asterisks in front, so "7890" becomes
		// "******7890"; null or empty gives "".
		String maskedPan = BaseActivity.getCardMaskPan();
		if(maskedPan != null && !maskedPan.isEmpty()) {
			if(maskedPan.length() >= 10) {
				maskedPan = maskedPan.substring(0, 6) + maskedPan.substring(maskedPan.length() - 4);
			}else {
				maskedPan = "******" + maskedPan;
			}
		}else {
			maskedPan = "";
		}

		// Same shortening for the previous card; the result is written only when the unshortened
		// old PAN is non-empty.
		String oldmaskedPan = BaseActivity.getOldCardMaskPan();
		if(oldmaskedPan != null && !oldmaskedPan.isEmpty()) {
			if(oldmaskedPan.length() >= 10) {
				oldmaskedPan = oldmaskedPan.substring(0, 6) + oldmaskedPan.substring(oldmaskedPan.length() - 4);
			}else {
				oldmaskedPan = "******" + oldmaskedPan;
			}
		}else {
			oldmaskedPan = "";
		}
		
		// Mode "2" gathers all five EMV values, while mode "3" gathers AID, TVR and application
		// name and clears TSI and TC.
		if ("2".equalsIgnoreCase(mode)) {
			 AID =  BaseActivity.getAid();
			 TVR =  BaseActivity.getTvr();
			 CVM =  BaseActivity.getTsi();
			 TC =  BaseActivity.getTc();
			 APP_NAME=BaseActivity.getApplication_Name();
		} else if ("3".equalsIgnoreCase(mode)) {
			 AID =  BaseActivity.getAid();
			 TVR =  BaseActivity.getTvr();
			 APP_NAME=BaseActivity.getApplication_Name();
			 CVM = "";
			 TC = "";
		}

		// Distinct from txnType above: this transaction type selects the amount layout in
		// getAmountObj, the MSRP flag, the EBT balance lines and the customer save message.
		int txnType_1 = BaseActivity.getTransactionType();
		// Combined titles are split into a plain title and a card label, matched without regard to
		// case; for example "EBT CASH" becomes title "SALE" with label "EBT". The EBT label also
		// stops tip suggestions from being printed below.
		if (Utils.checkStringValue(transactionTitle) && transactionTitle.equalsIgnoreCase("EBT REFUND")) {
			transactionTitle = "REFUND";
			cardLabel = "EBT";
		} else if (Utils.checkStringValue(transactionTitle) && transactionTitle.equalsIgnoreCase("EBT CASH") || (Utils.checkStringValue(transactionTitle) &&transactionTitle.equalsIgnoreCase("EBT FOOD"))) {
			transactionTitle = "SALE";
			cardLabel = "EBT";
		}
		else if (Utils.checkStringValue(transactionTitle) && transactionTitle.equalsIgnoreCase("DEBIT SALE")) {
			transactionTitle = "SALE";
			cardLabel = "DEBIT";
		} else if (Utils.checkStringValue(transactionTitle) && transactionTitle.equalsIgnoreCase("DEBIT REFUND")) {
			transactionTitle = "REFUND";
			cardLabel = "DEBIT";
		}

		dataFootArr = getFooterArr(receipt);

		Utils.logPrint('I', "txnType:::" + txnType_1);

		// EMV decline tags are gathered only when a decline receipt is held in Constants, and they
		// are written only when the response code is empty.
		if(Constants.emvDeclineReceipt != null){
			emvArr = getOfflineDeclineArr(Constants.emvDeclineReceipt);
		}

		// The MSRPtag key is set to 1 only for transaction type 4 with a valid MSRP amount;
		// otherwise it is absent.
		if (txnType_1 == 4) {
			String MSRPtag = BaseActivity.getMsrpAmount();
			if (Utils.isValidAmount(MSRPtag))
				receiptObj.put("MSRPtag", 1);
		}

		receiptObj.put("logo", dataLogoArr);
		receiptObj.put("header", dataHeaderArr);
		receiptObj.put("datetime", dateTime);
		receiptObj.put("Devicename", deviceName);
		receiptObj.put("title", transactionTitle);
		receiptObj.put("invoice", invoiceNumber);
		receiptObj.put("txn_type", txnType_1);
		receiptObj.put("batch", batchNumber);
		receiptObj.put("txn_code", txnType);
		receiptObj.put("wallet", walletPaymentMethod);
		receiptObj.put("Cnf_Code", pagoConfirmationCode);
		// HCN is written only when it has a value, so an empty one leaves the key out.
		if(Utils.checkStringValue(BaseActivity.getHCN()))
			receiptObj.put("HCN", BaseActivity.getHCN());

			// Promo lines go only on the customer copy and only when a promo URL is set. pro_msg
			// pairs the message with the number 25, the same two-element form used by the claimer
			// and Cust_Msg arrays.
			if(isCustomerCopy){
				if(Utils.checkStringValue(BaseActivity.getPromoUrl())){
					receiptObj.put("pro_title", BaseActivity.getPromoTitle());
					JSONArray promoMsgArray = new JSONArray();
					promoMsgArray.put(BaseActivity.getPromoMsg());
					promoMsgArray.put(25);
					receiptObj.put("pro_msg", promoMsgArray);
					receiptObj.put("pro_url", BaseActivity.getPromoUrl());
				}
			}

		// Exact, case-sensitive match, unlike the case-insensitive checks used for this message
		// elsewhere. The due amount becomes whole cents, so "12.34" is written as "1234".
		if (Utils.checkStringValue(BaseActivity.getDisplayMsg())
				&& BaseActivity.getDisplayMsg()
						.equals("PARTIAL APPROVAL")) {

			// Print Due Amount
			String dueamount = BaseActivity.getDueAmnt();
			if (Utils.isValidAmount(dueamount)) {
				receiptObj.put("Due_amt", String
						.valueOf(Math.round(Utils.getDoubleValue(dueamount) * 100)));
			}
			// The tip line is reset here, and an amount block already built at the top is rebuilt
			// so that it also sees 0, like the "tipLine" key and the suggestion block below.
			tipLine = 0;
			if (receiptObj.has("amount"))
				receiptObj.put("amount", getAmountObj(txnMode, tipLine, isCustomerCopy));
		}

		receiptObj.put("label", cardLabel);
		receiptObj.put("maskpan", maskedPan);

		// The check is on the unshortened old PAN, so the key appears exactly when an old PAN was
		// stored.
		if (Utils.checkStringValue(BaseActivity.getOldCardMaskPan())) {
			receiptObj.put("oldmaskpan", oldmaskedPan);
		}
		// expiry date is always masked
		receiptObj.put("expdate", "****");
		receiptObj.put("appMode", appMode);
		// The mode is printed as a number when there was no fallback or when the mode is "4"; any
		// other fallback case prints 5, so mode "2" with a nonzero fallback gives 5. A non-numeric
		// mode throws here.
		if(Utils.checkStringValue(mode)){
    	   if(BaseActivity.getFallback() == 0 || mode.equalsIgnoreCase("4"))
    	   {	
    		   Utils.logPrint('I', "mode"+mode);
    		   receiptObj.put("mode", Integer.parseInt(mode));}
    	   else
    		   receiptObj.put("mode", 5);   				
	}

		receiptObj.put("tax", taxMode);
		receiptObj.put("appCode", appCode);
		receiptObj.put("rspcode", rspCode);
		receiptObj.put("rrn", rrn);
		receiptObj.put("tipLine", tipLine);

		// Gift mode with a stored balance writes Bal_amt. Otherwise a customer copy of transaction
		// type 3 writes the same balance as EBT_Food, and EBT_Cash is added for that copy
		// regardless of gift mode.
		if(BaseActivity.isGiftMode() && Utils.checkStringValue(BaseActivity.getBalanceAmnt()))
			receiptObj.put("Bal_amt", String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getBalanceAmnt()) * 100)));
		else if (isCustomerCopy && BaseActivity.getTransactionType() == 3)
			receiptObj.put("EBT_Food", String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getBalanceAmnt()) * 100 )));

		if (isCustomerCopy && BaseActivity.getTransactionType() == 3)
			receiptObj.put("EBT_Cash", String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getEbtCashBalance()) * 100 )));

		if (Utils.checkStringValue( BaseActivity.getSpinRefId()))
			receiptObj.put("srefno",  BaseActivity.getSpinRefId());

		// The message is cut to 16 characters, so "PARTIAL APPROVAL DECLINE" prints as "PARTIAL
		// APPROVAL".
		if(Utils.checkStringValue(BaseActivity.getDisplayMsg())){
			String displaymsg = BaseActivity.getDisplayMsg();
			if(displaymsg.length() > 16)
				displaymsg = displaymsg.substring(0,16);
			receiptObj.put("Rsp_Msg", displaymsg);
		}
		// tipLine here is the value after the partial-approval reset, so partial approvals never
		// print suggestions. Suggestions also need tipData, tip-on-paper as decided by TipManager
		// and a card label other than EBT; the four amounts are formatted for the printer and
		// TIP_TYP must parse as an integer.
		if (tipLine == 1 && tipData != null) {
			if (TipManager.getInstance().checkTipOnPaper(tipData)){
				if(!cardLabel.equalsIgnoreCase("EBT")) {
					JSONArray tiparray = new JSONArray();
					tiparray.put(Utils.formatAmountForPrinter(tipData.getSUG_1()));
					tiparray.put(Utils.formatAmountForPrinter(tipData.getSUG_2()));
					tiparray.put(Utils.formatAmountForPrinter(tipData.getSUG_3()));
					tiparray.put(Utils.formatAmountForPrinter(tipData.getSUG_4()));
					int TIP_TYP = Integer.parseInt(tipData.getTIP_TYP());
					receiptObj.put("TipType", TIP_TYP);
					receiptObj.put("suggestion", tiparray);
				}
			}
		}
		// invoiceNumber already holds only digits or the default "1", so this parse yields the
		// same number as the invoice key.
		receiptObj.put("traceno", Integer.parseInt(invoiceNumber));
		receiptObj.put("host_txn_id", BaseActivity.getHostTxnId());
		
        Utils.logPrint('I', "signLine" + signLine);

		// Signature path and signature line are printed only on receipts with appMode 1, never on
		// the declined layout.
		if (Utils.checkStringValue(signaturepath)
				&& appMode == 1) {
			receiptObj.put("signaturepath", signaturepath);
		}
		
		if (Utils.checkStringValue(signLine)
				&& appMode == 1) {
			receiptObj.put("signLine", Integer.parseInt(signLine));
		}
		// Needs BaseActivity's context to be set. An unset preference defaults to the same string
		// it is compared with, so it writes processor 1, and any other stored value writes 2.
		final CommonAppPreference mSharedPreference = new CommonAppPreference(
				BaseActivity.getmContext().get());
		String Processor = mSharedPreference.getString("processor", "TSYS");
		Utils.logPrint('I', "processor------" + Processor);

		if (Processor != null
				&& Processor.equalsIgnoreCase("TSYS")) {
			String ptype = "1";
			receiptObj.put("processor", Integer.parseInt(ptype));
		}
		else {
			String ptype = "2";
			receiptObj.put("processor", Integer.parseInt(ptype));
		}
		// EMV values are written only for modes "2" and "3"; mode "3" also leaves out tvr while
		// Constants.mAG_Contactless is set.
		if ("2".equalsIgnoreCase(mode)) {
			receiptObj.put("aid", AID);
			 receiptObj.put("AppName",  APP_NAME);
			receiptObj.put("tvr", TVR);
			receiptObj.put("tsi", CVM);
			receiptObj.put("tc", TC);
		} else if ("3".equalsIgnoreCase(mode)) {
			receiptObj.put("aid", AID);
			if(!Constants.mAG_Contactless)
				receiptObj.put("tvr", TVR);
			 receiptObj.put("AppName",  APP_NAME);
		}
		receiptObj.put("pin", pin);
         receiptObj.put("hName", hName);

		// The declined banner differs only in padding, 18 characters for one device name and 16
		// for the other. Receipts with appMode 1 instead get the claimer array, holding the
		// disclaimer or the wallet flash message followed by 25.
		if (appMode != 1) {
			if (deviceName.equalsIgnoreCase("KOZAN")) {
				receiptObj.put("canceledrpt", "*    DECLINED    *");
			} else if (deviceName.equalsIgnoreCase("WIZAR")) {
				receiptObj.put("canceledrpt", "*   DECLINED   *");
			}
		} else if (appMode == 1) {
			JSONArray msgArr = new JSONArray();
			// The flash message replaces the disclaimer only in wallet mode, for the "PAGO"
			// method, when a flash message is actually stored.
			if(BaseActivity.isWalletMode()&&walletPaymentMethod.equalsIgnoreCase("PAGO") && Utils.checkStringValue(BaseActivity.getPagoWalletFlashMessage())){
				//PAGO wallet flash message is printed instead of the disclaimer
				msgArr.put(BaseActivity.getPagoWalletFlashMessage());
			}else{
				msgArr.put(receipt.getDisclaimer());
			}

			msgArr.put(25);
			receiptObj.put("claimer", msgArr);
		}
		/* footer tag */
		receiptObj.put("footer", dataFootArr);
		
		// EMV decline tags appear only when a non-null, empty response code comes together with at
		// least one gathered tag.
		if (rspCode != null && rspCode.isEmpty() && emvArr.length() > 0) 
		receiptObj.put("emvtags", emvArr);

			Utils.logPrint('I', "receiptObj tpn::::" + BaseActivity.getDeviceTPNNumber());
			Utils.logPrint('I', "isCustomerCopy::::" + isCustomerCopy);
			Utils.logPrint('I', "BaseActivity.getTagLabel1()::::" + BaseActivity.getTagLabel1() + " " + BaseActivity.getTagValue1() );
			Utils.logPrint('I', "BaseActivity.getTagLabel2()::::" + BaseActivity.getTagLabel2() + " " + BaseActivity.getTagValue2() );
			Utils.logPrint('I', "BaseActivity.getTagLabel3()::::" + BaseActivity.getTagLabel3() + " " + BaseActivity.getTagValue3() );
			
		
		// Merchant-copy-only content; the customer copy takes the else branch further down.
		if (!isCustomerCopy) {
			//tpn only for merchant copy
			receiptObj.put("tpn",BaseActivity.getDeviceTPNNumber());
			
			JSONObject tagObj = null;
			JSONArray keyValArr = null;

			JSONArray keyValArr2 = new JSONArray(); // for multiple tags
			String custom_tag1 = "";
			String custom_tag2 = "";
			String custom_tag3 = "";

			// Spin mode reads the three custom tag pairs, otherwise the three tag label pairs. A
			// pair is added only when both label and value are non-empty, with ":" appended to the
			// label, and Taglist is written even when no pair qualified.
			if(BaseActivity.getSpinMode()){
				custom_tag1 = BaseActivity.getCust1();
				String custom_Value1 = BaseActivity.getCust1Value();
				Utils.logPrint('I', "cust1" + custom_tag1);
				if(Utils.checkStringValue(custom_tag1) && Utils.checkStringValue(custom_Value1)) {
					tagObj = new JSONObject();
					keyValArr = new JSONArray();
					keyValArr.put(custom_tag1 + ":");
					keyValArr.put(custom_Value1);
					tagObj.put("tag", keyValArr);
					keyValArr2.put(tagObj);
				}

				custom_tag2 = BaseActivity.getCust2();
				String custom_Value2 = BaseActivity.getCust2Value();
				if(Utils.checkStringValue(custom_tag2) && Utils.checkStringValue(custom_Value2)) {
					tagObj = new JSONObject();
					keyValArr = new JSONArray();
					keyValArr.put(custom_tag2 + ":");
					keyValArr.put(custom_Value2);
					tagObj.put("tag", keyValArr);
					keyValArr2.put(tagObj);
				}

				custom_tag3 = BaseActivity.getCust3();
				String custom_Value3 = BaseActivity.getCust3Value();
				if(Utils.checkStringValue(custom_tag3) && Utils.checkStringValue(custom_Value3)) {
					tagObj = new JSONObject();
					keyValArr = new JSONArray();
					keyValArr.put(custom_tag3 + ":");
					keyValArr.put(custom_Value3);
					tagObj.put("tag", keyValArr);
					keyValArr2.put(tagObj);
				}

			} else {

				if (Utils.checkStringValue(BaseActivity.getTagLabel1()) && Utils.checkStringValue(BaseActivity.getTagValue1())) {
					tagObj = new JSONObject();
					keyValArr = new JSONArray();
					keyValArr.put(BaseActivity.getTagLabel1() + ":");
					keyValArr.put(BaseActivity.getTagValue1());
					tagObj.put("tag", keyValArr);
					keyValArr2.put(tagObj);
				}

				if (Utils.checkStringValue(BaseActivity.getTagLabel2()) && Utils.checkStringValue(BaseActivity.getTagValue2())) {
					tagObj = new JSONObject();
					keyValArr = new JSONArray();
					keyValArr.put(BaseActivity.getTagLabel2() + ":");
					keyValArr.put(BaseActivity.getTagValue2());
					tagObj.put("tag", keyValArr);
					keyValArr2.put(tagObj);
				}

				if (Utils.checkStringValue(BaseActivity.getTagLabel3()) && Utils.checkStringValue(BaseActivity.getTagValue3())) {
					tagObj = new JSONObject();
					keyValArr = new JSONArray();
					keyValArr.put(BaseActivity.getTagLabel3() + ":");
					keyValArr.put(BaseActivity.getTagValue3());
					tagObj.put("tag", keyValArr);
					keyValArr2.put(tagObj);
				}
			}

			receiptObj.put("Taglist",keyValArr2);

			// The merchant message is paired with 25 in the same two-element form as the other
			// message arrays.
			if (Utils.checkStringValue(BaseActivity.getMerchantCustomMessage())) {
				JSONObject msgobj = new JSONObject();
				JSONArray lineArr = new JSONArray();
				lineArr.put(BaseActivity.getMerchantCustomMessage());
				lineArr.put(25);
				msgobj.put("msg", lineArr);
				receiptObj.put("Cust_Msg", msgobj);
			}

			
		}else{
			
			// Transaction type 4 always gets a Cust_Msg; with no save message stored, its text is
			// the empty string.
			if (txnType_1 == 4 || Utils.checkStringValue(BaseActivity.getPrintSaveMsg())) {

				Utils.logPrint('E', "getPrintSaveMsg() " + BaseActivity.getPrintSaveMsg());
				String saveprintmsg = "";
				JSONObject msgobj = new JSONObject();
				JSONArray lineArr = new JSONArray();
				lineArr.put(Utils.checkStringValue(BaseActivity.getPrintSaveMsg()) ? BaseActivity.getPrintSaveMsg() : saveprintmsg);
				lineArr.put(25);
				msgobj.put("msg", lineArr);
				receiptObj.put("Cust_Msg", msgobj);
			}

		}

		} catch (Exception e) {
			// Error is caught as well as Exception, so even those are only logged and the partial
			// object is still returned.
			Utils.logPrint('E', Utils.stackTraceToString(e));
		} catch (Error error) {
			Utils.logPrint('E', Utils.stackTraceToString(error));
		}
		Utils.logPrint('I', "receiptObj::::" + receiptObj);

		return receiptObj;
	}
	
	
	/**
	 * The first parameter receives txnMode from the caller and is only logged; the row layout is
	 * chosen by BaseActivity.getTransactionType(). Rows are written as small arrays of label,
	 * value and sometimes a sign, and helpers called later overwrite keys set earlier.
	 */
	private static JSONObject getAmountObj(int txnType, int tipLine,
			boolean isCustomerCopy) throws JSONException {
		JSONObject amountObj;
		JSONArray amtsArr;
		
		Utils.logPrint('I', "txnMode:::::" + txnType);
		amountObj = new JSONObject();

		String baseAmt = Utils.getAmountWithoutDollarSign(BaseActivity
				.getActualAmount());// base amt
		String approved_amt = Utils.getAmountWithoutDollarSign(BaseActivity
				.getApprovedAmnt());// after
																			// approval
		// i.e. partial approval
		String total = Utils.getAmountWithoutDollarSign(BaseActivity
				.getSummedAmount());
		String mainServiceFeelabel = "";
		if (Utils.checkStringValue(BaseActivity.getFeeLabel()))
			mainServiceFeelabel = BaseActivity.getFeeLabel();
		
		String tipAmt = Utils.getAmountWithoutDollarSign(BaseActivity.getTipAmount());
		String serviceFee = Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount());
		String discAmt = Utils.getAmountWithoutDollarSign(BaseActivity.getDiscValue());
		String serviceLable = "";
		if (Utils.checkStringValue(BaseActivity.getFeeLabel())) {
			serviceLable = BaseActivity.getFeeLabel();
		}

		String discLable = "";
		if (Utils.checkStringValue(BaseActivity.getDiscLabel())) {
			discLable = BaseActivity.getDiscLabel();
		}
		String localTax = Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax());
		String stateTax = Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax());
		String local_taxlabel = "";
		if (Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
			local_taxlabel = BaseActivity.getLocalTaxLabel() + ":";
		}
		String state_taxlabel = "";
		if (Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
			state_taxlabel = BaseActivity.getStateTaxLabel() + ":";
		}
		String customCashMsg = "";
		if (Utils.checkStringValue(BaseActivity.getCustomCashMessage())) {
			customCashMsg = BaseActivity.getCustomCashMessage() + ":";
		}

		String customCreditMsg = "";
		if (Utils.checkStringValue(BaseActivity.getCustomCreditMessage())) {
			customCreditMsg = BaseActivity.getCustomCreditMessage() + ":";
		}

		String msrpLabel = "";
		if (Utils.checkStringValue(BaseActivity.getMsrpLabel())) {
			msrpLabel = BaseActivity.getMsrpLabel() + ":";
			}

		String msrpAmt = Utils.getAmountWithoutDollarSign(BaseActivity.getMsrpAmount());
		
		
		Utils.logPrint('E', "msg check-3 " + customCashMsg);
		Utils.logPrint('E', "msg check-4 " + customCreditMsg);
		
		
		
		// With tipLine 1 the tip amount is forced to "0" before it is converted to cents.
		if (tipLine == 1) {
			tipAmt = "0";
		} 
		String amt = "";
		String cashadvance = "";
		String str_tipAmt = "";
		String routing_fee_amt = "";
		String service_fee_amt = "";
		// The approved amount is used unless the message says partial approval was declined; for
		// example approved "25.50" gives "2550". Otherwise the base amount is used, and amt stays
		// empty when neither has a value.
		if (Utils.isValidAmount(BaseActivity.getApprovedAmnt())
				&& !(BaseActivity.getDisplayMsg()
						.equalsIgnoreCase("PARTIAL APPROVAL DECLINE"))) {
			amt = String.valueOf(Math.round(Double
					.parseDouble(approved_amt) * 100));

		} else if (Utils.checkStringValue(baseAmt))
			amt = String.valueOf(Math.round(Double.parseDouble(baseAmt) * 100));
		if (Utils.checkStringValue(tipAmt))
			str_tipAmt = String.valueOf(Math
					.round(Double.parseDouble(tipAmt) * 100));
		if (Utils.checkStringValue(serviceFee))
			service_fee_amt = String.valueOf(Math.round(Double
					.parseDouble(serviceFee) * 100));
		if (Utils.checkStringValue(discAmt)) {
			routing_fee_amt = String.valueOf(Math.round(Double
					.parseDouble(discAmt) * 100));
		}

		// The fee row needs both a fee amount and a fee label; "$1.50" has its dollar sign removed
		// and becomes "150", and the label gains a trailing ":".
		if (Utils.checkStringValue(BaseActivity.getFeeAmount()) && Utils.checkStringValue(BaseActivity.getFeeLabel())) {
			cashadvance = String.valueOf(Math.round(Double
					.parseDouble(BaseActivity.getFeeAmount().replace(Constants.DOLLAR_SIGN, "")) * 100));
			mainServiceFeelabel = BaseActivity.getFeeLabel() + ":";
		}

		int transactionType = BaseActivity.getTransactionType();
		// Types 1, 2 and 7 add tip, tax and total rows; type 4 prints the total first and a cash
		// amount; type 3 prints tip and total without tax; type 6 prints points; any other type
		// prints only the base amount.
		switch (transactionType) {
		// Cash back comes straight from the stored cash advance in cents. The discount and custom
		// cash rows are added only when a fee row exists.
		case 2:

			if (Utils.checkStringValue(BaseActivity.getCashAdvance())) {
				String cashBackAmt = String.valueOf(Math.round(Double
						.parseDouble(BaseActivity.getCashAdvance().replace(Constants.DOLLAR_SIGN, "")) * 100));
				amtsArr = new JSONArray();
				amtsArr.put("Cash Back:");
				amtsArr.put(cashBackAmt);
				amountObj.put("cash_adv", amtsArr);
			}
			if (Utils.checkStringValue(cashadvance)) {
				amtsArr = new JSONArray();
				amtsArr.put(mainServiceFeelabel);
				amtsArr.put(cashadvance);
				amountObj.put("Cust_fee", amtsArr);

				if (!BaseActivity.isWalletMode() && Utils.checkStringValue(routing_fee_amt) && Utils.checkStringValue(discLable)) {
					amtsArr = new JSONArray();
					amtsArr.put(discLable + ":");
					amtsArr.put(routing_fee_amt);
					amountObj.put("disc_fee", amtsArr);
				}

				if (Utils.checkStringValue(customCashMsg)) {
					amtsArr = new JSONArray();
					amtsArr.put(customCashMsg);
					amtsArr.put("0");
					amountObj.put("Cust_Label", amtsArr);
				}
			}

			addTip(amountObj, tipLine);
			addTax(amountObj);
			addTotal(amountObj, tipLine);
			break;

		// Unlike type 2, the discount and custom cash rows here do not depend on a fee, but wallet
		// mode leaves both of them out.
		case 1:

			if (Utils.checkStringValue(cashadvance)) {
				amtsArr = new JSONArray();
				amtsArr.put(mainServiceFeelabel);
				amtsArr.put(cashadvance);
				amountObj.put("Cust_fee", amtsArr);
			}

			if (!BaseActivity.isWalletMode() && Utils.checkStringValue(routing_fee_amt) && Utils.checkStringValue(discLable)) {
				amtsArr = new JSONArray();
				amtsArr.put(discLable + ":");
				amtsArr.put(routing_fee_amt);
				amountObj.put("disc_fee", amtsArr);
			}

			if (!BaseActivity.isWalletMode() && Utils.checkStringValue(customCashMsg)) {
				amtsArr = new JSONArray();
				amtsArr.put(customCashMsg);
				amtsArr.put("0");
				amountObj.put("Cust_Label", amtsArr);
			}

			addTip(amountObj, tipLine);
			addTax(amountObj);
			addTotal(amountObj, tipLine);

			// This runs after addTotal, so when it applies its S_Total and amt rows replace those
			// addTotal just wrote, and the tip row may be removed.
			if (Utils.isValidAmount(BaseActivity.getApprovedAmnt())
					&& !(BaseActivity.getDisplayMsg()
							.equalsIgnoreCase("PARTIAL APPROVAL DECLINE"))) {
				addAmntByApproval(amountObj);
			}
			break;

		// Total comes from the summed amount with a sign value from Utils.checkDebitOrCredit, the
		// tip row is built as if tipLine were 0, and amt is labelled "Cash Amount:" with the cent
		// value chosen above.
		case 4:
			if (Utils.checkStringValue(service_fee_amt)
					&& Utils.checkStringValue(serviceLable)) {
				amtsArr = new JSONArray();
				amtsArr.put(serviceLable + ":");
				amtsArr.put(service_fee_amt);
				amountObj.put("svc_fee", amtsArr);
			}
			if (Utils.checkStringValue(routing_fee_amt)
					&& Utils.checkStringValue(discLable)) {
				amtsArr = new JSONArray();
				amtsArr.put(discLable + ":");
				amtsArr.put(routing_fee_amt);
				amountObj.put("disc_fee", amtsArr);
			}

			if (Utils.checkStringValue(customCreditMsg)) {
				amtsArr = new JSONArray();
				amtsArr.put(customCreditMsg);
				amtsArr.put("0");
				amountObj.put("Cust_Label", amtsArr);
			}
			if (Utils.isValidAmount(msrpAmt)) {

				amtsArr = new JSONArray();
				amtsArr.put("Total :");
				amtsArr.put(Utils.formatAmountForPrinter(total));
				String crdrvalue = Utils.checkDebitOrCredit(total);
				amtsArr.put(crdrvalue);
				amountObj.put("S_Total", amtsArr);
				
				addTip(amountObj, 0);
				addTax(amountObj);
				amtsArr = new JSONArray();
				amtsArr.put("Cash Amount:");
				amtsArr.put(amt);
				amountObj.put("amt", amtsArr);
			} else {
				amtsArr = new JSONArray();
				amtsArr.put("Total :");
				amtsArr.put(Utils.formatAmountForPrinter(total));
				String crdrvalue = Utils.checkDebitOrCredit(total);
				amtsArr.put(crdrvalue);
				amountObj.put("S_Total", amtsArr);
				addTip(amountObj, 0);
				addTax(amountObj);
				amtsArr = new JSONArray();
				amtsArr.put("Cash Amount:");
				amtsArr.put(amt);
				amountObj.put("amt", amtsArr);
			}
			break;
		// The service fee needs its cent string to pass the amount check as well. Tip and total
		// are built with tipLine 0, so no Sub_Total row appears, and no tax rows are added.
		case 3:
			if (Utils.checkStringValue(service_fee_amt)
					&& Utils.checkStringValue(serviceLable) && Utils.isValidAmount(service_fee_amt)) {
				amtsArr = new JSONArray();
				amtsArr.put(serviceLable + ":");
				amtsArr.put(service_fee_amt);
				amountObj.put("svc_fee", amtsArr);
			}
			if (Utils.checkStringValue(routing_fee_amt)
					&& Utils.checkStringValue(discLable)) {
				amtsArr = new JSONArray();
				amtsArr.put(discLable + ":");
				amtsArr.put(routing_fee_amt);
				amountObj.put("disc_fee", amtsArr);
			}

			if (Utils.checkStringValue(BaseActivity.getCashAdvance())) {
				String cashBackAmt = String.valueOf(Math.round(Double
						.parseDouble(BaseActivity.getCashAdvance().replace(Constants.DOLLAR_SIGN, "")) * 100));
				amtsArr = new JSONArray();
				amtsArr.put("Cash Back:");
				amtsArr.put(cashBackAmt);
				amountObj.put("cash_adv", amtsArr);
			}
			addTip(amountObj, 0);
			addTotal(amountObj, 0);
			break;

		case 7:
			addTip(amountObj, tipLine);
			addTax(amountObj);
			addTotal(amountObj, tipLine);
			break;

		// amt here carries the raw summed amount under "Points:", without any conversion to cents.
		case 6:
			addTip(amountObj, tipLine);
			addTax(amountObj);
			amtsArr = new JSONArray();
			amtsArr.put("Points:");
			amtsArr.put(BaseActivity.getSummedAmount());
			amountObj.put("amt", amtsArr);
			break;
		// The base amount uses the MSRP label when one is set; an approved amount then replaces
		// both total and amt through addAmntByApproval.
		default:
			amtsArr = new JSONArray();
			amtsArr.put(Utils.checkStringValue(msrpLabel)?msrpLabel:"Base Amt:");
			amtsArr.put(amt);
			amountObj.put("amt", amtsArr);
			
			
			if (Utils.isValidAmount(BaseActivity.getApprovedAmnt())
					&& !(BaseActivity.getDisplayMsg()
							.equalsIgnoreCase("PARTIAL APPROVAL DECLINE"))) {
				addAmntByApproval(amountObj);
			}
			break;

		}
		return amountObj;
	}

	/**
	 * Each tax row needs a valid tax value and a label, and its printed value adds the matching
	 * routing fee; a local tax of 0.80 with a 0.05 fee prints "85".
	 */
	private static void addTax(JSONObject amountObj) throws JSONException {
		// convert to double to remove zero
			double localTaxValue = 0;
			double stateTaxValue = 0;

		localTaxValue = Utils.getDoubleValue(Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax())));
		stateTaxValue = Utils.getDoubleValue(Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax())));

		double localRoutingValue = Utils.getDoubleValue(Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTaxFee())));
		double stateRoutingValue = Utils.getDoubleValue(Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTaxFee())));
		
		String local_taxlabel = "";
		if(Utils.checkStringValue(BaseActivity.getLocalTaxLabel()))
			local_taxlabel = BaseActivity.getLocalTaxLabel() + ":";
		String state_taxlabel = "";
		if(Utils.checkStringValue(BaseActivity.getStateTaxLabel()))
			state_taxlabel = BaseActivity.getStateTaxLabel() +":";
		
		 if(Utils.isValidAmount(localTaxValue) && Utils.checkStringValue(local_taxlabel)){
			 JSONArray taxArr1 = new JSONArray();
			 

	            long local = Math.round((localTaxValue +  localRoutingValue)*100);
	 			taxArr1.put(local_taxlabel);
	 			taxArr1.put(String.valueOf(local));
	 			amountObj.put("tax1", taxArr1);
			}
			 if(Utils.isValidAmount(stateTaxValue) && Utils.checkStringValue(state_taxlabel)){
			
				 JSONArray taxArr2 = new JSONArray();
				 long state = Math.round((stateTaxValue + stateRoutingValue)*100);
		 			taxArr2.put(state_taxlabel);
		 			taxArr2.put(String.valueOf(state));
		 			amountObj.put("tax2", taxArr2);
				}
		
	}

	/**
	 * When a summed amount exists, S_Total is written, with a matching Sub_Total when tipLine is
	 * 1. amt is then approved or actual amount plus the base fee in cents, so approved 20.00 with
	 * a 0.50 fee gives "2050".
	 */
	private static void addTotal(JSONObject amountObj, int tipLine)
			throws JSONException {

		String total = Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount());
		if (Utils.checkStringValue(total)) {
			if (tipLine == 1)  {
				JSONArray amtsArr = new JSONArray();
				amtsArr.put("Sub Total :");
				amtsArr.put(Utils.formatAmountForPrinter(total));
				String crdrvalue = Utils.checkDebitOrCredit(total);
				amtsArr.put(crdrvalue);
				amountObj.put("Sub_Total", amtsArr);
			}
			JSONArray amtsArr = new JSONArray();
			amtsArr.put("Total :");
			amtsArr.put(Utils.formatAmountForPrinter(total));
			String crdrvalue = Utils.checkDebitOrCredit(total);
			amtsArr.put(crdrvalue);
			amountObj.put("S_Total", amtsArr);
		}

		double baseamt = Utils.getDoubleValue(BaseActivity.getActualAmount());
		double approvedAmt = Utils.getDoubleValue(BaseActivity.getApprovedAmnt());
		double baseFee = Utils.getDoubleValue(BaseActivity.getBaseFee());
		
		String msrpLabel = "";
		if (Utils.checkStringValue(BaseActivity.getMsrpLabel()))
			msrpLabel = BaseActivity.getMsrpLabel() + ":";
		String msrpAmt = Utils.getAmountWithoutDollarSign(BaseActivity
				.getMsrpAmount());

		JSONArray amtsArr = new JSONArray();

		String str_baseAmt = "";

		if (Utils.isValidAmount(approvedAmt)
				&& !(BaseActivity.getDisplayMsg()
						.equalsIgnoreCase("PARTIAL APPROVAL DECLINE"))) {
			str_baseAmt = String.valueOf(Math.round((approvedAmt +  baseFee)* 100));
		}
		else if (Utils.checkStringValue(String.valueOf(baseamt)))
			str_baseAmt = String.valueOf(Math.round((baseamt + baseFee )* 100));


		if (Utils.checkStringValue(str_baseAmt)) {
			amtsArr.put(Utils.checkStringValue(msrpLabel) ? msrpLabel
					: "Base Amt:");
				amtsArr.put(str_baseAmt);
				amountObj.put("amt", amtsArr);
			}

	}

	// Print total and base amount from the approved amount
	private static void addAmntByApproval(JSONObject amountObj)
			throws JSONException {
		// The base amount is the approved amount less fee, state tax and local tax, each
		// subtracted only when it is a valid amount. For example, 10.80 approved with a 0.30 fee
		// and 0.50 state tax leaves 10.00.
		String approvedAmt = Utils.getAmountWithoutDollarSign(BaseActivity.getApprovedAmnt());
		String msrpLabel = "";
		

		if (Utils.checkStringValue(BaseActivity.getMsrpLabel()))
			msrpLabel = BaseActivity.getMsrpLabel() + ":";

		String msrpAmt = Utils.getAmountWithoutDollarSign(BaseActivity
				.getMsrpAmount());
		double amt = 0.0;

		amt = Utils.getDoubleValue(approvedAmt);
		// A valid tip removes the tip row added earlier, so this approval-based layout prints no
		// tip line.
		if (Utils.isValidAmount(BaseActivity.getTipAmount())) {
			amountObj.remove("other_amt");

		}
		if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
			Double addfee1 = Utils.getDoubleValue(BaseActivity.getFeeAmount());
			amt = amt - (double) addfee1;
		}
		if (Utils.isValidAmount(BaseActivity.getStateTax())) {
			Double statetax1 = Utils.getDoubleValue(BaseActivity.getStateTax());
			amt = amt - (double) statetax1;
		}
		if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
			Double localtax1 = Utils.getDoubleValue(BaseActivity.getLocalTax());
			amt = amt - (double) localtax1;
		}

		String amntValue=Utils.getAmountWithoutDollarSign(BaseActivity.getApprovedAmnt());
		JSONArray amtsArr = new JSONArray();
		amtsArr.put("Total :");
		amtsArr.put(Utils.formatAmountForPrinter(amntValue));
		String crdrvalue = Utils.checkDebitOrCredit(amntValue);
		amtsArr.put(crdrvalue);
		amountObj.put("S_Total", amtsArr);
		
		JSONArray amntArr = new JSONArray();
		amntArr.put(Utils.checkStringValue(msrpLabel)?msrpLabel:"Base Amt:");
		// Like every other amount row, this one is rounded to whole cents. For example, approved
		// 10.00 less a 0.50 fee gives "950".
		amntArr.put(String.valueOf(Math.round(amt * 100)));
		amountObj.put("amt", amntArr);
	
	
	}

	/**
	 * other_amt is always written. tipLine 1 gives the text "0.0", a valid tip gives tip plus tip
	 * fee in cents, so 2.00 and 0.10 give "210", and any other case leaves the value empty.
	 */
	private static void addTip(JSONObject amountObj, int tipLine) throws JSONException {
		//convert to double to remove zero
		double tipAmount = Utils.getDoubleValue(Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAmount())));
		double tipRouting = Utils.getDoubleValue(Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(BaseActivity.getTipFee())));
		String str_tipAmt = "";
		if (tipLine == 1)
			str_tipAmt = String.valueOf(0.0);
		else if (Utils.isValidAmount(tipAmount)) {
			str_tipAmt = String.valueOf(Math.round((tipAmount + tipRouting) * 100));
		}
		JSONArray amtsArr = new JSONArray();
		amtsArr.put("Tip Amt:");
		amtsArr.put(str_tipAmt);
		amountObj.put("other_amt", amtsArr);
	}

	/**
	 * Always a one-entry array pointing at the fixed file name logo.bmp.
	 */
	private static JSONArray getLogoArr() throws JSONException{
		JSONArray logoArr = new JSONArray();
		JSONObject logoObj = new JSONObject();
		String logoName = "logo.bmp";
		logoObj.put("path", logoName);
		logoArr.put(logoObj);
	return logoArr;
		
	}

	/**
	 * Empty header lines are skipped without leaving a gap, so with header2 empty the array holds
	 * header1, header3 and header4 in three entries.
	 */
	public static JSONArray getHeaderArr(Receipt receipt) throws JSONException{

		String header1 = receipt.getHEADER1();
		String header2 = receipt.getHEADER2();
		String header3 = receipt.getHEADER3();
		String header4 = receipt.getHEADER4();

		JSONArray headerArr = new JSONArray();
		if (Utils.checkStringValue(header1)) {
			JSONObject headeObj1 = new JSONObject();
			headeObj1.put("data", header1);
			headerArr.put(headeObj1);
		}
		
		if (Utils.checkStringValue(header2)) {
			JSONObject headeObj2 = new JSONObject();
			headeObj2.put("data", header2);
			headerArr.put(headeObj2);
		}
		
		if (Utils.checkStringValue(header3)) {
			JSONObject headeObj3 = new JSONObject();
			headeObj3.put("data", header3);
			headerArr.put(headeObj3);
		}
		
		if (Utils.checkStringValue(header4)) {
			JSONObject headeObj4 = new JSONObject();
			headeObj4.put("data", header4);
			headerArr.put(headeObj4);
		}
		return headerArr;
		
	}

	/**
	 * Same rule as the header, for at most two footer lines.
	 */
	private static JSONArray getFooterArr(Receipt receipt) throws JSONException {

		
		String footer1 = receipt.getFOOTER1();
		String footer2 = receipt.getFOOTER2();
		
		JSONArray footerArr = new JSONArray();
		if (Utils.checkStringValue(footer1)) {
			JSONObject faterObj1 = new JSONObject();
			faterObj1.put("data", footer1);
			footerArr.put(faterObj1);
		}
		if (Utils.checkStringValue(footer2)) {
			JSONObject faterObj2 = new JSONObject();
			faterObj2.put("data", footer2);
			footerArr.put(faterObj2);
		}
		
		return footerArr;
	}



	/**
	 * Adds one "data" line per tag in a fixed order, skipping only null values, so an empty string
	 * still prints its label. 9F0E alone gets "00" put in front of its value.
	 */
	private static JSONArray getOfflineDeclineArr(EmvDeclineReceipt emvDeclineReceipt) throws JSONException {
		JSONArray emvArr = new JSONArray();

		JSONObject emvObj1 = new JSONObject();
		if(emvDeclineReceipt.getTAG_82() !=null){
			emvObj1.put("data", "Tag 82:" + emvDeclineReceipt.getTAG_82());
			emvArr.put(emvObj1);
		}
			JSONObject emvObj2 = new JSONObject();
			if(emvDeclineReceipt.getTAG_8A() !=null){
				emvObj2.put("data", "Tag 8A:" + emvDeclineReceipt.getTAG_8A());
				emvArr.put(emvObj2);}

			JSONObject emvObj3 = new JSONObject();
			if(emvDeclineReceipt.getTAG_95() !=null) {
				emvObj3.put("data", "Tag 95:" + emvDeclineReceipt.getTAG_95());
				emvArr.put(emvObj3);
			}

			JSONObject emvObj4 = new JSONObject();
			if(emvDeclineReceipt.getTAG_5F34() !=null) {
				emvObj4.put("data", "Tag 5F34:" + emvDeclineReceipt.getTAG_5F34());
				emvArr.put(emvObj4);
			}

			JSONObject emvObj5 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F1A() !=null) {
				emvObj5.put("data", "Tag 9F1A:" + emvDeclineReceipt.getTAG_9F1A());
				emvArr.put(emvObj5);
			}

			JSONObject emvObj6 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F26() !=null) {
				emvObj6.put("data", "Tag 9F26:" + emvDeclineReceipt.getTAG_9F26());
				emvArr.put(emvObj6);
			}

			JSONObject emvObj7 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F27() !=null) {
				emvObj7.put("data", "Tag 9F27:" + emvDeclineReceipt.getTAG_9F27());
				emvArr.put(emvObj7);
			}

			JSONObject emvObj8 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F34() !=null) {
				emvObj8.put("data", "Tag 9F34:" + emvDeclineReceipt.getTAG_9F34());
				emvArr.put(emvObj8);
			}

			JSONObject emvObj9 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F36() !=null) {
				emvObj9.put("data", "Tag 9F36:" + emvDeclineReceipt.getTAG_9F36());
				emvArr.put(emvObj9);
			}

			JSONObject emvObj10 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F37() !=null) {
				emvObj10.put("data", "Tag 9F37:" + emvDeclineReceipt.getTAG_9F37());
				emvArr.put(emvObj10);
			}

			JSONObject emvObj11 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F10() !=null) {
				emvObj11.put("data", "Tag 9F10:" + emvDeclineReceipt.getTAG_9F10());
				emvArr.put(emvObj11);
			}

			JSONObject emvObj12 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F0D() !=null) {
				emvObj12.put("data", "Tag 9F0D:" + emvDeclineReceipt.getTAG_9F0D());
				emvArr.put(emvObj12);
			}

			JSONObject emvObj13 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F0E() !=null) {
				emvObj13.put("data", "Tag 9F0E:00" + emvDeclineReceipt.getTAG_9F0E());
				emvArr.put(emvObj13);
			}

			JSONObject emvObj14 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F0F() != null) {
				emvObj14.put("data", "Tag 9F0F:" + emvDeclineReceipt.getTAG_9F0F());
				emvArr.put(emvObj14);
			}

			JSONObject emvObj15 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9C() !=null) {
				emvObj15.put("data", "Tag 9C:" + emvDeclineReceipt.getTAG_9C());
				emvArr.put(emvObj15);
			}

			JSONObject emvObj16 = new JSONObject();
			if(emvDeclineReceipt.getTAG_9F03() !=null) {
				emvObj16.put("data", "Tag 9F03:" + emvDeclineReceipt.getTAG_9F03());
				emvArr.put(emvObj16);
			}

		return emvArr;
	}

    /**
     * Any status other than "Success", compared without regard to case, gives the failure message.
     * The whole report sits under the Cust_Msg key, and its message array pairs the text with 36.
     */
    public static JSONObject getAutoSettlementPrintJson(String status) {
        JSONObject printJSON = new JSONObject();
        JSONObject autoSettlementPrint = new JSONObject();
        JSONArray lineArr = new JSONArray();
        String dateTime = (Utils.getCurrentDate() + " " + Utils
                .getCurrentTime()).replace("-", "").replace(":", "")
                .replace(" ", "").trim();

        String msg = "";

        if(status.equalsIgnoreCase("Success"))
            msg = "Auto settlement completed successfully";
        else
            msg = "Auto settlement Failed";

        try {
            lineArr.put(msg);
            lineArr.put(36);
            autoSettlementPrint.put("header", "Auto Settlement Report");
            autoSettlementPrint.put("datetime", dateTime);
            autoSettlementPrint.put("status", status);
            autoSettlementPrint.put("msg", lineArr);
            printJSON.put("Cust_Msg", autoSettlementPrint);
            Utils.logPrint('I', "printFormat request " + printJSON);
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return printJSON;

    }


	/**
	 * Pre-sale receipt: only the base amount in cents, plus header, footer and identity fields.
	 * When the QR parameter is on it also sets Pre_Sale "1", the optional signature and "Scan to
	 * pay"; otherwise Pre_Sale is "0". Only Exception is caught here, so an Error is passed on to
	 * the caller.
	 */
	public static JSONObject BLFramePreSaleJson(Receipt receipt, String deviceModel,
											Tip tipData, boolean isQREnabledByParam) {
		JSONObject receiptObj = new JSONObject();
		/* Merchant details */
		JSONArray dataLogoArr = new JSONArray();
		JSONArray dataHeaderArr = new JSONArray();
		JSONArray dataFootArr = new JSONArray();

		/* Amount details */
		JSONObject amountObj;
		JSONArray amtsArr;

		try {
			dataLogoArr = getLogoArr();
			dataHeaderArr = getHeaderArr(receipt);

			String dateTimeStr = BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime();
			Utils.logPrint('E', "dateTime " + dateTimeStr);
			String dateTime = dateTimeStr.replace("-", "").replace(":", "")
					.replace(" ", "").replace(" ", "").trim();

			String deviceName = "";
			if (Utils.isWizorPOSModel(deviceModel))
				deviceName = "WIZAR";
			else
				deviceName = "KOZAN";

			String transactionTitle = BaseActivity.getTransactionTitle();
			String invoiceNumber = "";
			if (Utils.checkStringValue(BaseActivity.getInvoiceNumber()))
				invoiceNumber = String.valueOf(Integer.parseInt(BaseActivity
						.getInvoiceNumber()));
			else
				invoiceNumber = "1";

			// Taken regardless of the signature-allowed flag, but used only when the QR parameter
			// is on.
			String signaturepath = BaseActivity.getSignatureBitmapName();

			/* Amount details */
			amountObj = new JSONObject();

			String baseAmt = Utils.getAmountWithoutDollarSign(BaseActivity
					.getActualAmount());
			String amt = "";
			if (Utils.checkStringValue(baseAmt)) {
				amt = String.valueOf(Math.round(Double.parseDouble(baseAmt) * 100));
			}

			amtsArr = new JSONArray();
			amtsArr.put("Base Amt:");
			amtsArr.put(amt);
			amountObj.put("amt", amtsArr);
			receiptObj.put("amount", amountObj);

			String hName = BaseActivity.gethName();
			String mode = BaseActivity.getTransactionMode();

			dataFootArr = getFooterArr(receipt);

			receiptObj.put("logo", dataLogoArr);
			receiptObj.put("header", dataHeaderArr);
			receiptObj.put("datetime", dateTime);
			receiptObj.put("Devicename", deviceName);
			receiptObj.put("title", transactionTitle);
			receiptObj.put("invoice", invoiceNumber);
			receiptObj.put("footer", dataFootArr);

			/* Pre-Signature for Pre Sale */

			if(isQREnabledByParam) {

				receiptObj.put("Pre_Sale", "1");

				Utils.logPrint('E', "signaturePath " + signaturepath );

				if (Utils.checkStringValue(signaturepath)) {
					// When a signature path exists the signature line is always 1 here, with no
					// offline-PIN override.
					receiptObj.put("signLine", Integer.parseInt("1"));
					receiptObj.put("signaturepath", signaturepath);
				}

				receiptObj.put("Txt_Msg", "Scan to pay");
			}else{
				receiptObj.put("Pre_Sale", "0");
			}

		} catch (Exception e) {
			Utils.logPrint('E', Utils.stackTraceToString(e));
		}
		Utils.logPrint('I', "receiptObj::::" + receiptObj);

		return receiptObj;
	}

}
