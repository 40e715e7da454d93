/*
 * Builds a JSON print description for an item receipt, plus helpers for device-specific
 * formatting. The framing methods take a request whose "format" is "items" in any case and whose
 * "data" may hold h1, title, datetime, list, totals and savings. They return {"body": [...]},
 * where each line has "data" text and a "format" array of size, two letter codes and an alignment
 * letter. Separator, blank-line and date layouts are picked per call from Utils model checks.
 * Printer progress goes to an optional PrinterInterface.
 */
package com.bellera.app.top.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.bellera.app.top.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintItemsList {
    private final Context context;
    private final String printFormatResult;
    private final String deviceModel;
    /**
     * May stay null; every notifier wrapper checks it before calling, so callers need not.
     */
    private PrinterInterface printerInterface;
    private final Bitmap bitmap = null;
    private boolean printStartedOnce = false, printDoneOnce = false;

    public PrintItemsList(Context context, String printFormatResult, String deviceModel) {
        this.context = context;
        this.printFormatResult = printFormatResult;
        this.deviceModel = deviceModel;
    }



    public void setPrinterInterface(PrinterInterface printerInterface) {
        this.printerInterface = printerInterface;
    }

    /**
     * R maps to "true"; N and every other code map to "false". A null argument throws
     * NullPointerException, because switch on a String dereferences it.
     */
    private String getInvertForWizar(String invertText) {
        switch (invertText) {
            case "R":
                return "true";
            case "N":
            default:
                return "false";
        }
    }

    /**
     * Only B means bold ("true"); N or any other code yields "false". The bold helpers put B in
     * the second slot of the format array.
     */
    private String getStyleForWizar(String styleText) {
        switch (styleText) {
            case "B":
                return "true";
            case "N":
            default:
                return "false";
        }
    }
    /**
     * L and R map to left and right; C and any unrecognized code fall through to center, so "X"
     * prints centered.
     */
    private String getAlignmentForWizar(String alignText) {
        switch (alignText) {
            case "L":
                return "left";
            case "R":
                return "right";
            case "C":
            default:
                return "center";
        }
    }

    /**
     * Returns an empty object when the input is null, has no "format", a format other than
     * "items", or no "data". Append order fixes printed order: h1, a blank line, title between
     * double rules, date then single rule, column header, star rule, items, single rule, totals,
     * two blanks, savings.
     */
    private JSONObject framePrintWizarJson(JSONObject dataObject) {

        JSONObject senderObject = new JSONObject();
        JSONObject printDataObject = new JSONObject();
        JSONObject singleObject;
        JSONArray printArray = new JSONArray();
        if (dataObject != null) {

            try {
                Utils.logPrint('I', "TCD framePrintJson printRequest : "+dataObject);

                if (dataObject.has("format")) {
                    String format = dataObject.getString("format");
                    if (format.equalsIgnoreCase("items")) {
                        Utils.logPrint('I', "TCD framePrintJson format : "+format);

                        if (dataObject.has("data")) {
                            JSONObject itemDetailsObject = dataObject.getJSONObject("data");
                            Utils.logPrint('I', "TCD framePrintJson dataObject : "+itemDetailsObject);

                            if (itemDetailsObject.has("h1")) {
                                singleObject = new JSONObject();
                                singleObject.put("data", itemDetailsObject.getString("h1"));
                                singleObject.put("format", getNormalFont());
                                printArray.put(singleObject);
                            }
                            // Added even when h1 is absent, so the body always starts with at
                            // least one blank line.
                            printArray.put(getEmptyLine());

                            /*---------------- Title -------------------------*/
                            if (itemDetailsObject.has("title")) {
                                printArray.put(getDoubleSeparatorLine());
                                singleObject = new JSONObject();
                                singleObject.put("data", itemDetailsObject.getString("title"));
                                singleObject.put("format", getNormalFont());
                                printArray.put(singleObject);
                                printArray.put(getDoubleSeparatorLine());
                            }
                            /*---------------- Date & Time -------------------------*/
                            if (itemDetailsObject.has("datetime")) {
                                Utils.logPrint('I', "TCD framePrintJson datetime ");
                                singleObject = new JSONObject();
                                // dateParser reshapes a yyyyMMddHHmmss value; text it cannot parse
                                // is printed as given.
                                singleObject.put("data", dateParser(itemDetailsObject.getString("datetime")));
                                singleObject.put("format", getSmallNormalFont());
                                printArray.put(singleObject);
                                printArray.put(getSingleSeparatorLine());
                            }
                            /*---------------- List Items -------------------------*/
                            if (itemDetailsObject.has("list")) {
                                JSONArray listItemJsonArray = itemDetailsObject.getJSONArray("list");
                                printArray.put(getListTitles());
                                printArray.put(getStarSeparatorLine());
                                // Appends straight into printArray, one line per list entry,
                                // between the header and the closing rule.
                                getFramedListItems(printArray, listItemJsonArray);
                                printArray.put(getSingleSeparatorLine());
                            }
                            /*---------------- Totals -------------------------*/
                            if (itemDetailsObject.has("totals")) {
                                singleObject = new JSONObject();
                                JSONArray totalValuesArray = itemDetailsObject.getJSONArray("totals");
                                // totals needs at least three entries, each a String. A short
                                // array throws JSONException and drops the whole body; a
                                // non-String throws ClassCastException, which this catch does not
                                // handle. For example, ["Total","10.00","10.30"] prints as "Total
                                // / 10.00 / 10.30".
                                singleObject.put("data", mergeStrings((String) totalValuesArray.get(0), (String) totalValuesArray.get(1), (String) totalValuesArray.get(2)));
                                singleObject.put("format", getBoldFont());
                                printArray.put(singleObject);
                            }
                            printArray.put(getEmptyLine());
                            printArray.put(getEmptyLine());
                            /*---------------- Savings -------------------------*/
                            if (itemDetailsObject.has("savings")) {
                                singleObject = new JSONObject();
                                singleObject.put("data", itemDetailsObject.getString("savings"));
                                singleObject.put("format", getBoldFont());
                                printArray.put(singleObject);
                            }

                            // "body" is put last, so any JSONException earlier leaves the returned
                            // object without a body instead of half-filled.
                            printDataObject.put("body", printArray);
                        }
                    }
                }


            } catch (JSONException e) {
                Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
            }
        }

        return printDataObject;
    }


    /**
     * Performs the same steps in the same order as framePrintWizarJson. Model-specific output
     * comes only from the line helpers, which query the model themselves, so both methods give
     * identical results on the same device.
     */
    private JSONObject framePrintTordedexJson(JSONObject dataObject) {

        JSONObject senderObject = new JSONObject();
        JSONObject printDataObject = new JSONObject();
        JSONObject singleObject;
        JSONArray printArray = new JSONArray();
        if (dataObject != null) {
            try {
                Utils.logPrint('I', "TCD framePrintJson printRequest : "+dataObject);
                if (dataObject.has("format")) {
                    String format = dataObject.getString("format");
                    if (format.equalsIgnoreCase("items")) {
                        Utils.logPrint('I', "TCD framePrintJson format : "+format);

                        if (dataObject.has("data")) {
                            JSONObject itemDetailsObject = dataObject.getJSONObject("data");
                            Utils.logPrint('I', "TCD framePrintJson dataObject : "+itemDetailsObject);

                            if (itemDetailsObject.has("h1")) {
                                singleObject = new JSONObject();
                                singleObject.put("data", itemDetailsObject.getString("h1"));
                                singleObject.put("format", getNormalFont());
                                printArray.put(singleObject);
                            }
                            printArray.put(getEmptyLine());

                            /*---------------- Title -------------------------*/
                            if (itemDetailsObject.has("title")) {
                                printArray.put(getDoubleSeparatorLine());
                                singleObject = new JSONObject();
                                singleObject.put("data", itemDetailsObject.getString("title"));
                                singleObject.put("format", getNormalFont());
                                printArray.put(singleObject);
                                printArray.put(getDoubleSeparatorLine());
                            }
                            /*---------------- Date & Time -------------------------*/
                            if (itemDetailsObject.has("datetime")) {
                                Utils.logPrint('I', "TCD framePrintJson datetime ");
                                singleObject = new JSONObject();
                                singleObject.put("data", dateParser(itemDetailsObject.getString("datetime")));
                                singleObject.put("format", getSmallNormalFont());
                                printArray.put(singleObject);
                                printArray.put(getSingleSeparatorLine());
                            }
                            /*---------------- List Items -------------------------*/
                            if (itemDetailsObject.has("list")) {
                                JSONArray listItemJsonArray = itemDetailsObject.getJSONArray("list");
                                printArray.put(getListTitles());
                                printArray.put(getStarSeparatorLine());
                                getFramedListItems(printArray, listItemJsonArray);
                                printArray.put(getSingleSeparatorLine());
                            }
                            /*---------------- Totals -------------------------*/
                            if (itemDetailsObject.has("totals")) {
                                singleObject = new JSONObject();
                                JSONArray totalValuesArray = itemDetailsObject.getJSONArray("totals");
                                singleObject.put("data", mergeStrings((String) totalValuesArray.get(0), (String) totalValuesArray.get(1), (String) totalValuesArray.get(2)));
                                singleObject.put("format", getBoldFont());
                                printArray.put(singleObject);
                            }
                            printArray.put(getEmptyLine());
                            printArray.put(getEmptyLine());
                            /*---------------- Savings -------------------------*/
                            if (itemDetailsObject.has("savings")) {
                                singleObject = new JSONObject();
                                singleObject.put("data", itemDetailsObject.getString("savings"));
                                singleObject.put("format", getBoldFont());
                                printArray.put(singleObject);
                            }

                            printDataObject.put("body", printArray);
                        }
                    }
                }


            } catch (JSONException e) {
                Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
            }
        }

        return printDataObject;
    }

    /**
     * Column header "Item / Cash Price / Card Price" in small bold. Its three slots line up with
     * the three strings each list item and the totals row supply.
     */
    private JSONObject getListTitles() {
        JSONObject singleItem = new JSONObject();
        try {
            singleItem.put("data", mergeStrings("Item", "Cash Price", "Card Price"));
            singleItem.put("format", getSmallBoldFont());
        } catch (JSONException e) {
            Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
        }
        return singleItem;
    }

    /**
     * Joins with " / " and adds no padding or width fitting, so long values are not aligned into
     * columns. A null argument appears as the text "null" through string concatenation.
     */
    private String mergeStrings(String item1, String item2, String item3) {
        return item1 + " / " + item2 + " / " + item3;
    }

    /**
     * Returns [28, "N", "N", "C"]: size 28, no bold, second code N, centered. A new array is built
     * on each call, so a line can change its own format without affecting others.
     */
    private JSONArray getNormalFont() {
        JSONArray format = new JSONArray();
        format.put(28);  //Size
        format.put("N");
        format.put("N");
        format.put("C");  //Alignment
        return format;
    }

    /**
     * Same as getNormalFont but at size 24.
     */
    private JSONArray getSmallNormalFont() {
        JSONArray format = new JSONArray();
        format.put(24);  //Size
        format.put("N");
        format.put("N");
        format.put("C");  //Alignment
        return format;
    }

    /**
     * Size 28 with B in the style slot; used for totals and savings.
     */
    private JSONArray getBoldFont() {
        JSONArray format = new JSONArray();
        format.put(28);  //Size
        format.put("B");
        format.put("N");
        format.put("C");  //Alignment
        return format;
    }

    /**
     * Size 24 bold; used only by the column header.
     */
    private JSONArray getSmallBoldFont() {
        JSONArray format = new JSONArray();
        format.put(24);  //Size
        format.put("B");
        format.put("N");
        format.put("C");  //Alignment
        return format;
    }

    /**
     * Each entry must be an object whose "item" array holds three Strings: name, quantity and
     * price. ["Tea","2","3.00"] becomes "Tea / 2 / 3.00" in small normal font. A null listItems
     * appends nothing.
     */
    private void getFramedListItems(JSONArray printArray, JSONArray listItems) {

        String itemName, quantity, price;
        JSONObject singleListItem;
        if (listItems != null) {
            try {
                for (int i = 0; i < listItems.length(); i++) {
                    singleListItem = new JSONObject();
                    // A non-object entry throws ClassCastException here, which the JSONException
                    // catch below does not stop.
                    JSONObject listObject = (JSONObject) listItems.get(i);
                    if (listObject.has("item")) {
                        JSONArray columnArray = listObject.getJSONArray("item");
                        itemName = (String) columnArray.get(0);
                        quantity = (String) columnArray.get(1);
                        price = (String) columnArray.get(2);

                        singleListItem.put("data", mergeStrings(itemName, quantity, price));
                        singleListItem.put("format", getSmallNormalFont());
                    }
                    // Appended even when "item" is missing, so such an entry adds an empty {} line
                    // with neither data nor format.
                    printArray.put(singleListItem);
                }
            } catch (JSONException e) {
                Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Reads 14 digits in yyyyMMddHHmmss form. Returns MM/dd/yyyy, a run of spaces, then HH:mm.
     * Models matching isTordedexPOSModel get a wider gap; all other models share one width.
     */
    public String dateParser(String dateAndTime) {

        String formattedCurrentDate;
        // Formatters are built per call rather than shared, because SimpleDateFormat instances
        // hold mutable state. This parser is lenient by default, so out-of-range fields roll over
        // into the next unit instead of failing, and it reads from the start without requiring the
        // whole string to match.
        SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat outputFormat;


        if (Utils.isTordedexPOSModel(Utils.getModel())) {
            outputFormat = new SimpleDateFormat("MM/dd/yyyy                     HH:mm");
        } else if (Utils.isWizorPOSModel(Utils.getModel())) {
            // This branch and the fallback below use the same pattern, so Wizor and unrecognized
            // models print alike.
            outputFormat = new SimpleDateFormat("MM/dd/yyyy                 HH:mm");
        } else {
            outputFormat = new SimpleDateFormat("MM/dd/yyyy                 HH:mm");
        }
        Date parsed = null;
        try {
            parsed = SDF.parse(dateAndTime);
        } catch (ParseException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        // On a parse failure the raw input is returned, so the receipt still shows the original
        // text instead of failing.
        formattedCurrentDate = parsed != null ? outputFormat.format(parsed) : dateAndTime;

        return formattedCurrentDate;
    }

    /**
     * On models matching isTordedexPOSModel the blank line is an empty string; on all others it is
     * "\n".
     */
    private JSONObject getEmptyLine() {
        // The blank line uses size 24, normal style and centered, like the small normal font.
        JSONObject emptyObject = new JSONObject();
        JSONArray format = new JSONArray();
        format.put(24);  //Size
        format.put("N");
        format.put("N");
        format.put("C");  //Alignment
        try {

            if (Utils.isTordedexPOSModel(Utils.getModel())) {
                emptyObject.put("data", "");
            } else {
                emptyObject.put("data", "\n");
            }
            emptyObject.put("format", format);

        } catch (JSONException e) {
            Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
        }
        return emptyObject;
    }

    /**
     * Identical on every model, unlike the dashed and starred rules, which vary with the model.
     */
    private JSONObject getDoubleSeparatorLine() {
        JSONObject singleObject = new JSONObject();
        JSONArray format = new JSONArray();
        format.put(28);  //Size
        format.put("N");
        format.put("N");
        format.put("C");  //Alignment
        try {
            singleObject.put("data", "= = = = = = = = = = = = = = = = ");
            singleObject.put("format", format);
        } catch (JSONException e) {
            Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
        }
        return singleObject;
    }

    /**
     * Models matching isTordedexPOSModel get a longer dashed run; the Wizor and fallback branches
     * share one shorter string.
     */
    private JSONObject getSingleSeparatorLine() {
        JSONObject singleObject = new JSONObject();
        JSONArray format = new JSONArray();
        format.put(28);  //Size
        format.put("N");
        format.put("N");
        format.put("C");  //Alignment
        try {

            if (Utils.isTordedexPOSModel(Utils.getModel())) {
                singleObject.put("data", "- - - - - - - - - - - - - - - - - - - - -");
            } else if (Utils.isWizorPOSModel(Utils.getModel())) {
                singleObject.put("data", "- - - - - - - - - - - - - - - -");
            } else {
                singleObject.put("data", "- - - - - - - - - - - - - - - -");
            }
            singleObject.put("format", format);

        } catch (JSONException e) {
            Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
        }
        return singleObject;
    }

    /**
     * Here models matching isTordedexPOSModel get the shorter run of stars, the reverse of the
     * dashed rule; Wizor and fallback share the longer one.
     */
    private JSONObject getStarSeparatorLine() {
        JSONObject singleObject = new JSONObject();
        JSONArray format = new JSONArray();
        format.put(28);
        format.put("N");
        format.put("N");
        format.put("C");  //Alignment
        try {

            if (Utils.isTordedexPOSModel(Utils.getModel())) {
                singleObject.put("data", "****************************");
            } else if (Utils.isWizorPOSModel(Utils.getModel())) {
                singleObject.put("data", "*******************************");
            } else {
                singleObject.put("data", "*******************************");
            }
            singleObject.put("format", format);

        } catch (JSONException e) {
            Utils.logPrint('E', "TCD " + Utils.stackTraceToString(e));
        }
        return singleObject;
    }

    /**
     * Each of the four notifier wrappers forwards only when a PrinterInterface has been set;
     * otherwise the event is silently ignored.
     */
    private void onPrintingStarted() {
        if (printerInterface != null)
            printerInterface.onPrintingStarted();
    }

    private void onPrintProcessing() {
        if (printerInterface != null)
            printerInterface.onPrintProcessing();
    }

    private void onPrintDone() {
        if (printerInterface != null)
            printerInterface.onPrintDone();
    }

    private void onPrintFailed(int errorCode) {
        if (printerInterface != null)
            printerInterface.onPrintFailed(errorCode);
    }

    /**
     * Stretches the drawable's bitmap to exactly 350 by 100, ignoring its aspect ratio. A 700 by
     * 400 source gets scales 0.5 and 0.25. Passing false turns off filtering, so pixels are
     * sampled without smoothing.
     */
    private Bitmap getBitmap(BitmapDrawable mBitmap) {
        Bitmap bmp = mBitmap.getBitmap();
        int width = 350;
        int height = 100;
        float scaleWidth = ((float) width) / bmp.getWidth();
        float scaleHeight = ((float) height) / bmp.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
    }

    /**
     * Above 28 gives "large", 24 through 28 gives "medium", and anything lower gives "small". So
     * the 28 and 24 sizes used in this class both map to "medium", while 32 gives "large" and 20
     * gives "small".
     */
    private String getSizeForWizar(int fontSize) {
        if (fontSize > 28) {
            return "large";
        } else if (fontSize >= 24)
            return "medium";
        else
            return "small";
    }

    public void triggerPrinter(Context context, JSONObject frameObject) {
    }

    public void tordedexPrintData(Context context, JSONObject printData) {
    }

}
