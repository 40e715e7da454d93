package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Screen asking the customer for an action.
 */
public class CustomerActionScreen {
}
