/*
 * Mutable record of one set of settings: an int id plus twenty-one String fields under names such
 * as AID, DDOL, TDOL and CVM_LIMIT, each with a getter and setter that only store or return the
 * value. Nothing is validated, converted or defaulted, so an unset String reads back as null and
 * id as 0.
 */
package com.bellera.app.top.business.models;

public class AidTable {
    /**
     * Fields have no access modifier, so any class in the models package can read or write them
     * directly and skip the setters.
     */
    int id;
    String CVM_CAPABILITIES;
    String NO_CVM_CAPABILITIES;
    String TER_RISK;
    /**
     * KERNAL_CONFIG keeps this spelling in the field and in getKERNAL_CONFIG and setKERNAL_CONFIG,
     * so callers must use it exactly.
     */
    String KERNAL_CONFIG;
    String AID;
    String VERSION;
    String DDOL;
    String TDOL;
    String TAC_C_DENIAL;
    String TAC_C_ONLINE;
    String TAC_C_DEFAULT;
    String TER_CAP;
    String ADD_TER_CAP;
    /**
     * TH_HOLD, T_PERCEN, M_T_PERCEN and the LIMIT fields are Strings, so any number format or
     * range check belongs to whatever code parses them.
     */
    String TH_HOLD;
    String T_PERCEN;
    String M_T_PERCEN;
    String F_LIMIT;
    /**
     * The field name C_F_LIMI also fixes the accessor names getC_F_LIMI and setC_F_LIMI.
     */
    String C_F_LIMI;
    String CVM_LIMIT;
    String C_TXN_LIMIT;
    String D_TXN_LIMIT;

    /**
     * Reads 0 until setId runs, since id has no initializer.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCVM_CAPABILITIES() {
        return CVM_CAPABILITIES;
    }

    public void setCVM_CAPABILITIES(String CVM_CAPABILITIES) {
        this.CVM_CAPABILITIES = CVM_CAPABILITIES;
    }

    public String getNO_CVM_CAPABILITIES() {
        return NO_CVM_CAPABILITIES;
    }

    public void setNO_CVM_CAPABILITIES(String NO_CVM_CAPABILITIES) {
        this.NO_CVM_CAPABILITIES = NO_CVM_CAPABILITIES;
    }

    public String getTER_RISK() {
        return TER_RISK;
    }

    public void setTER_RISK(String TER_RISK) {
        this.TER_RISK = TER_RISK;
    }

    public String getKERNAL_CONFIG() {
        return KERNAL_CONFIG;
    }

    public void setKERNAL_CONFIG(String KERNAL_CONFIG) {
        this.KERNAL_CONFIG = KERNAL_CONFIG;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public String getDDOL() {
        return DDOL;
    }

    public void setDDOL(String DDOL) {
        this.DDOL = DDOL;
    }

    public String getTDOL() {
        return TDOL;
    }

    public void setTDOL(String TDOL) {
        this.TDOL = TDOL;
    }

    public String getTAC_C_DENIAL() {
        return TAC_C_DENIAL;
    }

    public void setTAC_C_DENIAL(String TAC_C_DENIAL) {
        this.TAC_C_DENIAL = TAC_C_DENIAL;
    }

    public String getTAC_C_ONLINE() {
        return TAC_C_ONLINE;
    }

    public void setTAC_C_ONLINE(String TAC_C_ONLINE) {
        this.TAC_C_ONLINE = TAC_C_ONLINE;
    }

    public String getTAC_C_DEFAULT() {
        return TAC_C_DEFAULT;
    }

    public void setTAC_C_DEFAULT(String TAC_C_DEFAULT) {
        this.TAC_C_DEFAULT = TAC_C_DEFAULT;
    }

    public String getTER_CAP() {
        return TER_CAP;
    }

    public void setTER_CAP(String TER_CAP) {
        this.TER_CAP = TER_CAP;
    }

    public String getADD_TER_CAP() {
        return ADD_TER_CAP;
    }

    public void setADD_TER_CAP(String ADD_TER_CAP) {
        this.ADD_TER_CAP = ADD_TER_CAP;
    }

    public String getTH_HOLD() {
        return TH_HOLD;
    }

    public void setTH_HOLD(String TH_HOLD) {
        this.TH_HOLD = TH_HOLD;
    }

    public String getT_PERCEN() {
        return T_PERCEN;
    }

    /**
     * Several setters from here on assign without this., which works because the parameter differs
     * in case from its field, as t_PERCEN does from T_PERCEN; a parameter named exactly like the
     * field would turn the line into a self-assignment.
     */
    public void setT_PERCEN(String t_PERCEN) {
        T_PERCEN = t_PERCEN;
    }

    public String getM_T_PERCEN() {
        return M_T_PERCEN;
    }

    public void setM_T_PERCEN(String m_T_PERCEN) {
        M_T_PERCEN = m_T_PERCEN;
    }

    public String getF_LIMIT() {
        return F_LIMIT;
    }

    public void setF_LIMIT(String f_LIMIT) {
        F_LIMIT = f_LIMIT;
    }

    public String getC_F_LIMI() {
        return C_F_LIMI;
    }

    public void setC_F_LIMI(String c_F_LIMI) {
        C_F_LIMI = c_F_LIMI;
    }

    public String getCVM_LIMIT() {
        return CVM_LIMIT;
    }

    public void setCVM_LIMIT(String CVM_LIMIT) {
        this.CVM_LIMIT = CVM_LIMIT;
    }

    public String getC_TXN_LIMIT() {
        return C_TXN_LIMIT;
    }

    public void setC_TXN_LIMIT(String c_TXN_LIMIT) {
        C_TXN_LIMIT = c_TXN_LIMIT;
    }

    public String getD_TXN_LIMIT() {
        return D_TXN_LIMIT;
    }

    public void setD_TXN_LIMIT(String d_TXN_LIMIT) {
        D_TXN_LIMIT = d_TXN_LIMIT;
    }
}
