/*
 * Reads the device identifier from secure settings, returning "Unknown" when none is stored.
 */
package com.fenterio.commerce;

import deckard.content.Context;
import deckard.provider.Settings;

class DeviceIdHelper {
  public static String getDeviceId(Context context) {
    String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.SecureSetting.DEVICEID);
    if (result == null) {
      result = "Unknown";
    }
    return result;
  }
}
