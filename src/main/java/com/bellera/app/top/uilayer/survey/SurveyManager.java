/*
 * Decides from ValueAdd settings whether the survey is on and which question to show, through one
 * lazily created shared instance.
 */
package com.bellera.app.top.uilayer.survey;

import com.bellera.app.top.business.models.parameters.ValueAdd;

public class SurveyManager {

    private static SurveyManager surveyManager;

    public static SurveyManager getInstance() {
        if (surveyManager == null) {
            surveyManager = new SurveyManager();
        }
        return surveyManager;
    }

    public boolean surveyEnabled(ValueAdd valueAdd) {
        if (null != valueAdd) {
            // Only the exact string "1" enables the survey; "0", "" or any other value disables
            // it, as does a null ValueAdd.
            if (valueAdd.getCUS_SURV().equals("1")) {//Survey Enabled
                return true;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Returns SUR_Q only when enabled, e.g. CUS_SURV "1" gives the stored question, and "" in
     * every other case.
     */
    public String getSurveyQuest(ValueAdd valueAdd) {
        if (null != valueAdd) {
            if (surveyEnabled(valueAdd)) {
                return valueAdd.getSUR_Q();
            } else
                return "";
        } else
            return "";
    }

}
