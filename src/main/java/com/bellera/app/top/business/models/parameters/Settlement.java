/*
 * Holds one set of settlement parameters as a mutable bean: a public id and seven String options,
 * each stored and returned unchanged through its getter and setter. With no explicit constructor,
 * id starts at 0 and every option starts at null until it is set.
 */
package com.bellera.app.top.business.models.parameters;

public class Settlement {

    /**
     * This field is public as well as exposed through getId and setId, so direct writes bypass the
     * setter.
     */
    public int id;
    private String SETTLEMENT_MODE;
    private String AUTOMATIC_SETTLEMENT;
    private String PRINT_REPORT;
    /**
     * SETTLEMENT_TIMES and SETTLEMENT_MIN are kept as text; nothing here parses or checks them, so
     * their format is left to the callers.
     */
    private String SETTLEMENT_TIMES;
    private String SETTLEMENT_MIN;
    private String AUTO_SETTLEMENT_MODE;
    private String SETTLEMENT_OPTION;

    public String getSETTLEMENT_OPTION() {
        return SETTLEMENT_OPTION;
    }

    public void setSETTLEMENT_OPTION(String SETTLEMENT_OPTION) {
        this.SETTLEMENT_OPTION = SETTLEMENT_OPTION;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSETTLEMENT_MODE() {
        return SETTLEMENT_MODE;
    }

    public void setSETTLEMENT_MODE(String SETTLEMENT_MODE) {
        this.SETTLEMENT_MODE = SETTLEMENT_MODE;
    }

    public String getAUTOMATIC_SETTLEMENT() {
        return AUTOMATIC_SETTLEMENT;
    }

    public void setAUTOMATIC_SETTLEMENT(String AUTOMATIC_SETTLEMENT) {
        this.AUTOMATIC_SETTLEMENT = AUTOMATIC_SETTLEMENT;
    }

    public String getPRINT_REPORT() {
        return PRINT_REPORT;
    }

    public void setPRINT_REPORT(String PRINT_REPORT) {
        this.PRINT_REPORT = PRINT_REPORT;
    }

    public String getSETTLEMENT_TIMES() {
        return SETTLEMENT_TIMES;
    }

    public void setSETTLEMENT_TIMES(String SETTLEMENT_TIMES) {
        this.SETTLEMENT_TIMES = SETTLEMENT_TIMES;
    }

    public String getSETTLEMENT_MIN() {
        return SETTLEMENT_MIN;
    }

    public void setSETTLEMENT_MIN(String SETTLEMENT_MIN) {
        this.SETTLEMENT_MIN = SETTLEMENT_MIN;
    }

    public String getAUTO_SETTLEMENT_MODE() {
        return AUTO_SETTLEMENT_MODE;
    }

    /**
     * This stores the value as given; no check ties it to SETTLEMENT_MODE or AUTOMATIC_SETTLEMENT.
     */
    public void setAUTO_SETTLEMENT_MODE(String AUTO_SETTLEMENT_MODE) {
        this.AUTO_SETTLEMENT_MODE = AUTO_SETTLEMENT_MODE;
    }


}
