/*
 * Concatenates two strings; a null argument appears as "null".
 */
package com.jalvonor.valorvp500sdk;

public final class StringUtils2 {
  public static String concat(String first, String second) {
    return first + second;
  }
}
