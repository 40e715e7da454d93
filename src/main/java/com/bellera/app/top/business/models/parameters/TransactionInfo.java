/*
 * Holds a flat set of string-valued transaction settings plus an integer id. Each value has a
 * matching getter and setter that store and return it unchanged, with no validation or conversion.
 * No accessor depends on another, so setters can be called in any order and any subset can be left
 * unset. Most string fields start as null, the eleven password fields start preset to a string
 * equal to their own name, and the id starts at 0.
 */
package com.bellera.app.top.business.models.parameters;

public class TransactionInfo {

    /**
     * These fields stay null until their setters run, so a getter called first returns null rather
     * than an empty string.
     */
    private String TX_TYPE;
    private String AVS;
    private String CARD_TYPE;
    private String CARD_SCHEME;
    private String MCVV;
    private String SIG_LINE;
    private String SIG_SCREEN;
    private String EXP_VALID;
    private String TX_MODE;
    private String KEY_IN;
    private String CRD_TYP_CSH_BAK;
    private String CRD_TYP_PIN;
    /**
     * Unlike its neighbours this field is package-private, so code in the same package can read or
     * overwrite it directly without going through setPIN_BYPS_DB.
     */
    String PIN_BYPS_DB;
    private String P2P_ENC;
    private String SAVE_MSG_LABEL;
    private String PRINT_SAVE_MSG;
    private String SHOW_TXN_APPROVAL;

    /**
     * Each password field is preset to a string equal to its own name, so its getter returns that
     * name, not null, until a setter replaces it. Passing null to a setter then makes the getter
     * return null.
     */
    private String REFUND_PSWD = "REFUND_PSWD";
    private String VOID_PSWD = "VOID_PSWD";
    private String PREAUTH_PSWD = "PREAUTH_PSWD";
    private String TICKET_PSWD = "TICKET_PSWD";
    private String UPGRADE_PSWD = "UPGRADE_PSWD";
    private String REPRINT_PSWD = "REPRINT_PSWD";
    private String BATCH_PSWD = "BATCH_PSWD";
    private String REPORTS_PSWD = "REPORTS_PSWD";
    private String TIP_ADJUST_PSWD = "TIP_ADJUST_PSWD";
    private String PRE_SALE_PSWD = "PRE_SALE_PSWD";
    private String GIFT_PSWD = "GIFT_PSWD";
    
    /**
     * Returns whatever was last stored, either the preset name or a value passed to
     * setREFUND_PSWD.
     */
    public String getREFUND_PSWD() {
		return REFUND_PSWD;
	}

	public void setREFUND_PSWD(String REFUND_PSWD) {
		this.REFUND_PSWD = REFUND_PSWD;
	}

	public String getVOID_PSWD() {
		return VOID_PSWD;
	}

	public void setVOID_PSWD(String VOID_PSWD) {
		this.VOID_PSWD = VOID_PSWD;
	}

	public String getPREAUTH_PSWD() {
		return PREAUTH_PSWD;
	}

	public void setPREAUTH_PSWD(String PREAUTH_PSWD) {
		this.PREAUTH_PSWD = PREAUTH_PSWD;
	}

	public String getTICKET_PSWD() {
		return TICKET_PSWD;
	}

	public void setTICKET_PSWD(String TICKET_PSWD) {
		this.TICKET_PSWD = TICKET_PSWD;
	}

	public String getUPGRADE_PSWD() {
		return UPGRADE_PSWD;
	}

	public void setUPGRADE_PSWD(String UPGRADE_PSWD) {
		this.UPGRADE_PSWD = UPGRADE_PSWD;
	}

	public String getREPRINT_PSWD() {
		return REPRINT_PSWD;
	}

	public void setREPRINT_PSWD(String REPRINT_PSWD) {
		this.REPRINT_PSWD = REPRINT_PSWD;
	}

	public String getBATCH_PSWD() {
		return BATCH_PSWD;
	}

	public void setBATCH_PSWD(String BATCH_PSWD) {
		this.BATCH_PSWD = BATCH_PSWD;
	}

	public String getREPORTS_PSWD() {
		return REPORTS_PSWD;
	}

	public void setREPORTS_PSWD(String REPORTS_PSWD) {
		this.REPORTS_PSWD = REPORTS_PSWD;
	}

	public String getTIP_ADJUST_PSWD() {
		return TIP_ADJUST_PSWD;
	}

	public void setTIP_ADJUST_PSWD(String TIP_ADJUST_PSWD) {
		this.TIP_ADJUST_PSWD = TIP_ADJUST_PSWD;
	}

	public String getPRE_SALE_PSWD() {
		return PRE_SALE_PSWD;
	}

	public void setPRE_SALE_PSWD(String PRE_SALE_PSWD) {
		this.PRE_SALE_PSWD = PRE_SALE_PSWD;
	}

	public String getGIFT_PSWD() {
		return GIFT_PSWD;
	}

	public void setGIFT_PSWD(String GIFT_PSWD) {
		this.GIFT_PSWD = GIFT_PSWD;
	}

