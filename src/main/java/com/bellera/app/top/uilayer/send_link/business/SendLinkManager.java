/*
 * Builds and posts a payment-link request for the current sale, and keeps locally stored
 * payment-link tickets in step with their server status. Sending runs from the public
 * getAuthToken, which reads the stored Integration record, to sendPaymentLink, which resolves the
 * portal base URL and posts the JSON from getSendLinkRequest, and ends in a SendLinkInterface
 * callback. Filtered listing reads the tickets for a tag, keeps those whose response message is
 * "Pending", asks the server for each one's status in turn, writes finished ones back through the
 * DAO, then re-reads the tag list and hands it to the StatusCallBack. That walk is driven by the
 * shared transactionIndex field, so two overlapping filtered refreshes on one instance would
 * advance the same counter.
 */
package com.bellera.app.top.uilayer.send_link.business;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.business.models.PreSaleTxnFetchModel;
import com.bellera.app.top.business.models.send_link.SendLink;
import com.bellera.app.top.business.webservice.ApiPath;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.send_link.interfaces.SendLinkInterface;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SendLinkManager {

    /**
     * Position of the next ticket in the pending-status walk; getSendLinkListFilter resets it to 0
     * and updateLocalDb increments it after each ticket, whether or not that ticket was written
     * back.
     */
    int transactionIndex = 0;
    /**
     * Starts a send: looks up the stored auth token and goes on to sendPaymentLink only when the
     * network is connected and the token passes Utils.checkStringValue; a non-String token, an
     * empty token, no network, or an exception while starting the lookup all end in
     * sendLinkInterface.onInvalidToken().
     */
    public void getAuthToken(final Activity activity, final Context context, FeeManager feeManager,
                             final SendLink sendLink, DAO dao, final SendLinkInterface sendLinkInterface) {

        try{

            // Progress notes are appended to the shared UICardPresentScreen.logCatList only when
            // Utils.isLogRequired() is true, here and throughout the file.
            if (Utils.isLogRequired())
                UICardPresentScreen.logCatList.append("Getting authToken").append(", ");

            getAuthToken(context, dao, token -> {

                if (token instanceof String) {
                    final String authToken = (String) token;
                    // Connectivity is checked before the token, so when offline the user gets the
                    // network alert and onInvalidToken even if a valid token is stored.
                    if (Utils.isNetWorkConnected()) {
                        if (Utils.checkStringValue(authToken)) {
                            if (Utils.isLogRequired())
                                UICardPresentScreen.logCatList.append("Got authToken").append(", ");
                            sendPaymentLink(activity,context, feeManager, sendLink, authToken, dao, sendLinkInterface);
                        } else {
                            if (Utils.isLogRequired())
                                UICardPresentScreen.logCatList.append("AuthToken empty").append(", ");

                            sendLinkInterface.onInvalidToken();
                        }
                    } else {
                        if (Utils.isLogRequired())
                            UICardPresentScreen.logCatList.append("Notwork not available").append(", ");
                        Utils.showNetWorkNotAvailableAlert(context);
                        sendLinkInterface.onInvalidToken();
                    }
                } else {
                    if (Utils.isLogRequired())
                        UICardPresentScreen.logCatList.append("AuthToken object not found").append(", ");
                    sendLinkInterface.onInvalidToken();
                }
            });

        }catch (Exception e){
            if (Utils.isLogRequired())
                UICardPresentScreen.logCatList.append("Exception received:").append(e.getMessage()).append(", ");

            sendLinkInterface.onInvalidToken();
        }

    }

    /**
     * Reads the Integration record in doInBackground and reports its AUTH_TOKEN through
     * callBack.getStatus in onPostExecute; a null DAO, a missing record or an empty token are all
     * reported as "", so the callback always receives a String. The context is cast to Activity,
     * so passing a non-Activity context throws ClassCastException.
     */
    public void getAuthToken(Context context, DAO dao, final StatusCallBack callBack) {
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                if (dao != null) {
                    return dao.getIntegData();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof Integration) {
                    final Integration integration = (Integration) object;
                    if (Utils.checkStringValue(integration.getAUTH_TOKEN())) {
                        callBack.getStatus(integration.getAUTH_TOKEN());
                    } else {
                        callBack.getStatus("");
                    }
                } else {
                    callBack.getStatus("");
                }
            }
        };
        backgroundDBTask.execute();
    }

    /**
     * Assigns a fresh invoice number, resolves the portal base URL, builds the request and posts
     * it with authHeader; the progress dialog opened here is closed first in both Retrofit
     * callbacks, so each outcome dismisses it before sendLinkInterface is notified.
     */
    private void sendPaymentLink(Activity activity, Context context, FeeManager feeManager, SendLink sendLink,
                                 String authHeader, DAO dao, SendLinkInterface sendLinkInterface) {


        // Must run before getSendLinkRequest, which reads BaseActivity.getInvoiceNumber() as the
        // transactionReferenceId; each send therefore carries a new 9-digit reference.
        BaseActivity.setInvoiceNumber(Utils.get9DigitRandomNumber());
        NetworkCall networkCall = new NetworkCall();

        // The base URL arrives asynchronously; it is cast to String and later prefixed to the
        // update-invoice path in the request's postAPI field.
        new NetworkCall().getPortalBaseUrl(context,dao, baseUrl -> {

            // getSendLinkRequest catches its own JSON errors, so this catch covers the cast of
            // baseUrl, dialog setup and starting the post, and reports the generic
            // send_link_fail_resp message.
            try{
                if (Utils.isLogRequired())
                    UICardPresentScreen.logCatList.append("Send link api calling").append(", ");

                String requestJson = getSendLinkRequest(feeManager, sendLink, (String) baseUrl, context).toString();
                final ProgressDialog txnProgressDialog = new ProgressDialog(context);
                txnProgressDialog.initDialog(activity, context);
                txnProgressDialog.setDialogMessage(context.getResources().getString(R.string.SENDING_TRANSACTION));

                networkCall.postSendLink(context, authHeader, requestJson, new RetrofitCallBack() {
                    @Override
                    public void onSuccess(int requestCode, Object object) {
                        // Closing the dialog before any branching keeps it from staying on screen
                        // whichever failure or success path follows.
                        txnProgressDialog.closeProgressDialog();

                        if (object != null) {
                            Response<?> _apiResponse = (Response<?>) object;
                            try {
                                // Retrofit fills body() only for a successful HTTP response; its
                                // "information" text is the success message, e.g.
                                // {"information":"Link sent"} gives onSendLinkSuccess("Link
                                // sent"), while a missing or empty field gives
                                // onSendLinkFailure("").
                                if (_apiResponse.body() != null) {
                                    ResponseBody body = (ResponseBody) _apiResponse.body();
                                    // ResponseBody.string() consumes the stream, so the body can
                                    // be read only once; a non-JSON body throws and is reported by
                                    // the outer catch as could_not_init_txn.
                                    JSONObject responseObj = new JSONObject(body.string());

                                    String msg = responseObj.optString("information");

                                    if (Utils.checkStringValue(msg)) {
                                        sendLinkInterface.onSendLinkSuccess(msg);
                                    } else {
                                        sendLinkInterface.onSendLinkFailure("");
                                    }
                                } else if (_apiResponse.errorBody() != null) {
                                    try {
                                        JSONObject resp = new JSONObject(_apiResponse.errorBody().string());
                                        Utils.logPrint('E', "response" + resp.toString());
                                        JSONArray respArray = resp.optJSONArray("errors");
                                        // An absent or empty "errors" array, or a blank message,
                                        // falls back to send_link_fail_resp.
                                        if (respArray != null && respArray.length() > 0) {
                                            // When the first element is not an object,
                                            // optJSONObject returns null and the optString call
                                            // throws; the catch below then reports
                                            // send_link_fail_resp.
                                            JSONObject respObj = respArray.optJSONObject(0);
                                            String errorMessage = respObj.optString("message");
                                            Utils.logPrint('E', "errorMessage" + errorMessage);
                                            if (Utils.checkStringValue(errorMessage)) {
                                                sendLinkInterface.onSendLinkFailure(errorMessage);
                                            } else {
                                                sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
                                            }
                                        } else {
                                            sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
                                        }
                                    } catch (Exception e) {
                                        sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
                                    }
                                } else {
                                    // Neither body nor error body present means no usable reply,
                                    // reported as could_not_init_txn rather than a send failure.
                                    sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.could_not_init_txn));
                                }
                            } catch (Exception e) {
                                sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.could_not_init_txn));
                            }
                        }else{
                            sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.could_not_init_txn));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, Object object) {

                        txnProgressDialog.closeProgressDialog();
                        if (object != null) {
                            try {
                                sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
                            } catch (Exception e) {
                                sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
                            }
                        } else {
                            sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
                        }

                    }
                });

            }catch (Exception e){
                sendLinkInterface.onSendLinkFailure(context.getResources().getString(R.string.send_link_fail_resp));
            }
        });

    }

    /**
     * Assembles the payment-link request from BaseActivity's current sale, the fee settings, the
     * SendLink form and saved preferences. The top level holds merchantAuthentication,
     * transactionRequest, notificationOption, preferences, personalization and customField. If any
     * put throws, the error is logged and the object is returned as filled so far, so a partial
     * request can still be posted.
     */
    private JSONObject getSendLinkRequest(FeeManager feeManager, SendLink sendLink, String updateInvoiceUrl, Context context) {
        JSONObject requestJson = new JSONObject();

        JSONObject merchantAuthentication = new JSONObject();
        JSONObject transactionRequest = new JSONObject();
        JSONObject notificationOption = new JSONObject();
        JSONObject preferences = new JSONObject();
        JSONObject personalisation = new JSONObject();
        JSONObject customField = new JSONObject();

        // Amounts are sent as whole cents in strings: e.g. "10.50" parses to 10.5, times 100.0 is
        // 1050.0, and Math.round yields the long 1050, sent as "1050".
        String baseAmt = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getActualAmount()) * 100.0));
        String totalAmount = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getCardTotalAmount()) * 100.0));
        String totalFeeAmt = String.valueOf(Math.round(Utils.getDoubleValue(String.valueOf(BreakUpManager.getInstance().getTotalFee())) * 100.0));
        String totalFee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getTipAmount()) * 100.0));

        String local_tax = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getLocalTax()) * 100.0));
        String state_tax = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getStateTax()) * 100.0));
        String convenienceFee =  String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getBaseFee()) * 100.0));
        String tipFee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getTipFee()) * 100.0));
        String localTaxFee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getLocalTaxFee()) * 100.0));
        String stateTaxFee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getStateTaxFee()) * 100.0));

        // These three saved strings feed the itemDetails custom field below, which is added only
        // when all three are non-empty.
        CommonAppPreference preference = new CommonAppPreference(context);

        //items List
        String itemsList = preference.getString("itemsList","");
        String preSaveCDTotalInfo = preference.getString("itemsListTotalData", "");
        String preSaveCDDiscountValue = preference.getString("cashDiscountValue", "");

        try {
            //merchantAuthentication
            merchantAuthentication.put("merchantId", BaseActivity.getDeviceTPNNumber());
            // Uses the invoice number assigned in sendPaymentLink just before this request was
            // built.
            merchantAuthentication.put("transactionReferenceId", BaseActivity.getInvoiceNumber());

            //transactionRequest
            transactionRequest.put("transactionType", 1);
            transactionRequest.put("tipsInputPrompt", true);

            // Amount choice: with true cash discount on and the fee removed by the merchant, the
            // base amount is sent (plus savingsMsg when a print-save message exists); with the
            // discount on and the fee kept, the card total is sent; with the discount off, the
            // base amount is sent. E.g. base 10.00 and card total 10.40 send "1040" only in the
            // second case.
            if (feeManager.isTrueCashDiscountEnabled()) {
                if (BaseActivity.isFeeRemovedByMerchant()) {
                    //set base amount
                    transactionRequest.put("amount", baseAmt);
                    if (Utils.checkStringValue(BaseActivity.getPrintSaveMsg()))
                        transactionRequest.put("savingsMsg", BaseActivity.getPrintSaveMsg());
                } else {
                    //set total amount
                    transactionRequest.put("amount", totalAmount);
                }
            } else {
                transactionRequest.put("amount", baseAmt);
            }

            //fee information - make it empty always
            transactionRequest.put("feeAmount", "");
            transactionRequest.put("calculateFee", !BaseActivity.isFeeRemovedByMerchant());
            transactionRequest.put("feeLabel", "");
            transactionRequest.put("feeRemoved", BaseActivity.isFeeRemovedByMerchant());

            //expiry
            transactionRequest.put("expiry", sendLink.getExpiryDays());
            transactionRequest.put("invoiceRefCode", sendLink.getReference());
            transactionRequest.put("invoiceTxn", true);

            //tax
            if (feeManager != null && feeManager.feeIsAvailable() && feeManager.getFeeType().equalsIgnoreCase("4")
                    && !BaseActivity.isFeeRemovedByMerchant()) {
                transactionRequest.put("calculateTax", true);
                transactionRequest.put("lTaxAmount", "");
                transactionRequest.put("lTaxLabel", "");
                transactionRequest.put("gTaxAmount", "");
                transactionRequest.put("gTaxLabel", "");
            } else if (BaseActivity.isTaxRemovedByMerchant()) {
                transactionRequest.put("calculateTax", false);

                // Each tax part is sent only when Utils.isValidAmount accepts its cent value; its
                // fee key (lTaxFee or gTaxFee) is omitted rather than blanked when the fee amount
                // is not valid.
                if (Utils.isValidAmount(local_tax)) {
                    transactionRequest.put("lTaxAmount", local_tax);
                    transactionRequest.put("lTaxLabel", BaseActivity.getLocalTaxLabel());
                    if (Utils.isValidAmount(localTaxFee)) {
                        transactionRequest.put("lTaxFee", localTaxFee);
                    }
                } else {
                    transactionRequest.put("lTaxAmount", "");
                    transactionRequest.put("lTaxLabel", "");
                }

                if (Utils.isValidAmount(state_tax)) {
                    transactionRequest.put("gTaxAmount", state_tax);
                    transactionRequest.put("gTaxLabel", BaseActivity.getStateTaxLabel());
                    if (Utils.isValidAmount(stateTaxFee)) {
                        transactionRequest.put("gTaxFee", stateTaxFee);
                    }
                } else {
                    transactionRequest.put("gTaxAmount", "");
                    transactionRequest.put("gTaxLabel", "");
                }
            } else {
                transactionRequest.put("calculateTax", true);
                transactionRequest.put("lTaxAmount", "");
                transactionRequest.put("lTaxLabel", "");
                transactionRequest.put("gTaxAmount", "");
                transactionRequest.put("gTaxLabel", "");
            }

            // With true cash discount on, discountValue carries the BreakUpManager total fee in
            // cents; with it off the key is absent.
            if (feeManager.isTrueCashDiscountEnabled()) {
                String totalPreSaveCDAmount = String.valueOf(Math.round((Utils.getDoubleValue(convenienceFee) + Utils.getDoubleValue(tipFee) + Utils.getDoubleValue(localTaxFee) + Utils.getDoubleValue(stateTaxFee)) * 100.0));
                transactionRequest.put("discountValue", totalFeeAmt);
            }

            //Tag Labels
            if (Utils.checkStringValue(BaseActivity.getTagLabel1()) && Utils.checkStringValue(BaseActivity.getTagValue1())) {
                JSONObject txReferenceTag1 = new JSONObject();
                txReferenceTag1.put("tagLabel", BaseActivity.getTagLabel1());
                txReferenceTag1.put("tagValue", getEncodedTagValue(BaseActivity.getTagValue1()));
                transactionRequest.put("txReferenceTag1", txReferenceTag1);
            }

            if (Utils.checkStringValue(BaseActivity.getTagLabel2()) && Utils.checkStringValue(BaseActivity.getTagValue2())) {
                JSONObject txReferenceTag2 = new JSONObject();
                txReferenceTag2.put("tagLabel", BaseActivity.getTagLabel2());
                txReferenceTag2.put("tagValue", getEncodedTagValue(BaseActivity.getTagValue2()));
                transactionRequest.put("txReferenceTag2", txReferenceTag2);
            }

            if (Utils.checkStringValue(BaseActivity.getTagLabel3()) && Utils.checkStringValue(BaseActivity.getTagValue3())) {
                JSONObject txReferenceTag3 = new JSONObject();
                txReferenceTag3.put("tagLabel", BaseActivity.getTagLabel3());
                txReferenceTag3.put("tagValue", getEncodedTagValue(BaseActivity.getTagValue3()));
                transactionRequest.put("txReferenceTag3", txReferenceTag3);
            }

            //notificationOption
            notificationOption.put("notifyBySMS", false);
            notificationOption.put("mobileNumber", "");
            notificationOption.put("notifyByPOST", true);
            notificationOption.put("authHeader", ApiPath.getV2PortalAuthHeader());
            notificationOption.put("postAPI", updateInvoiceUrl + ApiPath.getUpdateInvoice());
            notificationOption.put("notifyByRedirect", false);
            notificationOption.put("returnUrl", "");
            notificationOption.put("failureUrl", "");
            notificationOption.put("cancelUrl", "");

            //preferences
            preferences.put("integrationType", 1);
            preferences.put("avsVerification", true);
            preferences.put("eReceipt", true);
            preferences.put("sendPaymentLink", true);
            preferences.put("eReceiptInputPrompt", false);

            preferences.put("customerName", "");
            preferences.put("customerEmail", sendLink.getEmail());
            preferences.put("customerMobile", sendLink.getPhoneNumber());

            //personalisation
            personalisation.put("logoUrl", "");
            personalisation.put("themeColor", "");
            personalisation.put("description", sendLink.getDescription());
            personalisation.put("payNowButtonText", "");
            personalisation.put("buttonColour", "");
            personalisation.put("cancelButtonText", "");

            //main
            requestJson.put("merchantAuthentication", merchantAuthentication);
            requestJson.put("transactionRequest", transactionRequest);
            requestJson.put("notificationOption", notificationOption);
            requestJson.put("preferences", preferences);
            requestJson.put("personalization", personalisation);

            //custom field
            if(Utils.checkStringValue(itemsList) && Utils.checkStringValue(preSaveCDTotalInfo) && Utils.checkStringValue(preSaveCDDiscountValue)) {
                JSONObject itemsListObject = ItemListManager.getInstance().getItemsListObjectForSignUpload(itemsList,preSaveCDTotalInfo,preSaveCDDiscountValue);
                if(itemsListObject != null)
                    customField.put(NetWorkConstants.itemDetails,itemsListObject);
            }
            requestJson.put("customField",customField);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return requestJson;
    }


    /**
     * Only the local-transactions tab does anything here. It shows a loader, reads the tickets for
     * tag, keeps those whose response message equals "Pending" ignoring case, resets
     * transactionIndex and starts the status walk; whichever step ends the walk dismisses the
     * loader and calls callBack. The context must be an Activity.
     */
    public void getSendLinkListFilter(Context context,final DAO dao,boolean isLocalTxnTab, final String tag, final StatusCallBack callBack) {
        if(isLocalTxnTab) {
            Activity activity = (Activity) context;
            final AlertDialog alertDialog = Utils.showLoader(activity, "", context.getResources().getString(R.string.please_wait_msg));
            final ArrayList<PreSaleTicket> transactionList = new ArrayList<>();

            BackgroundDBTask localTxnFetch = new BackgroundDBTask(activity) {
                @Override
                public Object doInBackground() {
                    return dao.fetchSpecifiedTagList(tag);
                }

                @Override
                public void onPostExecute(Object result) {


                    // A non-List result leaves the list empty, so the walk goes straight to
                    // getSendLinkListFilterFinal.
                    if(result instanceof List) {
                        List<PreSaleTicket> list = (List<PreSaleTicket>)result;
                        transactionList.addAll(list);
                    }

                    ArrayList<PreSaleTicket> transactionListTemp = new ArrayList<>();
                    for (int i=0;i<transactionList.size();i++){
                        String status = transactionList.get(i).getResponseMessage();

                        Utils.logPrint('E',"Status msg = " + status);
                        if(Utils.checkStringValue(status) && status.equalsIgnoreCase("Pending")){
                            transactionListTemp.add(transactionList.get(i));
                        }
                    }

                    transactionIndex = 0;
                    getSendLinkListFilterStatus(context, dao, transactionListTemp,alertDialog, callBack, tag);

                }
            };
            localTxnFetch.execute();
        }

    }

    /**
     * One step of the sequential status walk: while transactionIndex is inside the list it queries
     * the server for that ticket's refCode, and updateLocalDb advances the index and calls back
     * here, so requests never overlap. When the list is exhausted or empty it re-reads the tag
     * list from the database. A failed or unreadable reply stops early and returns this in-memory
     * pending list instead: e.g. with three pending tickets and a failure on the second, the
     * callback gets those three, though the first may already be updated in the database.
     */
    private void getSendLinkListFilterStatus(Context context, DAO dao,ArrayList<PreSaleTicket> transactionList,AlertDialog alertDialog,
                                             StatusCallBack callBack,String tag) {
        Utils.logPrint('E',"pre-sale-txn-" + transactionList.size());
        Utils.logPrint('E',"pre-sale-txn-i "+transactionIndex);
        if(transactionList.size() > 0) {
            if (transactionIndex < transactionList.size()) {
                final PreSaleTicket preSale = transactionList.get(transactionIndex);
                // position is captured for the callbacks because transactionIndex moves on before
                // they log it.
                final int position = transactionIndex;
               String invoice = transactionList.get(transactionIndex).getRefCode();
                NetworkCall networkCall= new NetworkCall();
                networkCall.getPreSaleTxnStatus(context, BaseActivity.getDeviceTPNNumber(), transactionList.get(transactionIndex).getRefCode(), dao, new RetrofitUpdateCallBack() {
                    @Override
                    public void onSuccess(int requestCode, Object object) {
                        Utils.logPrint('E',"pre-sale-txn-" + invoice);


                        Response<?> _apiResponse = (Response<?>) object;
                        try {
                            if (_apiResponse.body() != null) {
                                ResponseBody body = (ResponseBody) _apiResponse.body();
                                final String json = body.string();
                                Gson gson = new Gson();
                                PreSaleTxnFetchModel responseObj= gson.fromJson(json,PreSaleTxnFetchModel.class);
                                // A reply without a status ends the walk early with the pending
                                // list, like a failed request.
                                if(responseObj != null && responseObj.getStatus() != null) {
                                   updateLocalDb(context, dao, preSale, responseObj,alertDialog, callBack, position, tag,transactionList);
                                } else {
                                    alertDialog.dismiss();
                                    callBack.getStatus(transactionList);
                                }

                            }else {
                                alertDialog.dismiss();
                                callBack.getStatus(transactionList);
                            }
                        }catch(Exception e) {
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                            alertDialog.dismiss();
                            callBack.getStatus(transactionList);
                        }

                    }

                    @Override
                    public void onFailure(int requestCode, Object object) {
                        alertDialog.dismiss();
                        callBack.getStatus(transactionList);

                    }

                    // No use is made of the Call handle, so the request cannot be cancelled from
                    // here.
                    @Override
                    public void getCall(Call<ResponseBody> call) {

                    }

                });

            } else {
                getSendLinkListFilterFinal(context, tag, callBack,alertDialog,dao);
            }
        } else {
            getSendLinkListFilterFinal(context, tag, callBack,alertDialog,dao);
        }

    }

    /**
     * Final step: re-reads every ticket for tag from the database, so the result includes
     * non-pending tickets and any statuses just written back, then dismisses the loader and
     * reports. alertDialog must be non-null, and the context must be an Activity.
     */
    public void getSendLinkListFilterFinal(Context context, final String tag,final StatusCallBack callBack,final AlertDialog alertDialog,final DAO dao) {
        Activity activity = (Activity) context;
        final ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
        BackgroundDBTask localTxnFetch = new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.fetchSpecifiedTagList(tag);
            }

            @Override
            public void onPostExecute(Object result) {
                if(result instanceof List) {
                    List<PreSaleTicket> list = (List<PreSaleTicket>)result;
                    transactionList.addAll(list);
                }
                alertDialog.dismiss();
                callBack.getStatus(transactionList);
            }
        };
        localTxnFetch.execute();
    }

    /**
     * Decides whether a fetched status is written back. The status comes from the top-level
     * getStatus, but only when the data's response message is non-empty; otherwise it stays blank
     * and the ticket is skipped. A null data object throws here, and the caller's catch turns that
     * into an early finish.
     */
    private void updateLocalDb(Context activity, DAO dao,
                               final PreSaleTicket preSale, PreSaleTxnFetchModel responseObj, AlertDialog alertDialog, StatusCallBack callBack, int position,
                               String tag,ArrayList<PreSaleTicket> transactionList) {
        final PreSaleTxnFetchModel fetchModel = responseObj;

        String status = "";
        if(Utils.checkStringValue(responseObj.getData().getResponseMessage())) {
            status = responseObj.getStatus();
        }

        // Only a non-empty, non-Pending status triggers a write: the stored ticket is looked up by
        // refCode, filled from the reply and updated. The walk advances in onPostExecute even when
        // no stored ticket matches; a still-pending ticket advances at once without database work.
        if(Utils.checkStringValue(status) && !status.equalsIgnoreCase("Pending")) {
            BackgroundDBTask localTxnFetch = new BackgroundDBTask((Activity) activity) {
                @Override
                public Object doInBackground() {
                    Utils.logPrint('E',"pre-sale-txn-doinbg");
                    PreSaleTicket pre = dao.findPreSaleTicket(preSale.getRefCode());
                    if (pre != null) {
                        setDataIntoObject(pre, fetchModel);
                        dao.updatePreSaleTicket(pre);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                    Utils.logPrint('E',"pre-sale-txn-doinPostExecute" + position+ transactionList.size());
                    transactionIndex++;
                    getSendLinkListFilterStatus(activity, dao, transactionList, alertDialog, callBack, tag);
                }
            };
            localTxnFetch.execute();
        } else {
            Utils.logPrint('E',"pre-sale-txn-else" + position+ transactionList.size());
            transactionIndex++;
            getSendLinkListFilterStatus(activity, dao, transactionList, alertDialog, callBack, tag);
        }

    }

    /**
     * Copies fifteen fields from the reply's data onto the stored ticket, from the response
     * message and amounts to card, batch and approval details; refCode is not touched, so the
     * ticket keeps the key it was found by.
     */
    private void setDataIntoObject(PreSaleTicket preSale, PreSaleTxnFetchModel responseObj) {
        preSale.setResponseMessage(responseObj.getData().getResponseMessage());
        preSale.setTotalAmount(responseObj.getData().getTotalAmount());
        preSale.setAmount(responseObj.getData().getAmount());
        preSale.setTips(responseObj.getData().getTips());
        preSale.setCustomFee(responseObj.getData().getCustomFee());
        preSale.setLocalTax(responseObj.getData().getLocalTax());
        preSale.setStateTax(responseObj.getData().getStateTax());
        preSale.setCardType(responseObj.getData().getCardType());
        preSale.setCardLast4Digit(responseObj.getData().getCardLast4Digit());
        preSale.setTransactionNumber(responseObj.getData().getTransactionNumber());
        preSale.setTransactionId(responseObj.getData().getTransactionId());
        preSale.setBatchNumber(responseObj.getData().getBatchNumber());
        preSale.setRrn(responseObj.getData().getRrn());
        preSale.setResponseApprovalCode(responseObj.getData().getResponseApprovalCode());
        preSale.setResponseCode(responseObj.getData().getResponseCode());
    }
    

    /**
     * On the local tab, loads every stored payment-link ticket behind a loader and passes the
     * list, possibly empty, to callBack. Otherwise it only shows the no-network alert when offline
     * and does not call callBack.
     */
    public void getSendLinkList(Context context,boolean isLocalTxnTab, DAO dao,final StatusCallBack callBack) {
        if (isLocalTxnTab) {
            Activity activity = (Activity) context;
            final AlertDialog alertDialog = Utils.showLoader(activity, "",
                    context.getResources().getString(R.string.please_wait_msg));
            final ArrayList<PreSaleTicket> transactionList = new ArrayList<>();
            BackgroundDBTask localTxnFetch = new BackgroundDBTask(activity) {
                @Override
                public Object doInBackground() {
                    return dao.getAllSendPaymentLinks();
                }

                @Override
                public void onPostExecute(Object result) {
                    if(result instanceof List) {
                        List<PreSaleTicket> list = (List<PreSaleTicket>)result;
                        transactionList.addAll(list);
                    }
                    alertDialog.dismiss();
                    callBack.getStatus(transactionList);
                }
            };
            localTxnFetch.execute();
        } else {
            if(!Utils.isNetWorkConnected()){
                Utils.showNetWorkNotAvailableAlert(context);
            }
        }
    }

    /**
     * The three tag builders in getSendLinkRequest all pass their values through here, and it
     * returns the value as given.
     */
    private String getEncodedTagValue(String tagValue) {
        return tagValue;
        
    }


    public void isSendLinkEnabled(final Context context, StatusCallBack callBack) {
    }

    public void getFilteredListFromWebService(String ref){
    }

}
