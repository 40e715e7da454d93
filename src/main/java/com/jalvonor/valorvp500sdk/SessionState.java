/*
 * Static, process-wide session data: a token, two counters and a JSON object; CounterView gives
 * read access to transactionCount.
 */
package com.jalvonor.valorvp500sdk;

import org.json.JSONObject;

public final class SessionState {
   public static String token = "";
   public static int transactionCount;
   public static int retryCount;
   public static final CounterView counterView = new CounterView();
   public static JSONObject sessionJson = new JSONObject();

   public static final class CounterView {
      public final int getCount() {
         return SessionState.transactionCount;
      }
   }
}
