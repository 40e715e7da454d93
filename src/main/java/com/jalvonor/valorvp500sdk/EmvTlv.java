/*
 * Holder of one tag-length-value item with a debug string form.
 */
package com.jalvonor.valorvp500sdk;

import java.util.Arrays;

public final class EmvTlv {
   public int length;
   public int tag = 0;
   public byte[] value;

   @Override
   public final String toString() {
      StringBuilder builder = (new StringBuilder()).append("EmvTLV{tag=");
      // The tag prints in decimal, so 0x9F02 shows as 40706, and the value prints as signed bytes.
      builder.append(this.tag);
      builder.append(", len=");
      builder.append(this.length);
      builder.append(", value=");
      builder.append(Arrays.toString(this.value));
      builder.append('}');
      return builder.toString();
   }
}
