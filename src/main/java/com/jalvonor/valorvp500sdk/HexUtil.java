/*
 * Converts between hex strings and byte arrays using uppercase digits; null or empty input gives
 * null in every direction.
 */
package com.jalvonor.valorvp500sdk;

import android.text.TextUtils;

public final class HexUtil {
  public static final char[] _encBase = "0123456789ABCDEF".toCharArray();

  public static byte[] hexToBytesPadded(String hex) {
    if (TextUtils.isEmpty(hex))
      return null; 
    String str = hex;
    // Odd lengths get a leading zero: "ABC" becomes "0ABC" and decodes to 0x0A, 0xBC.
    if (hex.length() % 2 != 0)
      str = StringUtils2.concat("0", hex); 
    return hexToBytes(str);
  }

  public static String bytesToHex(byte[] bytes) {
    if (bytes == null || bytes.length == 0)
      return null; 
    StringBuilder stringBuilder = new StringBuilder();
    for (byte value : bytes) {
      // The & 0xF mask undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and the low four
      // bits of -6 are 0xA.
      stringBuilder.append(_encBase[value >> 4 & 0xF]);
      stringBuilder.append(_encBase[value & 0xF]);
    } 
    return stringBuilder.toString();
  }

  public static byte[] hexToBytes(String hex) {
    if (TextUtils.isEmpty(hex)) {
      return null;
    } else if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("input string should be any multiple of 2!");
    } else {
      byte[] bytes = new byte[hex.length() / 2];
      int i = 0;

      for(int counter = 0; i < hex.length(); ++counter) {
        int start = i;
        ++i;
        // Each pass reads two characters: for "1f", '1' gives 1 << 4 = 0x10, then 'f' upper-cased
        // gives 15, combined as 0x1F.
        byte b = (byte)("0123456789ABCDEF".indexOf(hex.substring(start, i).toUpperCase()) << 4);
        i = start + 2;
        bytes[counter] = (byte)(b | "0123456789ABCDEF".indexOf(hex.substring(i - 1, i).toUpperCase()));
      }

      return bytes;
    }
  }
}
