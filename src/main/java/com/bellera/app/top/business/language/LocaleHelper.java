/*
 * Declares an empty public class with no fields or methods.
 */
package com.bellera.app.top.business.language;

public class LocaleHelper {
}
