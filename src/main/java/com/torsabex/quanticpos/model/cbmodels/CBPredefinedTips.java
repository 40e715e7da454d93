package com.torsabex.quanticpos.model.cbmodels;

import com.torsabex.quanticpos.model.CBModelObjects;
import java.util.HashMap;
import java.util.Map;

/**
 * A predefined tip of a location (docType "predefinedTips"): a percentage or amount offered on the
 * tip screens. Its users read it both through fields and through getters.
 */
public class CBPredefinedTips {
    public String tipsID = "";
    public String locationID = "";
    public String docType = CBModelObjects.INSTANCE.getCB_DocType_Predefined_Tips();
    public Integer isCustom = 0;
    public String tipLabel = "";
    public String tipType = "";
    public Double value = 0.0;
    public Integer sortingOrder = 0;

    public Integer isCustom() { return isCustom; }

    public String getTipLabel() { return tipLabel; }

    public String getTipType() { return tipType; }

    public Double getValue() { return value; }

    /** Fills this instance in place; a missing key or one of another type keeps the field. */
    public CBPredefinedTips getObjectFromDictonary(Map<String, ?> dict) {
        if (dict.get("tipsID") instanceof String) tipsID = (String) dict.get("tipsID");
        if (dict.get("locationID") instanceof String) locationID = (String) dict.get("locationID");
        if (dict.get("tipLabel") instanceof String) tipLabel = (String) dict.get("tipLabel");
        if (dict.get("tipType") instanceof String) tipType = (String) dict.get("tipType");
        if (dict.get("isCustom") instanceof Number) isCustom = ((Number) dict.get("isCustom")).intValue();
        if (dict.get("value") instanceof Number) value = ((Number) dict.get("value")).doubleValue();
        if (dict.get("sortingOrder") instanceof Number) sortingOrder = ((Number) dict.get("sortingOrder")).intValue();
        return this;
    }

    public HashMap<String, Object> getHashMapFromObject(CBPredefinedTips model) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("tipsID", model.tipsID);
        dict.put("locationID", model.locationID);
        dict.put("docType", model.docType);
        dict.put("isCustom", model.isCustom);
        dict.put("tipLabel", model.tipLabel);
        dict.put("tipType", model.tipType);
        dict.put("value", model.value);
        dict.put("sortingOrder", model.sortingOrder);
        return dict;
    }
}
