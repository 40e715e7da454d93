package com.torsabex.quanticpos.model.cbmodels;

import java.util.Map;

/**
 * A unit of measure document (docType "unit") that weighed items name by unitID.
 */
public class CBUnit {
    private String unitID = "";
    private String unit = "";
    private String unitName = "";

    public String getUnitID() { return unitID; }

    public void setUnitID(String unitID) { this.unitID = unitID; }

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }

    public String getUnitName() { return unitName; }

    public void setUnitName(String unitName) { this.unitName = unitName; }

    /**
     * Fills this instance in place and returns it. A key that is missing or not a string leaves the
     * field's current value.
     */
    public CBUnit getObjectFromDictonary(Map<String, ?> dict) {
        if (dict.get("unitID") instanceof String) unitID = (String) dict.get("unitID");
        if (dict.get("unit") instanceof String) unit = (String) dict.get("unit");
        if (dict.get("unitName") instanceof String) unitName = (String) dict.get("unitName");
        return this;
    }
}
