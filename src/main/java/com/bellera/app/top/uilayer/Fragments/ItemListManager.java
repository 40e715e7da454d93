/*
 * Turns a list of item prices and their totals into two JSON shapes and keeps them between
 * screens. getItemListPrintFormat builds the printer payload: a "format" name plus a "data" object
 * holding the header, a compact timestamp, the per-item rows and the totals row.
 * storeDataInPreference saves the print payload, the Gson-serialized item list and total, and the
 * discount text under four keys, and clearItemsPreferenceValues removes those same keys.
 * getItemsListObjectForSignUpload parses the serialized list and total strings back with Gson and
 * rebuilds them as an upload object keyed by NetWorkConstants names.
 */
package com.bellera.app.top.uilayer.Fragments;

import android.content.Context;

import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListManager {

    /**
     * Created lazily by getInstance on first use; the class has no other fields, so the shared
     * instance carries no data from one call to the next.
     */
    private static ItemListManager itemListManager;

    public static ItemListManager getInstance() {
        if (itemListManager == null) itemListManager = new ItemListManager();
        return itemListManager;
    }

    public JSONObject getItemListPrintFormat(Receipt receipt, ArrayList<ItemsListItem> itemsList,
                                             ItemsListItem itemsListTotal, String saving) {
        JSONObject printFormat = new JSONObject();
        JSONObject dataObject = new JSONObject();

        try {
            dataObject.put("h1", receipt.getHEADER1()); //Header
            dataObject.put("title", "Items List");
            // Date and time strings are concatenated and then stripped of hyphens, colons and
            // spaces, so the stamp carries none of those separators.
            dataObject.put("datetime", (Utils.getCurrentDate() + Utils.getCurrentTime()).replace("-", "")
                    .replace(":", "").replace(" ", "").trim());
            // Records counts the rows actually in the list, while the totals row carries whatever
            // count the caller put in itemsListTotal.
            dataObject.put("Records", itemsList.size());

            JSONArray itemsArray = getItemsPrintFrame(itemsList);

            dataObject.put("list", itemsArray);//one entry per item, each an array of 3 values

            // The totals row keeps the same order as each item row (number or count, cash, card),
            // but here the amounts are not passed through getAmountWithoutDollarSign.
            dataObject.put("totals", getTotalArrayForPrint(itemsListTotal));

            dataObject.put("savings", "Cash Discount : " + saving);

            printFormat.put("format", "items");//print format name
            printFormat.put("data", dataObject);

            // On JSONException the log entry is the only trace, and the partly filled printFormat
            // is still returned, so callers always get a non-null object.
            Utils.logPrint('I', "TCD getItemListPrintFormat : " + printFormat);

        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return printFormat;
    }

    private JSONArray getTotalArrayForPrint(ItemsListItem itemsListTotal) {
        JSONArray jsonArray = new JSONArray();

        jsonArray.put(itemsListTotal.getItemNumber());
        jsonArray.put(itemsListTotal.getCashAmount());
        jsonArray.put(itemsListTotal.getCardAmount());

        return jsonArray;
    }

    /**
     * Each row is wrapped as {"item": [number, cash, card]}, with both amounts run through
     * Utils.getAmountWithoutDollarSign; an empty list gives an empty array.
     */
    private JSONArray getItemsPrintFrame(ArrayList<ItemsListItem> itemsList) {

        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < itemsList.size(); i++) {
                ItemsListItem item = itemsList.get(i);

                JSONObject dataObject = new JSONObject();
                JSONArray dataSubArray = new JSONArray();

                dataSubArray.put(item.getItemNumber());
                dataSubArray.put(Utils.getAmountWithoutDollarSign(item.getCashAmount()));
                dataSubArray.put(Utils.getAmountWithoutDollarSign(item.getCardAmount()));

                dataObject.put("item", dataSubArray);
                jsonArray.put(dataObject);
            }

        } catch (JSONException e) {
        }

        return jsonArray;
    }

    /**
     * The list and total are stored as Gson JSON so that getItemsListObjectForSignUpload can parse
     * them back with the matching types.
     */
    public void storeDataInPreference(ItemsListItem listTotalItem, JSONObject itemsPrintDate,
                                      Context context, ArrayList<ItemsListItem> itemsList, String cashDiscountValue) {
        CommonAppPreference commonAppPreference = new CommonAppPreference(context);
        commonAppPreference.putString("itemsPrintData", itemsPrintDate.toString());
        commonAppPreference.putString("itemsList", getInstance().convertListToJson(itemsList));
        commonAppPreference.putString("itemsListTotalData", getInstance().getItemsTotalInString(listTotalItem));
        commonAppPreference.putString("cashDiscountValue", cashDiscountValue);
    }

    public String convertListToJson(ArrayList<ItemsListItem> itemsList) {
        Gson gson = new Gson();
        String json = gson.toJson(itemsList);
        Utils.logPrint('I', "TCD convertListToJson json : " + json);
        return json;
    }

    /**
     * Wraps the three strings in an ItemsListItem first, so the result has the same JSON shape as
     * the single-argument overload.
     */
    public String getItemsTotalInString(String count, String cashTotal, String cardTotal) {
        ItemsListItem itemsListTotal = new ItemsListItem(count, cashTotal, cardTotal);
        Gson gson = new Gson();
        return gson.toJson(itemsListTotal);
    }

    public String getItemsTotalInString(ItemsListItem itemsListTotal) {
        Gson gson = new Gson();
        return gson.toJson(itemsListTotal);
    }

    private ItemsListItem getItemTotalFromString(String listTotalInString) {
        Gson gson = new Gson();
        ItemsListItem itemsListTotal = gson.fromJson(listTotalInString, ItemsListItem.class);
        return itemsListTotal;
    }

    private ArrayList<ItemsListItem> getItemsListFromString(String itemsListString) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the generic ArrayList<ItemsListItem> type,
        // which Gson needs to build ItemsListItem elements instead of generic maps.
        Type type = new TypeToken<ArrayList<ItemsListItem>>() {
        }.getType();
        ArrayList<ItemsListItem> exampleList = gson.fromJson(itemsListString, type);
        Utils.logPrint('I', "TCD ItemListManager getItemsListFromString arrayList : " + exampleList);
        return exampleList;
    }

    /**
     * Returns null when the stored list parses to null or to an empty list, and also after a
     * JSONException, so callers must check for null.
     */
    public JSONObject getItemsListObjectForSignUpload(String itemsListString, String listTotalItemInString, String cashDiscount) {
        ArrayList<ItemsListItem> itemsList = getItemsListFromString(itemsListString);
        ItemsListItem listTotalItem = getItemTotalFromString(listTotalItemInString);
        JSONObject itemsDetailsObject = new JSONObject();

        try {
            if (itemsList != null && itemsList.size() > 0) {
                JSONArray itemsArray = new JSONArray();

                for (int i = 0; i < itemsList.size(); i++) {
                    ItemsListItem item = itemsList.get(i);

                    JSONObject itemObject = new JSONObject();
                    // The leading marker is removed from the item number, so "#3" is sent as id
                    // "3".
                    itemObject.put(NetWorkConstants.id, item.getItemNumber().replace("#", "").trim());
                    itemObject.put(NetWorkConstants.cashPrice, Utils.getAmountWithoutDollarSign(item.getCashAmount()));
                    itemObject.put(NetWorkConstants.cardPrice, Utils.getAmountWithoutDollarSign(item.getCardAmount()));

                    itemsArray.put(itemObject);
                }

                itemsDetailsObject.put(NetWorkConstants.itemList, itemsArray);
                itemsDetailsObject.put(NetWorkConstants.count, listTotalItem.getItemNumber());
                itemsDetailsObject.put(NetWorkConstants.cashTotal, Utils.getAmountWithoutDollarSign(listTotalItem.getCashAmount()));
                itemsDetailsObject.put(NetWorkConstants.cardTotal, Utils.getAmountWithoutDollarSign(listTotalItem.getCardAmount()));
                itemsDetailsObject.put("cashDiscount", Utils.getAmountWithoutDollarSign(cashDiscount));

                Utils.logPrint('I', "TCD ItemListManager itemsDetailsObject :" + itemsDetailsObject);

                return itemsDetailsObject;
            }
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return null;
    }

    /**
     * Removes exactly the four keys written by storeDataInPreference.
     */
    public void clearItemsPreferenceValues(Context context) {
        CommonAppPreference commonAppPreference = new CommonAppPreference(context);

        commonAppPreference.clearPreferenceValue("itemsPrintData");
        commonAppPreference.clearPreferenceValue("itemsList");
        commonAppPreference.clearPreferenceValue("itemsListTotalData");
        commonAppPreference.clearPreferenceValue("cashDiscountValue");
    }
}
