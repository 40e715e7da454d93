/*
 * Growable byte buffer: append writes after the current length, prepend rebuilds the array with
 * the new bytes in front, and toByteArray copies out only the filled length. Capacity starts at
 * 1024 and grows in 1024-byte steps, or straight to the exact need when that is larger.
 */
package com.jalvonor.valorvp500sdk;

import java.util.Arrays;

public final class ByteBuilder {
   public byte[] buffer;
   public int capacity;
   public int length = 0;

   public ByteBuilder() {
      this.allocate();
   }

   public final void allocate() {
      this.capacity = 1024;
      this.buffer = new byte[this.capacity];
      this.length = 0;
   }

   /**
    * Grows only when needed: with length 1000 and capacity 1024, appending 100 bytes needs 1100,
    * so capacity becomes max(2048, 1100) = 2048; appending 3000 bytes to an empty builder gives
    * max(2048, 3000) = 3000.
    */
   public final ByteBuilder append(byte[] bytes) {
      int required = bytes.length + this.length;
      int capacity = this.capacity;
      if (required > capacity) {
         // grow by one 1024-byte block, or to the required size if that is larger
         int newCapacity = Math.max(capacity + 1024, required);
         byte[] grown = new byte[newCapacity];
         System.arraycopy(this.buffer, 0, grown, 0, capacity);
         this.buffer = grown;
         this.capacity = newCapacity;
      }
      System.arraycopy(bytes, 0, this.buffer, this.length, bytes.length);
      this.length += bytes.length;
      return this;
   }

   public final ByteBuilder clear() {
      // The old array is zeroed in place before it is replaced, so its bytes are not left in it.
      Arrays.fill(this.buffer, (byte)0);
      this.capacity = 1024;
      this.buffer = new byte[this.capacity];
      this.length = 0;
      return this;
   }

   public final ByteBuilder prepend(byte[] bytes) {
      int prefixLength = bytes.length;
      int capacity = this.capacity;
      // Rounds prefix length plus current capacity up to a multiple of 1024: a 10-byte prefix on
      // capacity 1024 gives ceil(1034 / 1024) * 1024 = 2048.
      int newCapacity = (int)(Math.ceil((double)(prefixLength + capacity) / (double)1024) * 1024);
      byte[] combined = new byte[newCapacity];
      System.arraycopy(bytes, 0, combined, 0, prefixLength);
      System.arraycopy(this.buffer, 0, combined, prefixLength, this.length);
      this.buffer = combined;
      this.length = prefixLength + this.length;
      this.capacity = newCapacity;
      return this;
   }

   public final byte[] toByteArray() {
      return Arrays.copyOfRange(this.buffer, 0, this.length);
   }

   @Override
   public final String toString() {
      // Decodes with the platform default charset.
      return new String(this.toByteArray());
   }
}
