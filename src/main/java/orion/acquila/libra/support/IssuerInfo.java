/*
 * Holds six issuer-related strings that Moshi maps to and from JSON through the @Json name on each
 * field. The getters and setters never touch the fields directly: each one passes a fixed code to
 * handle, which takes the remainder against a value derived from PcgRandom.nextInt(). Remainders 1
 * to 6 return a field, 7 to 12 assign args[0] to a field, and any other remainder returns null.
 * The static label builds a string from keys derived from seeds and does not touch the fields.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class IssuerInfo {
   @Json(
      name = "KernelId"
   )
   private String kernelId;
   @Json(
      name = "IssuerName"
   )
   private String issuerName;
   @Json(
      name = "IssAcqTabId"
   )
   private String issAcqTabId;
   @Json(
      name = "IssTabId"
   )
   private String issTabId;
   @Json(
      name = "IssIccTabId"
   )
   private String issIccTabId;
   @Json(
      name = "IssFlag1"
   )
   private String issFlag1;

   // Operations are selected by the remainder of the code.
   private Object handle(int code, Object... args) {
      // Setter cases cast args[0] to String, so a missing argument throws
      // ArrayIndexOutOfBoundsException and a non-String one throws ClassCastException; a null
      // value is stored as null.
      switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
         case 1:
            return issAcqTabId;
         case 2:
            return issFlag1;
         case 3:
            return issIccTabId;
         case 4:
            return issTabId;
         case 5:
            return issuerName;
         case 6:
            return kernelId;
         case 7:
            issAcqTabId = (String) args[0];
            return null;
         case 8:
            issFlag1 = (String) args[0];
            return null;
         case 9:
            issIccTabId = (String) args[0];
            return null;
         case 10:
            issTabId = (String) args[0];
            return null;
         case 11:
            issuerName = (String) args[0];
            return null;
         case 12:
            kernelId = (String) args[0];
            return null;
         default:
            return null;
      }
   }

   public static String label() {
      int seed1 = SeedGenerator.getSeedInt();
      int mask = (~seed1 | 0x749a92f4) & (0x8b656d0b | seed1);
      int step = MersenneRandom.nextInt() ^ 0x98d7f34c;
      int seed2 = ScrambledRandom.nextInt2();
      // key is mask XOR seed2, and multiplier below is step XOR seed3, both cut to 16 bits.
      short key = (short) ((~mask | ~seed2) & (seed2 | mask));
      int seed3 = ScrambledRandom.nextInt2();
      short multiplier = (short) (step & ~seed3 | ~step & seed3);
      int[] codes = new int[25];
      CharCursor cursor = new CharCursor("");
      int length = 0;
      while (cursor.hasNext()) {
         int next = cursor.nextChar();
         IntCodec codec = IntCodec.select(next);
         // Each code comes from the value minus (length * multiplier) XOR key; * binds tighter
         // than ^, so the product is taken first.
         codes[length] = codec.increment(codec.decrement(next) - (length * multiplier ^ key));
         // Advances length by one, since (a | 1) + (a & 1) equals a + 1.
         length = (length | 1) + (length & 1);
      }
      return new String(codes, 0, length);
   }

   public void setIssAcqTabId(String issAcqTabId) {
      handle(72636, issAcqTabId);
   }

   public String getIssAcqTabId() {
      return (String) handle(98481);
   }

   public void setIssIccTabId(String issIccTabId) {
      handle(72638, issIccTabId);
   }

   public String getKernelId() {
      return (String) handle(6161);
   }

   public String getIssIccTabId() {
      return (String) handle(13544);
   }

   public String getIssuerName() {
      return (String) handle(34473);
   }

   public void setIssFlag1(String issFlag1) {
      handle(105874, issFlag1);
   }

   public String getIssuerTabId() {
      return (String) handle(44320);
   }

   public void setKernelId(String kernelId) {
      handle(86182, kernelId);
   }

   public String getIssFlag1() {
      return (String) handle(12312);
   }

   /**
    * Returns whatever the selected case returns: a field value for reads, and null for writes and
    * unmatched remainders.
    */
   public Object dispatch(int code, Object... args) {
      return handle(code, args);
   }

   public void setIssuerName(String issuerName) {
      handle(104646, issuerName);
   }

   public void setIssTabId(String issTabId) {
      handle(1241, issTabId);
   }


}
