/*
 * Reports dialog button clicks and local or state tax checkbox selections.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface TaxRemoveDialogListeners {
    void onPositiveButtonClicked();

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();

    void onLocalTaxChecked();

    void onStateTaxChecked();
}
