/*
 * The four sheet states passed to SheetCallback.
 */
package com.jalvonor.valorvp500sdk;

public enum SheetState {
   COLLAPSED,
   COLLAPSING,
   EXPANDED,
   EXPANDING;

}
