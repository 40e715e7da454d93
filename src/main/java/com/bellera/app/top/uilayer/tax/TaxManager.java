/*
 * Reads tax settings from a Tip parameter object and turns them into flags, labels and tax
 * amounts. Each method that takes a Tip treats null as disabled: flags give false, labels an empty
 * string, amounts 0.0. Labels and amounts also need the TAX field to be exactly "1". One shared
 * instance is created on the first getInstance call and reused after that.
 */
package com.bellera.app.top.uilayer.tax;

import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.utility.Utils;

public class TaxManager {

    private static TaxManager taxManager;

    public static TaxManager getInstance() {
        if (taxManager == null) {
            taxManager = new TaxManager();
        }
        return taxManager;
    }

    public boolean isTaxEnabled(final Tip tip) {
        if (tip != null) {
            return "1".equals(tip.getTAX());
        }
        return false;
    }

    public boolean canRemoveTax(final Tip tip) {
        return tip != null && tip.getMERCH_CAN_RM_TAX() != null && tip.getMERCH_CAN_RM_TAX().equalsIgnoreCase("1");
    }

    public boolean passwordPromptEnabled(final Tip tip) {
        return (tip != null && Utils.checkStringValue(tip.getPSWD_PRT_RM_OPTION())) && tip.getPSWD_PRT_RM_OPTION().equals("1");
    }

    public String getLocalTaxLabel(final Tip tip) {
        // The local label comes from TAX2_LABL, while getStateTaxLabel below reads TAX1_LABL.
        if ((tip != null) && this.isTaxEnabled(tip) && Utils.checkStringValue(tip.getTAX2_LABL())) {
            return tip.getTAX2_LABL();
        } else {
            return "";
        }
    }

    public String getStateTaxLabel(final Tip tip) {
        if ((tip != null) && this.isTaxEnabled(tip) && Utils.checkStringValue(tip.getTAX1_LABL())) {
            return tip.getTAX1_LABL();
        } else {
            return "";
        }
    }

    public double getLocalTax(final Tip tip, final double amount) {
        if (this.isTaxEnabled(tip) && Utils.checkStringValue(tip.getLOCAL_TAX())) {
            // The rate is a percentage string. For example, amount 50.0 with LOCAL_TAX "8" gives
            // 50.0 * 8 / 100 = 4.0. A non-numeric rate makes parseDouble throw
            // NumberFormatException.
            return (amount * Double.parseDouble(tip.getLOCAL_TAX())) / 100;
        } else {
            return 0.0;
        }
    }

    public double getStateTax(final Tip tip, final double amount) {
        if (this.isTaxEnabled(tip) && Utils.checkStringValue(tip.getSTATE_TAX())) {
            return (amount * Double.parseDouble(tip.getSTATE_TAX())) / 100;
        } else {
            return 0.0;
        }
    }
}
