/*
 * Declares an empty class with no fields or methods.
 */
package com.bellera.app.top.uilayer.taskScheduler;

public class AsosTaskReceiver {
}
