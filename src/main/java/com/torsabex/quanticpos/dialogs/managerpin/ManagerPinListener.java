package com.torsabex.quanticpos.dialogs.managerpin;

import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation;

/**
 * The manager PIN dialog's result. Java, so that implementers may take the role association and
 * the reason as nullable or not (the dialog passes an empty reason for clear sale and the cash
 * drawer). An allowed PIN also reports onManagerPinSuccess, which listeners that only need the
 * success override.
 */
public interface ManagerPinListener {
    default void onCloseDialog() {}

    default void onAllowed(CBEmpRoleAssociation empRoleAssociation) {
        onManagerPinSuccess();
    }

    default void onAllowed(CBEmpRoleAssociation empRoleAssociation, String reason) {
        onManagerPinSuccess();
    }

    default void onNotAllowed(CBEmpRoleAssociation empRoleAssociation) {}

    default void onManagerPinSuccess() {
        onPinEntered();
    }

    default void onPinEntered() {}
}
