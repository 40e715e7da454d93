/*
 * Declares an empty class with no members or behavior.
 */
package com.torsabex.quanticpos.views.onlinenotification

class MPOnlineNotificationView