    /**
     * Public and not explicitly initialized, so it reads 0 until setId or a direct assignment
     * changes it. Callers can bypass setId entirely.
     */
    public int id;


    public String getSHOW_TXN_APPROVAL() {
        return SHOW_TXN_APPROVAL;
    }

    public void setSHOW_TXN_APPROVAL(String SHOW_TXN_APPROVAL) {
        this.SHOW_TXN_APPROVAL = SHOW_TXN_APPROVAL;
    }

    public String getSIG_SCREEN() {
        return SIG_SCREEN;
    }

    public void setSIG_SCREEN(String SIG_SCREEN) {
        this.SIG_SCREEN = SIG_SCREEN;
    }

    /**
     * Package-private like PIN_BYPS_DB. It stores whatever string is given, and nothing here
     * checks its length or that it holds digits.
     */
    String CARD_NO_4_DIGITS;

    public String getCARD_NO_4_DIGITS() {
        return CARD_NO_4_DIGITS;
    }

    public void setCARD_NO_4_DIGITS(String CARD_NO_4_DIGITS) {
        this.CARD_NO_4_DIGITS = CARD_NO_4_DIGITS;
    }

    /**
     * Kept as a String rather than a number, so a reader that needs a count must parse it. It is
     * null until set.
     */
    String CARD_NO_4_DIGITS_COUNT;

    public String getCARD_NO_4_DIGITS_COUNT() {
        return CARD_NO_4_DIGITS_COUNT;
    }

    public void setCARD_NO_4_DIGITS_COUNT(String CARD_NO_4_DIGITS_COUNT) {
        this.CARD_NO_4_DIGITS_COUNT = CARD_NO_4_DIGITS_COUNT;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTX_TYPE() {
        return TX_TYPE;
    }

    public void setTX_TYPE(String TX_TYPE) {
        this.TX_TYPE = TX_TYPE;
    }

    public String getAVS() {
        return AVS;
    }

    public void setAVS(String AVS) {
        this.AVS = AVS;
    }

    public String getCARD_TYPE() {
        return CARD_TYPE;
    }

    public void setCARD_TYPE(String CARD_TYPE) {
        this.CARD_TYPE = CARD_TYPE;
    }

    public String getCARD_SCHEME() {
        return CARD_SCHEME;
    }

    public void setCARD_SCHEME(String CARD_SCHEME) {
        this.CARD_SCHEME = CARD_SCHEME;
    }

    public String getMCVV() {
        return MCVV;
    }

    public void setMCVV(String MCVV) {
        this.MCVV = MCVV;
    }

    public String getSIG_LINE() {
        return SIG_LINE;
    }

    public void setSIG_LINE(String SIG_LINE) {
        this.SIG_LINE = SIG_LINE;
    }

    public String getEXP_VALID() {
        return EXP_VALID;
    }

    public void setEXP_VALID(String EXP_VALID) {
        this.EXP_VALID = EXP_VALID;
    }

    public String getTX_MODE() {
        return TX_MODE;
    }

    public void setTX_MODE(String TX_MODE) {
        this.TX_MODE = TX_MODE;
    }

    public String getCRD_TYP_CSH_BAK() {
        return CRD_TYP_CSH_BAK;
    }

    public void setCRD_TYP_CSH_BAK(String CRD_TYP_CSH_BAK) {
        this.CRD_TYP_CSH_BAK = CRD_TYP_CSH_BAK;
    }

    public String getCRD_TYP_PIN() {
        return CRD_TYP_PIN;
    }

    public void setCRD_TYP_PIN(String CRD_TYP_PIN) {
        this.CRD_TYP_PIN = CRD_TYP_PIN;
    }

    public String getPIN_BYPS_DB() {
        return PIN_BYPS_DB;
    }

    public void setPIN_BYPS_DB(String PIN_BYPS_DB) {
        this.PIN_BYPS_DB = PIN_BYPS_DB;
    }

    public String getP2P_ENC() {
        return P2P_ENC;
    }

    /**
     * The parameter name differs from the field's, but the value is stored exactly as in the other
     * setters.
     */
    public void setP2P_ENC(String p2pEnc) {
        this.P2P_ENC = p2pEnc;
    }

    public void setPRINT_SAVE_MSG(String PRINT_SAVE_MSG) {
        this.PRINT_SAVE_MSG = PRINT_SAVE_MSG;
    }

    public String getPRINT_SAVE_MSG() {
        return PRINT_SAVE_MSG;
    }

    public String getSAVE_MSG_LABEL() {
        return SAVE_MSG_LABEL;
    }

    public void setSAVE_MSG_LABEL(String SAVE_MSG_LABEL) {
        this.SAVE_MSG_LABEL = SAVE_MSG_LABEL;
    }

    /**
     * KEY_IN is private, so this getter and its setter are the only way to reach it from outside
     * the class.
     */
    public String getKEY_IN() {
        return KEY_IN;
    }

    public void setKEY_IN(String KEY_IN) {
        this.KEY_IN = KEY_IN;
    }
}
