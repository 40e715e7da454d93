package com.bellera.app.top.business.models.parameters;

/**
 * Row of table APNData: the APN set by the host parameters.
 */
public class APNData {

    private String SET_APN_DET;
    private String OPER_NAME;
    private String APNName;
    private String APN_SET_STATUS;
    private String user_Name;
    private String password;

    public int id;

    public String getSET_APN_DET() {
        return SET_APN_DET;
    }

    public void setSET_APN_DET(String SET_APN_DET) {
        this.SET_APN_DET = SET_APN_DET;
    }

    public String getOPER_NAME() {
        return OPER_NAME;
    }

    public void setOPER_NAME(String OPER_NAME) {
        this.OPER_NAME = OPER_NAME;
    }

    public String getAPNName() {
        return APNName;
    }

    public void setAPNName(String APNName) {
        this.APNName = APNName;
    }

    public String getAPN_SET_STATUS() {
        return APN_SET_STATUS;
    }

    public void setAPN_SET_STATUS(String APN_SET_STATUS) {
        this.APN_SET_STATUS = APN_SET_STATUS;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
