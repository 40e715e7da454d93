/*
 * Declares the public UICardEntryScreen class, which has no members.
 */
package com.bellera.app.top.uilayer;

public class UICardEntryScreen {
}
