/*
 * Assembles a ClassCastException that is returned rather than thrown, carrying a message and a
 * ten-frame stack trace that are both rebuilt at run time. Each text value comes either from a
 * per-character loop or from a static decode helper fed with keys derived from seed-source calls.
 * In the loop, codes are read from a safeEncoder, passed through a CharCodec's safeDecrypt,
 * shifted by a key mixed with the character index, and mapped back with safeEncrypt. Each frame is
 * made by loading a class by name, resolving its constructor from three loaded parameter types
 * plus int.class, and invoking it reflectively. Several frames reuse strings decoded for earlier
 * ones, so a string's block must run before every frame that reads it. The frames are installed in
 * order element0 through the tenth instance just before the exception is returned.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Declares no fields; every working value is a local of the single static method, so each call
 * decodes everything again and yields a new exception object.
 */
public class ExceptionFactory {
   /**
    * Builds a ClassCastException with an encoded message whose stack trace is made of
    * StackTraceElement instances created reflectively from encoded class, method and file names.
    */
   public static RuntimeException buildException() throws Throwable {
      // The message key is the seed XOR 0x1e7f narrowed to 16 bits; for a seed of 0x1234 the key
      // is 0x0c4b.
      int messageSeed = StringDecryptor.getSeedInt();
      short messageKey = (short) (~messageSeed & 0x1e7f | ~0x1e7f & messageSeed);
      // Fixed capacity of 106 code points: a stream yielding more characters than this makes the
      // store below throw ArrayIndexOutOfBoundsException.
      int[] messageCodes = new int[106];
      safeEncoder messageStream = new safeEncoder("");
      // shared with the first parameter type of the second frame, decoded further below
      int firstTypeLength1 = 0;
      // Serves both as the write position in messageCodes and as the index mixed into the key for
      // each character, so it must advance only after the store.
      int messageLength = 0;
      // The loop ends only when the stream reports no further codes; increment is reset to 1 on
      // every pass so the counter loop at the bottom adds exactly one.
      while(true) {
         boolean hasMore = messageStream.hasNext();
         int increment = 1;
         if (!hasMore) {
            break;
         }
         int code = messageStream.nextChar();
         // A codec is chosen per code, so different characters may pass through different codecs;
         // the same instance is used for both safeDecrypt and safeEncrypt of that character.
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // The expression (a | b) & (~a | ~b) equals a ^ b, so the shift is key XOR index; with
         // key 0x0c4b and index 3 it is 0x0c48.
         int shifted = (messageKey | messageLength) & (~messageKey | ~messageLength);
         // carry-based addition: shifted += value
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         // The decoded character is stored at the current index before the counter moves on; the
         // result is value plus (key XOR index).
         messageCodes[messageLength] = codec.safeEncrypt(shifted);
         // Same carry loop with 1 as the addend, which advances messageLength by exactly one.
         while(increment != 0) {
            int sum = messageLength ^ increment;
            increment = (messageLength & increment) << 1;
            messageLength = sum;
         }
      }
      // The int array is read as Unicode code points, and only the first messageLength entries are
      // used; an invalid code point makes this String constructor throw IllegalArgumentException.
      String message = new String(messageCodes, 0, messageLength);
      // The exception records the current call stack when constructed; that trace is replaced
      // wholesale by setStackTrace before the method returns.
      ClassCastException exception = new ClassCastException(message);

      // The file name for element0 comes from TextCipher.decode with two 16-bit keys. The first
      // key, (~s | c) & (s | ~c), is the complement of seed XOR 0x4701, and the second is another
      // seed XOR a constant.
      int fileNameSeed0 = SeedGenerator.getSeedInt();
      String fileName0 = TextCipher.decode("", (short) ((~fileNameSeed0 | 0x4701) & (fileNameSeed0 | 0xffffb8fe)),
            (short) (SeedGenerator.getSeedInt() ^ 0xffffac89));
      int declaringClassSeed0 = PcgRandom.nextInt();
      // Since 0xffffb159 is the complement of 0x4ea6, this is the (~a | ~b) & (a | b) form of XOR,
      // giving seed XOR 0x4ea6 narrowed to a short.
      short declaringClassKey0 = (short) ((~declaringClassSeed0 | 0xffffb159) & (declaringClassSeed0 | 0x4ea6));
      // A second offset, added after the key-and-index shift is removed, so each character uses
      // two independently seeded values.
      short declaringClassOffset0 = (short) (PcgRandom.nextInt() ^ 0x58a9);
      int[] declaringClassCodes0 = new int[27];
      safeEncoder declaringClassStream0 = new safeEncoder("");
      int declaringClassLength0 = 0;
      while(declaringClassStream0.hasNext()) {
         int code = declaringClassStream0.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Each code becomes value minus (key plus index) plus offset; with value 100, key 10,
         // index 2 and offset 5 the stored code is 93. Arithmetic is int, so it wraps rather than
         // failing on overflow.
         declaringClassCodes0[declaringClassLength0] = codec.safeEncrypt(codec.safeDecrypt(code) - (declaringClassKey0 + declaringClassLength0) + declaringClassOffset0);
         declaringClassLength0++;
      }
      // This declaring class is used only by element0; later frames take theirs from other blocks.
      String declaringClass0 = new String(declaringClassCodes0, 0, declaringClassLength0);
      int methodNameSeed0 = SeedStream.nextInt3();
      short methodNameKey0 = (short) ((~methodNameSeed0 | 0xffffb731) & (methodNameSeed0 | 0x48ce));
      int[] methodNameCodes0 = new int[11];
      safeEncoder methodNameStream0 = new safeEncoder("");
      int methodNameLength0 = 0;
      while(methodNameStream0.hasNext()) {
         int code = methodNameStream0.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // The key is tripled here and the index added below; (a & b) + (a | b) equals a + b, so
         // with key 2 and index 4 the shift is 10, which the carry loop then adds to value.
         int tripled = methodNameKey0 + methodNameKey0 + methodNameKey0;
         int shifted = (tripled & methodNameLength0) + (tripled | methodNameLength0);
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         // Stored before the counter advances, so the index mixed into the next character is one
         // higher.
         methodNameCodes0[methodNameLength0] = codec.safeEncrypt(shifted);
         int increment = 1;
         while(increment != 0) {
            int sum = methodNameLength0 ^ increment;
            increment = (methodNameLength0 & increment) << 1;
            methodNameLength0 = sum;
         }
      }
      // Eleven slots bound the length of element0's method name.
      String methodName0 = new String(methodNameCodes0, 0, methodNameLength0);
      // XOR with 0xffff9e0b flips the high bits too, but narrowing to short keeps only the low 16
      // bits, sign-extended when the key is later used in int arithmetic.
      short frameClassKey0 = (short) (SeedGenerator.getSeedInt() ^ 0xffff9e0b);
      int[] frameClassCodes0 = new int[27];
      safeEncoder frameClassStream0 = new safeEncoder("");
      int frameClassLength0 = 0;
      while(frameClassStream0.hasNext()) {
         int code = frameClassStream0.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         int tripled = frameClassKey0 + frameClassKey0 + frameClassKey0;
         // Subtracts three times the key plus the index from each value; the inner expression is
         // the (a & b) + (a | b) form of addition.
         frameClassCodes0[frameClassLength0] = codec.safeEncrypt(value - ((tripled & frameClassLength0) + (tripled | frameClassLength0)));
         frameClassLength0++;
      }
      // Loads the frame class through Class.forName, which initializes it; a
      // ClassNotFoundException is not caught and leaves through the method's throws Throwable
      // clause.
      Class<?> frameClass0 = Class.forName(new String(frameClassCodes0, 0, frameClassLength0));
      int firstTypeSeed0 = PcgRandom.nextInt();
      // The form ~a & b | ~b & a is XOR, so the key is seed XOR 0x16a.
      short firstTypeKey0 = (short) (~firstTypeSeed0 & 0x16a | ~0x16a & firstTypeSeed0);
      int[] firstTypeCodes0 = new int[16];
      safeEncoder firstTypeStream0 = new safeEncoder("");
      int firstTypeLength0 = 0;
      while(firstTypeStream0.hasNext()) {
         int code = firstTypeStream0.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         int doubled = firstTypeKey0 + firstTypeKey0;
         // Adds twice the key plus the index to the decoded value.
         firstTypeCodes0[firstTypeLength0] = codec.safeEncrypt((doubled & firstTypeLength0) + (doubled | firstTypeLength0) + value);
         int increment = 1;
         while(increment != 0) {
            int sum = firstTypeLength0 ^ increment;
            increment = (firstTypeLength0 & increment) << 1;
            firstTypeLength0 = sum;
         }
      }
      // A raw Class is enough here because it is only placed in the parameter-type array passed to
      // getConstructor.
      Class firstType0 = Class.forName(new String(firstTypeCodes0, 0, firstTypeLength0));
      int secondTypeSeed0 = Entropy.getSeedInt();
      // 0xffff9f58 is the complement of 0x60a7, so this reduces to seed XOR 0x60a7.
      short secondTypeKey0 = (short) ((~secondTypeSeed0 | 0xffff9f58) & (secondTypeSeed0 | 0x60a7));
      int[] secondTypeCodes0 = new int[16];
      safeEncoder secondTypeStream0 = new safeEncoder("");
      int secondTypeLength0 = 0;
      while(secondTypeStream0.hasNext()) {
         int code = secondTypeStream0.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Removes key XOR index from each value, so the shift changes from character to character
         // without any addition.
         secondTypeCodes0[secondTypeLength0] = codec.safeEncrypt(codec.safeDecrypt(code) - (secondTypeKey0 ^ secondTypeLength0));
         int increment = 1;
         while(increment != 0) {
            int sum = secondTypeLength0 ^ increment;
            // Operands of the carry AND are swapped compared with the other counter loops, which
            // does not change the sum, so the counter still advances by one.
            increment = (increment & secondTypeLength0) << 1;
            secondTypeLength0 = sum;
         }
      }
      // The third parameter type is decoded by NameCipher.decode, and the fourth is the primitive
      // int.class, which matches an int parameter only and not Integer.
      Class[] parameterTypes0 = {firstType0, Class.forName(new String(secondTypeCodes0, 0, secondTypeLength0)),
            Class.forName(NameCipher.decode("", (short) (Entropy.getSeedInt() ^ 0x6d5a))), int.class};
      // Argument order must match the parameter types: three strings, then 1068, which is
      // autoboxed here and unboxed by newInstance for the int parameter.
      Object[] arguments0 = {declaringClass0, methodName0, fileName0, 1068};
      // getConstructor only finds public constructors whose parameter list matches exactly; any
      // mismatch ends the method with NoSuchMethodException.
      Constructor<?> constructor0 = frameClass0.getConstructor(parameterTypes0);
      Object instance0;
      try {
         // Turns off Java language access checks for the reflective call below; this call can
         // itself throw when module rules forbid it.
         constructor0.setAccessible(true);
         // Any constructor failure arrives wrapped in InvocationTargetException, while argument
         // mismatches surface as IllegalArgumentException and are not caught.
         instance0 = constructor0.newInstance(arguments0);
      } catch (InvocationTargetException failure) {
         // Rethrows the constructor's own exception instead of the reflective wrapper, so callers
         // see the original failure type.
         throw failure.getCause();
      }
      // StackTraceElement is final, so this cast succeeds only when the loaded class is
      // StackTraceElement itself. Its four-argument public constructor takes declaring class,
      // method name, file name and line number in that order, and rejects a null declaring class
      // or method name with NullPointerException, which the rethrow above exposes unwrapped.
      StackTraceElement element0 = (StackTraceElement) instance0;

      // This declaring class is shared by element1, element2, element3 and element7, so its decode
      // must stay ahead of all four frames.
      String declaringClass = LabelCipher.decode("", (short) (SeedSource.randomInt() ^ 0xffffd170),
            (short) (SeedSource.randomInt() ^ 0xffffb61f));
      // Both keys for this method name come from consecutive StringDecryptor calls, the first
      // XNOR-masked with 0x770c and the second XORed with 0x3e0a.
      int methodNameSeed1 = StringDecryptor.getSeedInt();
      String methodName1 = PhraseCipher.decode("",
            (short) ((~methodNameSeed1 | 0xffff88f3) & (methodNameSeed1 | 0x770c)), (short) (StringDecryptor.getSeedInt() ^ 0x3e0a));
      // Two seeds drawn one after the other feed the file name key and offset; the result is
      // shared by element1 to element4 and by element7.
      int fileNameSeed = SeedSource.randomInt();
      int fileNameOffsetSeed = SeedSource.randomInt();
      String fileName = WordCipher.decode("", (short) (~fileNameSeed & ~0x178e | 0x178e & fileNameSeed),
            (short) (~fileNameOffsetSeed & ~0x6bb8 | 0x6bb8 & fileNameOffsetSeed));
      int frameClassSeed1 = SeedGenerator.getSeedInt();
      // 0xffffe346 is the complement of 0x1cb9, so this (~a | b) & (a | ~b) form is the complement
      // of seed XOR 0x1cb9.
      short frameClassKey1 = (short) ((~frameClassSeed1 | 0x1cb9) & (frameClassSeed1 | 0xffffe346));
      // A per-index multiplier: the shift for character i includes i times this factor, so each
      // position gets a different offset even with a fixed key.
      short frameClassFactor1 = (short) (SeedGenerator.getSeedInt() ^ 0xffffaa21);
      int[] frameClassCodes1 = new int[27];
      safeEncoder frameClassStream1 = new safeEncoder("");
      int frameClassLength1 = 0;
      while(frameClassStream1.hasNext()) {
         int code = frameClassStream1.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Picks a table entry by index modulo the table length, so entries repeat every
         // table-length characters; an empty table would make the modulo throw
         // ArithmeticException.
         short tableKey = KeyTable.keyTable[frameClassLength1 % KeyTable.keyTable.length];
         // partial starts at twice the key, and the loop below adds index times factor to it.
         int partial = frameClassKey1 + frameClassKey1;
         int product = frameClassLength1 * frameClassFactor1;
         int mixed;
         // mixed takes each intermediate partial, and the loop exits once the carry in product is
         // zero, leaving mixed equal to 2*key + index*factor. With key 3, factor 4 and index 2 the
         // first pass gives partial 6 XOR 8 = 14 and no carry, so mixed ends at 14.
         while(true) {
            mixed = partial;
            if (product == 0) {
               break;
            }
            partial = mixed ^ product;
            product = (mixed & product) << 1;
         }
         // The (a | b) & (~a | ~b) form is XOR, combining the table entry with the mixed key.
         int shifted = (tableKey | mixed) & (~mixed | ~tableKey);
         // Adds value into the shift with the same carry technique, so the stored code is value +
         // (tableKey ^ (2*key + index*factor)).
         while(value != 0) {
            int sum = shifted ^ value;
            value = (shifted & value) << 1;
            shifted = sum;
         }
         frameClassCodes1[frameClassLength1] = codec.safeEncrypt(shifted);
         int increment = 1;
         while(increment != 0) {
            int sum = frameClassLength1 ^ increment;
            increment = (frameClassLength1 & increment) << 1;
            frameClassLength1 = sum;
         }
      }
      // The frame class for element1 is resolved independently of element0's, even though both
      // feed the same constructor call pattern.
      Class<?> frameClass1 = Class.forName(new String(frameClassCodes1, 0, frameClassLength1));
      // Key seeded from PcgRandom and XORed with 0x7b0f, then narrowed to a short.
      short firstTypeKey1 = (short) (PcgRandom.nextInt() ^ 0x7b0f);
      int[] firstTypeCodes1 = new int[16];
      safeEncoder firstTypeStream1 = new safeEncoder("");
      // The loop counter here is the variable declared at the top, which is still zero on entry
      // because no earlier block writes it.
      while(firstTypeStream1.hasNext()) {
         int code = firstTypeStream1.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         short tableKey = KeyTable.keyTable[firstTypeLength1 % KeyTable.keyTable.length];
         int doubled = firstTypeKey1 + firstTypeKey1;
         // (a & b) + (a | b) is a + b, so offset is twice the key plus the index.
         int offset = (doubled & firstTypeLength1) + (doubled | firstTypeLength1);
         // The ~a & b | ~b & a form is XOR, giving tableKey ^ (2*key + index) before value is
         // added.
         int shifted = ~offset & tableKey | ~tableKey & offset;
         while(value != 0) {
            int sum = shifted ^ value;
            value = (shifted & value) << 1;
            shifted = sum;
         }
         firstTypeCodes1[firstTypeLength1] = codec.safeEncrypt(shifted);
         // (n | 1) + (n & 1) always equals n + 1: for n = 4 it is 5 + 0, for n = 5 it is 5 + 1.
         firstTypeLength1 = (firstTypeLength1 | 1) + (firstTypeLength1 & 1);
      }
      Class firstType1 = Class.forName(new String(firstTypeCodes1, 0, firstTypeLength1));
      int secondTypeSeed1 = StringDecryptor.getSeedInt();
      // The ~a & b | ~b & a form gives seed XOR 0x5f75.
      short secondTypeKey1 = (short) (~secondTypeSeed1 & 0x5f75 | ~0x5f75 & secondTypeSeed1);
      short secondTypeOffset1 = (short) (StringDecryptor.getSeedInt() ^ 0x1a23);
      int[] secondTypeCodes1 = new int[16];
      safeEncoder secondTypeStream1 = new safeEncoder("");
      int secondTypeLength1 = 0;
      while(secondTypeStream1.hasNext()) {
         int code = secondTypeStream1.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Starts the shift at key plus index; the carry loop adds value and the store adds the
         // second offset.
         int shifted = secondTypeKey1 + secondTypeLength1;
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         // Stored code is value + key + index + offset, all in wrapping int arithmetic before
         // safeEncrypt.
         secondTypeCodes1[secondTypeLength1] = codec.safeEncrypt(shifted + secondTypeOffset1);
         secondTypeLength1 = (secondTypeLength1 | 1) + (secondTypeLength1 & 1);
      }
      // The third parameter type comes from KeyHelper.decode with a single 16-bit key.
      Class[] parameterTypes1 = {firstType1, Class.forName(new String(secondTypeCodes1, 0, secondTypeLength1)),
            Class.forName(KeyHelper.decode("", (short) (StringDecryptor.getSeedInt() ^ 0x78bb))), int.class};
      // Uses the shared declaring class and file name with its own method name and line number
      // 2335.
      Object[] arguments1 = {declaringClass, methodName1, fileName, 2335};
      Constructor<?> constructor1 = frameClass1.getConstructor(parameterTypes1);
      Object instance1;
      try {
         constructor1.setAccessible(true);
         instance1 = constructor1.newInstance(arguments1);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element1 = (StackTraceElement) instance1;

      int methodNameSeed2 = SeedGenerator.getSeedInt();
      // The ~a & ~b | b & a form is the complement of XOR, so the key is the complement of seed
      // XOR 0x7606.
      short methodNameKey2 = (short) (~methodNameSeed2 & ~0x7606 | 0x7606 & methodNameSeed2);
      int methodNameOffsetSeed2 = SeedGenerator.getSeedInt();
      short methodNameOffset2 = (short) (~methodNameOffsetSeed2 & ~0x6fee | 0x6fee & methodNameOffsetSeed2);
      int[] methodNameCodes2 = new int[20];
      safeEncoder methodNameStream2 = new safeEncoder("");
      int methodNameLength2 = 0;
      while(methodNameStream2.hasNext()) {
         int code = methodNameStream2.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Shift is key plus index, written as (a & b) + (a | b).
         int shifted = (methodNameKey2 & methodNameLength2) + (methodNameKey2 | methodNameLength2);
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         // Subtracts the second offset after value is added, so each code is value + key + index -
         // offset.
         methodNameCodes2[methodNameLength2] = codec.safeEncrypt(shifted - methodNameOffset2);
         methodNameLength2++;
      }
      // Twenty slots bound the length of element2's method name.
      String methodName2 = new String(methodNameCodes2, 0, methodNameLength2);
      short frameClassKey2 = (short) (SeedSource.randomInt() ^ 0xffffa8db);
      int[] frameClassCodes2 = new int[27];
      safeEncoder frameClassStream2 = new safeEncoder("");
      int frameClassLength2 = 0;
      while(frameClassStream2.hasNext()) {
         int code = frameClassStream2.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key plus index from the value and stores it at the current position.
         frameClassCodes2[frameClassLength2] = codec.safeEncrypt(codec.safeDecrypt(code) - (frameClassKey2 + frameClassLength2));
         // Advances by one using the (n | 1) + (n & 1) identity.
         frameClassLength2 = (frameClassLength2 | 1) + (frameClassLength2 & 1);
      }
      Class<?> frameClass2 = Class.forName(new String(frameClassCodes2, 0, frameClassLength2));
      // Key from SeededRandom XOR 0xffff9cbd; only the low 16 bits survive the narrowing.
      short firstTypeKey2 = (short) (SeededRandom.getSeedInt() ^ 0xffff9cbd);
      int[] firstTypeCodes2 = new int[16];
      safeEncoder firstTypeStream2 = new safeEncoder("");
      int firstTypeLength2 = 0;
      while(firstTypeStream2.hasNext()) {
         int code = firstTypeStream2.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // carry and offset both start at the key, so the first round gives offset 0 and carry
         // 2*key, and the second leaves offset at 2*key; for key 5 that is 10.
         int carry = firstTypeKey2;
         int offset = carry;
         while(carry != 0) {
            int sum = offset ^ carry;
            carry = (carry & offset) << 1;
            offset = sum;
         }
         // Adds the index on top of the doubled key with the same carry loop.
         int index = firstTypeLength2;
         while(index != 0) {
            int sum = offset ^ index;
            index = (index & offset) << 1;
            offset = sum;
         }
         // Subtracts 2*key + index from the decoded value.
         firstTypeCodes2[firstTypeLength2] = codec.safeEncrypt(value - offset);
         firstTypeLength2++;
      }
      Class firstType2 = Class.forName(new String(firstTypeCodes2, 0, firstTypeLength2));
      short secondTypeKey2 = (short) (Entropy.getSeedInt() ^ 0x1204);
      int[] secondTypeCodes2 = new int[16];
      safeEncoder secondTypeStream2 = new safeEncoder("");
      int secondTypeLength2 = 0;
      while(secondTypeStream2.hasNext()) {
         int code = secondTypeStream2.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // The ~a & b | ~b & a form is XOR, so the shift is key XOR index before value is added.
         int shifted = ~secondTypeKey2 & secondTypeLength2 | ~secondTypeLength2 & secondTypeKey2;
         while(value != 0) {
            int sum = shifted ^ value;
            value = (shifted & value) << 1;
            shifted = sum;
         }
         secondTypeCodes2[secondTypeLength2] = codec.safeEncrypt(shifted);
         secondTypeLength2++;
      }
      Class secondType2 = Class.forName(new String(secondTypeCodes2, 0, secondTypeLength2));
      int thirdTypeSeed2 = Entropy.getSeedInt();
      // 0xffffa056 is the complement of 0x5fa9, reducing this to seed XOR 0x5fa9.
      short thirdTypeKey2 = (short) ((~thirdTypeSeed2 | 0xffffa056) & (thirdTypeSeed2 | 0x5fa9));
      short thirdTypeOffset2 = (short) (Entropy.getSeedInt() ^ 0x18aa);
      int[] thirdTypeCodes2 = new int[16];
      safeEncoder thirdTypeStream2 = new safeEncoder("");
      int thirdTypeLength2 = 0;
      while(thirdTypeStream2.hasNext()) {
         int code = thirdTypeStream2.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // offset becomes key plus index through the carry loop; index is a copy, so the counter
         // itself is untouched.
         int offset = thirdTypeKey2;
         int index = thirdTypeLength2;
         while(index != 0) {
            int sum = offset ^ index;
            index = (offset & index) << 1;
            offset = sum;
         }
         int increment = 1;
         // Stores value - (key + index) - offset; the counter advances only after this store, so
         // the index used is still the current one.
         thirdTypeCodes2[thirdTypeLength2] = codec.safeEncrypt(value - offset - thirdTypeOffset2);
         while(increment != 0) {
            int sum = thirdTypeLength2 ^ increment;
            increment = (thirdTypeLength2 & increment) << 1;
            thirdTypeLength2 = sum;
         }
      }
      // All three reference parameter types are decoded in this frame's own blocks rather than
      // through a helper.
      Class[] parameterTypes2 = {firstType2, secondType2, Class.forName(new String(thirdTypeCodes2, 0, thirdTypeLength2)), int.class};
      // The shared declaring class and file name are paired with this frame's method name and line
      // number 2494.
      Object[] arguments2 = {declaringClass, methodName2, fileName, 2494};
      Constructor<?> constructor2 = frameClass2.getConstructor(parameterTypes2);
      Object instance2;
      try {
         constructor2.setAccessible(true);
         instance2 = constructor2.newInstance(arguments2);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element2 = (StackTraceElement) instance2;

      // Key from SeedStream XOR 0x5aa2.
      short methodNameKey3 = (short) (SeedStream.nextInt3() ^ 0x5aa2);
      int methodNameOffsetSeed3 = SeedStream.nextInt3();
      // 0xffff8b14 is the complement of 0x74eb, so this reduces to seed XOR 0x74eb.
      short methodNameOffset3 = (short) ((~methodNameOffsetSeed3 | 0xffff8b14) & (methodNameOffsetSeed3 | 0x74eb));
      // Only ten slots, the shortest method-name buffer apart from element7's and element8's.
      int[] methodNameCodes3 = new int[10];
      safeEncoder methodNameStream3 = new safeEncoder("");
      int methodNameLength3 = 0;
      while(methodNameStream3.hasNext()) {
         int code = methodNameStream3.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Each code is value minus (key plus index) plus the offset; with value 50, key 7, index
         // 1 and offset 2 the result is 44.
         methodNameCodes3[methodNameLength3] = codec.safeEncrypt(codec.safeDecrypt(code) - (methodNameKey3 + methodNameLength3) + methodNameOffset3);
         methodNameLength3++;
      }
      String methodName3 = new String(methodNameCodes3, 0, methodNameLength3);
      int frameClassSeed3 = SeedMixer.next();
      // 0xffffc737 is the complement of 0x38c8, so the key is seed XOR 0x38c8.
      short frameClassKey3 = (short) ((~frameClassSeed3 | 0xffffc737) & (frameClassSeed3 | 0x38c8));
      int[] frameClassCodes3 = new int[27];
      safeEncoder frameClassStream3 = new safeEncoder("");
      int frameClassLength3 = 0;
      while(frameClassStream3.hasNext()) {
         int code = frameClassStream3.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Starts at 2*key, and the carry loop adds the key once more, reaching 3*key.
         int offset = frameClassKey3 + frameClassKey3;
         int carry = frameClassKey3;
         while(carry != 0) {
            int sum = offset ^ carry;
            carry = (offset & carry) << 1;
            offset = sum;
         }
         int increment = 1;
         // Adds the index to 3*key; index is a copy, so frameClassLength3 is left for the counter
         // loop below.
         int index = frameClassLength3;
         while(index != 0) {
            int sum = offset ^ index;
            index = (offset & index) << 1;
            offset = sum;
         }
         // (a & b) + (a | b) is a + b, so the stored code is value + 3*key + index.
         frameClassCodes3[frameClassLength3] = codec.safeEncrypt((offset & value) + (value | offset));
         while(increment != 0) {
            int sum = frameClassLength3 ^ increment;
            increment = (frameClassLength3 & increment) << 1;
            frameClassLength3 = sum;
         }
      }
      Class<?> frameClass3 = Class.forName(new String(frameClassCodes3, 0, frameClassLength3));
      int firstTypeSeed3 = SeedGenerator.getSeedInt();
      // The ~a & ~b | b & a form is the complement of seed XOR 0x5102.
      short firstTypeKey3 = (short) (~firstTypeSeed3 & ~0x5102 | 0x5102 & firstTypeSeed3);
      int[] firstTypeCodes3 = new int[16];
      safeEncoder firstTypeStream3 = new safeEncoder("");
      int firstTypeLength3 = 0;
      while(firstTypeStream3.hasNext()) {
         int code = firstTypeStream3.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Starts at twice the key and the carry loop adds one more key, giving 3*key.
         int offset = firstTypeKey3 + firstTypeKey3;
         int carry = firstTypeKey3;
         while(carry != 0) {
            int sum = offset ^ carry;
            carry = (offset & carry) << 1;
            offset = sum;
         }
         // Subtracts 3*key + index, the inverse direction of element3's class-name loop.
         firstTypeCodes3[firstTypeLength3] = codec.safeEncrypt(value - (offset + firstTypeLength3));
         firstTypeLength3++;
      }
      Class firstType3 = Class.forName(new String(firstTypeCodes3, 0, firstTypeLength3));
      short secondTypeKey3 = (short) (PcgRandom.nextInt() ^ 0x24d8);
      int[] secondTypeCodes3 = new int[16];
      safeEncoder secondTypeStream3 = new safeEncoder("");
      int secondTypeLength3 = 0;
      while(secondTypeStream3.hasNext()) {
         int code = secondTypeStream3.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // carry and doubled start equal, so the loop doubles the key: for key 6 the rounds give
         // doubled 0 then 12.
         int carry = secondTypeKey3;
         int doubled = carry;
         while(carry != 0) {
            int sum = doubled ^ carry;
            carry = (doubled & carry) << 1;
            doubled = sum;
         }
         // Adds the index, then the stored code below adds value through the (a & b) + (a | b)
         // identity.
         int offset = doubled + secondTypeLength3;
         secondTypeCodes3[secondTypeLength3] = codec.safeEncrypt((offset & value) + (offset | value));
         secondTypeLength3++;
      }
      Class secondType3 = Class.forName(new String(secondTypeCodes3, 0, secondTypeLength3));
      short thirdTypeKey3 = (short) (SeedSource.randomInt() ^ 0xffffdc17);
      int[] thirdTypeCodes3 = new int[16];
      safeEncoder thirdTypeStream3 = new safeEncoder("");
      int thirdTypeLength3 = 0;
      while(thirdTypeStream3.hasNext()) {
         int code = thirdTypeStream3.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key XOR index, written as ~k & i | ~i & k.
         thirdTypeCodes3[thirdTypeLength3] = codec.safeEncrypt(codec.safeDecrypt(code) - (~thirdTypeKey3 & thirdTypeLength3 | ~thirdTypeLength3 & thirdTypeKey3));
         thirdTypeLength3++;
      }
      Class[] parameterTypes3 = {firstType3, secondType3, Class.forName(new String(thirdTypeCodes3, 0, thirdTypeLength3)), int.class};
      // Shared declaring class and file name again, with this frame's own method name and line
      // number 153.
      Object[] arguments3 = {declaringClass, methodName3, fileName, 153};
      Constructor<?> constructor3 = frameClass3.getConstructor(parameterTypes3);
      Object instance3;
      try {
         constructor3.setAccessible(true);
         instance3 = constructor3.newInstance(arguments3);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element3 = (StackTraceElement) instance3;

      short methodNameKey4 = (short) (Entropy.getSeedInt() ^ 0x475c);
      int[] methodNameCodes4 = new int[13];
      safeEncoder methodNameStream4 = new safeEncoder("");
      int methodNameLength4 = 0;
      while(methodNameStream4.hasNext()) {
         int code = methodNameStream4.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Table entry for this index, repeating every table-length characters.
         short tableKey = KeyTable.keyTable[methodNameLength4 % KeyTable.keyTable.length];
         int offset = (methodNameKey4 & methodNameLength4) + (methodNameKey4 | methodNameLength4);
         // The (~a | ~b) & (a | b) form is XOR, so each code is value - (tableKey ^ (key +
         // index)).
         methodNameCodes4[methodNameLength4] = codec.safeEncrypt(value - ((~tableKey | ~offset) & (tableKey | offset)));
         methodNameLength4++;
      }
      String methodName4 = new String(methodNameCodes4, 0, methodNameLength4);
      int declaringClassSeed4 = StringDecryptor.getSeedInt();
      // Two seeds from StringDecryptor: the key is seed XOR 0x3c40 and the factor seed XOR 0xb38.
      short declaringClassKey4 = (short) (~declaringClassSeed4 & 0x3c40 | ~0x3c40 & declaringClassSeed4);
      int declaringClassFactorSeed4 = StringDecryptor.getSeedInt();
      short declaringClassFactor4 = (short) (~declaringClassFactorSeed4 & 0xb38 | ~0xb38 & declaringClassFactorSeed4);
      int[] declaringClassCodes4 = new int[28];
      safeEncoder declaringClassStream4 = new safeEncoder("");
      int declaringClassLength4 = 0;
      while(declaringClassStream4.hasNext()) {
         int code = declaringClassStream4.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Multiplication binds tighter than ^, so the subtrahend is (index * factor) ^ key; with
         // index 2, factor 3 and key 1 it is 6 ^ 1 = 7.
         declaringClassCodes4[declaringClassLength4] = codec.safeEncrypt(codec.safeDecrypt(code) - (declaringClassLength4 * declaringClassFactor4 ^ declaringClassKey4));
         int increment = 1;
         while(increment != 0) {
            int sum = declaringClassLength4 ^ increment;
            increment = (declaringClassLength4 & increment) << 1;
            declaringClassLength4 = sum;
         }
      }
      // This declaring class is used only by element4, unlike the shared one used by neighbouring
      // frames.
      String declaringClass4 = new String(declaringClassCodes4, 0, declaringClassLength4);
      int frameClassSeed4 = SeededRandom.getSeedInt();
      // Both the key and the factor are complements of seed XOR a constant, from consecutive
      // SeededRandom calls.
      short frameClassKey4 = (short) (~frameClassSeed4 & ~0x747 | 0x747 & frameClassSeed4);
      int frameClassFactorSeed4 = SeededRandom.getSeedInt();
      short frameClassFactor4 = (short) (~frameClassFactorSeed4 & ~0x21a4 | 0x21a4 & frameClassFactorSeed4);
      int[] frameClassCodes4 = new int[27];
      safeEncoder frameClassStream4 = new safeEncoder("");
      int frameClassLength4 = 0;
      while(frameClassStream4.hasNext()) {
         int code = frameClassStream4.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         short tableKey = KeyTable.keyTable[frameClassLength4 % KeyTable.keyTable.length];
         // offset is index times factor plus key, computed in wrapping int arithmetic.
         int offset = frameClassLength4 * frameClassFactor4 + frameClassKey4;
         // Subtracts offset XOR tableKey, written as ~a & b | ~b & a.
         frameClassCodes4[frameClassLength4] = codec.safeEncrypt(value - (~offset & tableKey | ~tableKey & offset));
         frameClassLength4++;
      }
      Class<?> frameClass4 = Class.forName(new String(frameClassCodes4, 0, frameClassLength4));
      int firstTypeSeed4 = SeedGenerator.getSeedInt();
      short firstTypeKey4 = (short) (~firstTypeSeed4 & ~0x2155 | 0x2155 & firstTypeSeed4);
      int firstTypeFactorSeed4 = SeedGenerator.getSeedInt();
      // 0xffffbe07 is the complement of 0x41f8, so this is the complement of seed XOR 0x41f8.
      short firstTypeFactor4 = (short) ((~firstTypeFactorSeed4 | 0x41f8) & (firstTypeFactorSeed4 | 0xffffbe07));
      int[] firstTypeCodes4 = new int[16];
      safeEncoder firstTypeStream4 = new safeEncoder("");
      int firstTypeLength4 = 0;
      while(firstTypeStream4.hasNext()) {
         int code = firstTypeStream4.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         int product = firstTypeLength4 * firstTypeFactor4;
         // The (a | b) & (~a | ~b) form is XOR, giving (index * factor) ^ key; the loop below adds
         // value.
         int shifted = (product | firstTypeKey4) & (~firstTypeKey4 | ~product);
         while(value != 0) {
            int sum = shifted ^ value;
            value = (shifted & value) << 1;
            shifted = sum;
         }
         int increment = 1;
         firstTypeCodes4[firstTypeLength4] = codec.safeEncrypt(shifted);
         while(increment != 0) {
            int sum = firstTypeLength4 ^ increment;
            increment = (increment & firstTypeLength4) << 1;
            firstTypeLength4 = sum;
         }
      }
      Class firstType4 = Class.forName(new String(firstTypeCodes4, 0, firstTypeLength4));
      // The second parameter type comes from TypeCipher.decode with two keys from consecutive
      // SeededRandom calls.
      Class secondType4 = Class.forName(TypeCipher.decode("", (short) (SeededRandom.getSeedInt() ^ 0xfffffd07),
            (short) (SeededRandom.getSeedInt() ^ 0xfffffd3d)));
      int thirdTypeSeed4 = StringDecryptor.getSeedInt();
      // 0xffffd21a is the complement of 0x2de5, so this reduces to seed XOR 0x2de5.
      short thirdTypeKey4 = (short) ((~thirdTypeSeed4 | 0xffffd21a) & (thirdTypeSeed4 | 0x2de5));
      int[] thirdTypeCodes4 = new int[16];
      safeEncoder thirdTypeStream4 = new safeEncoder("");
      int thirdTypeLength4 = 0;
      while(thirdTypeStream4.hasNext()) {
         int code = thirdTypeStream4.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         short tableKey = KeyTable.keyTable[thirdTypeLength4 % KeyTable.keyTable.length];
         // offset is twice the key, and the carry loop adds the index to it.
         int offset = thirdTypeKey4 + thirdTypeKey4;
         int index = thirdTypeLength4;
         while(index != 0) {
            int sum = offset ^ index;
            index = (offset & index) << 1;
            offset = sum;
         }
         // Stored code is (tableKey ^ (2*key + index)) + value.
         thirdTypeCodes4[thirdTypeLength4] = codec.safeEncrypt((tableKey ^ offset) + value);
         thirdTypeLength4++;
      }
      Class[] parameterTypes4 = {firstType4, secondType4, Class.forName(new String(thirdTypeCodes4, 0, thirdTypeLength4)), int.class};
      // Pairs element4's own declaring class and method name with the shared file name and line
      // number 1347.
      Object[] arguments4 = {declaringClass4, methodName4, fileName, 1347};
      Constructor<?> constructor4 = frameClass4.getConstructor(parameterTypes4);
      Object instance4;
      try {
         constructor4.setAccessible(true);
         instance4 = constructor4.newInstance(arguments4);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element4 = (StackTraceElement) instance4;

      int fileNameSeed5 = SeededRandom.getSeedInt();
      int fileNameOffsetSeed5 = SeededRandom.getSeedInt();
      // File name for element5 only, from SymbolCipher.decode with two keys from consecutive
      // SeededRandom calls.
      String fileName5 = SymbolCipher.decode("", (short) ((~fileNameSeed5 | 0x2ddb) & (fileNameSeed5 | 0xffffd224)),
            (short) (~fileNameOffsetSeed5 & ~0x6591 | 0x6591 & fileNameOffsetSeed5));
      int declaringClassSeed5 = SeedStream.nextInt3();
      // The ~a & b | ~b & a form gives seed XOR 0x5f40.
      short declaringClassKey5 = (short) (~declaringClassSeed5 & 0x5f40 | ~0x5f40 & declaringClassSeed5);
      int[] declaringClassCodes5 = new int[18];
      safeEncoder declaringClassStream5 = new safeEncoder("");
      int declaringClassLength5 = 0;
      while(declaringClassStream5.hasNext()) {
         int code = declaringClassStream5.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Key plus index through the (a & b) + (a | b) identity; the loop adds value onto it.
         int shifted = (declaringClassKey5 & declaringClassLength5) + (declaringClassKey5 | declaringClassLength5);
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         declaringClassCodes5[declaringClassLength5] = codec.safeEncrypt(shifted);
         declaringClassLength5++;
      }
      // Eighteen slots bound element5's declaring class.
      String declaringClass5 = new String(declaringClassCodes5, 0, declaringClassLength5);
      int methodNameSeed5 = SeedGenerator.getSeedInt();
      // 0xffffa293 is the complement of 0x5d6c, making the key the complement of seed XOR 0x5d6c.
      short methodNameKey5 = (short) ((~methodNameSeed5 | 0x5d6c) & (methodNameSeed5 | 0xffffa293));
      int methodNameOffsetSeed5 = SeedGenerator.getSeedInt();
      short methodNameOffset5 = (short) (~methodNameOffsetSeed5 & ~0x1513 | 0x1513 & methodNameOffsetSeed5);
      int[] methodNameCodes5 = new int[15];
      safeEncoder methodNameStream5 = new safeEncoder("");
      int methodNameLength5 = 0;
      while(methodNameStream5.hasNext()) {
         int code = methodNameStream5.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Two carry loops run back to back: the first adds the index to the key, the second adds
         // value.
         int shifted = methodNameKey5;
         int index = methodNameLength5;
         while(index != 0) {
            int sum = shifted ^ index;
            index = (shifted & index) << 1;
            shifted = sum;
         }
         while(value != 0) {
            int sum = shifted ^ value;
            value = (shifted & value) << 1;
            shifted = sum;
         }
         // Subtracts the offset last, so the code is key + index + value - offset.
         methodNameCodes5[methodNameLength5] = codec.safeEncrypt(shifted - methodNameOffset5);
         methodNameLength5++;
      }
      String methodName5 = new String(methodNameCodes5, 0, methodNameLength5);
      short frameClassKey5 = (short) (SeedGenerator.getSeedInt() ^ 0xffffcaa8);
      int[] frameClassCodes5 = new int[27];
      safeEncoder frameClassStream5 = new safeEncoder("");
      int frameClassLength5 = 0;
      while(frameClassStream5.hasNext()) {
         int code = frameClassStream5.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key plus index, with the addition written as (a & b) + (a | b).
         frameClassCodes5[frameClassLength5] = codec.safeEncrypt(codec.safeDecrypt(code) - ((frameClassKey5 & frameClassLength5) + (frameClassKey5 | frameClassLength5)));
         int increment = 1;
         while(increment != 0) {
            int sum = frameClassLength5 ^ increment;
            increment = (frameClassLength5 & increment) << 1;
            frameClassLength5 = sum;
         }
      }
      Class<?> frameClass5 = Class.forName(new String(frameClassCodes5, 0, frameClassLength5));
      int firstTypeSeed5 = SeededRandom.getSeedInt();
      // 0xfffff6c6 is the complement of 0x939, so the key is the complement of seed XOR 0x939.
      short firstTypeKey5 = (short) ((~firstTypeSeed5 | 0x939) & (firstTypeSeed5 | 0xfffff6c6));
      int[] firstTypeCodes5 = new int[16];
      safeEncoder firstTypeStream5 = new safeEncoder("");
      int firstTypeLength5 = 0;
      while(firstTypeStream5.hasNext()) {
         int code = firstTypeStream5.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Doubles the key by adding it to itself with carries, then the next loop adds the index.
         int carry = firstTypeKey5;
         int offset = carry;
         while(carry != 0) {
            int sum = offset ^ carry;
            carry = (offset & carry) << 1;
            offset = sum;
         }
         int index = firstTypeLength5;
         while(index != 0) {
            int sum = offset ^ index;
            index = (offset & index) << 1;
            offset = sum;
         }
         // Subtracts 2*key + index; the counter then moves on with the (n | 1) + (n & 1) identity.
         firstTypeCodes5[firstTypeLength5] = codec.safeEncrypt(value - offset);
         firstTypeLength5 = (firstTypeLength5 | 1) + (firstTypeLength5 & 1);
      }
      Class firstType5 = Class.forName(new String(firstTypeCodes5, 0, firstTypeLength5));
      int secondTypeSeed5 = SeedMixer.next();
      // The ~a & b | ~b & a form gives seed XOR 0x1523.
      short secondTypeKey5 = (short) (~secondTypeSeed5 & 0x1523 | ~0x1523 & secondTypeSeed5);
      int[] secondTypeCodes5 = new int[16];
      safeEncoder secondTypeStream5 = new safeEncoder("");
      int secondTypeLength5 = 0;
      while(secondTypeStream5.hasNext()) {
         int code = secondTypeStream5.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Adds index XOR key to value; the XOR is written in its ~a & b | ~b & a form.
         secondTypeCodes5[secondTypeLength5] = codec.safeEncrypt((~secondTypeLength5 & secondTypeKey5 | ~secondTypeKey5 & secondTypeLength5) + codec.safeDecrypt(code));
         int increment = 1;
         while(increment != 0) {
            int sum = secondTypeLength5 ^ increment;
            increment = (increment & secondTypeLength5) << 1;
            secondTypeLength5 = sum;
         }
      }
      Class secondType5 = Class.forName(new String(secondTypeCodes5, 0, secondTypeLength5));
      int thirdTypeSeed5 = SeedStream.nextInt3();
      int thirdTypeOffsetSeed5 = SeedStream.nextInt3();
      // The third parameter type goes through TextCipher.decode, the helper also used for
      // element0's file name, here with keys from SeedStream.
      Class[] parameterTypes5 = {firstType5, secondType5,
            Class.forName(TextCipher.decode("", (short) ((~thirdTypeSeed5 | 0xffff8783) & (thirdTypeSeed5 | 0x787c)),
            (short) ((~thirdTypeOffsetSeed5 | 0xffffaf15) & (thirdTypeOffsetSeed5 | 0x50ea)))), int.class};
      // Every value in this frame is its own: declaring class, method name and file name decoded
      // above, and line number 102.
      Object[] arguments5 = {declaringClass5, methodName5, fileName5, 102};
      Constructor<?> constructor5 = frameClass5.getConstructor(parameterTypes5);
      Object instance5;
      try {
         constructor5.setAccessible(true);
         instance5 = constructor5.newInstance(arguments5);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element5 = (StackTraceElement) instance5;

      short fileNameKey6 = (short) (SeedSource.randomInt() ^ 0xffffe12f);
      int fileNameOffsetSeed6 = SeedSource.randomInt();
      // 0xffff8efb is the complement of 0x7104, so the offset is the complement of seed XOR
      // 0x7104.
      short fileNameOffset6 = (short) ((~fileNameOffsetSeed6 | 0x7104) & (fileNameOffsetSeed6 | 0xffff8efb));
      int[] fileNameCodes6 = new int[11];
      safeEncoder fileNameStream6 = new safeEncoder("");
      int fileNameLength6 = 0;
      while(fileNameStream6.hasNext()) {
         int code = fileNameStream6.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key plus index first; the carry loop below then adds the offset.
         int shifted = codec.safeDecrypt(code) - ((fileNameKey6 & fileNameLength6) + (fileNameKey6 | fileNameLength6));
         int carry = fileNameOffset6;
         while(carry != 0) {
            int sum = shifted ^ carry;
            carry = (shifted & carry) << 1;
            shifted = sum;
         }
         fileNameCodes6[fileNameLength6] = codec.safeEncrypt(shifted);
         fileNameLength6++;
      }
      // Eleven slots bound element6's file name.
      String fileName6 = new String(fileNameCodes6, 0, fileNameLength6);
      int declaringClassSeed6 = SeedMixer.next();
      // Declaring class and method name for element6 come from single-key helper calls rather than
      // inline loops.
      String declaringClass6 = GlyphCipher.decode("",
            (short) (~declaringClassSeed6 & 0x3983 | ~0x3983 & declaringClassSeed6));
      int methodNameSeed6 = SeedGenerator.getSeedInt();
      String methodName6 = RuneCipher.decode("", (short) ((~methodNameSeed6 | 0x6516) & (methodNameSeed6 | 0xffff9ae9)));
      int frameClassSeed6 = Entropy.getSeedInt();
      // The frame class for element6 is decoded by ReflectiveKernelTask.decode, and the result
      // goes straight to Class.forName.
      Class<?> frameClass6 = Class.forName(ReflectiveKernelTask.decode("",
            (short) (~frameClassSeed6 & 0x56d3 | ~0x56d3 & frameClassSeed6)));
      int firstTypeSeed6 = SeedMixer.next();
      // 0xffff83b4 is the complement of 0x7c4b, reducing this to seed XOR 0x7c4b.
      short firstTypeKey6 = (short) ((~firstTypeSeed6 | 0xffff83b4) & (firstTypeSeed6 | 0x7c4b));
      int[] firstTypeCodes6 = new int[16];
      safeEncoder firstTypeStream6 = new safeEncoder("");
      int firstTypeLength6 = 0;
      while(firstTypeStream6.hasNext()) {
         int code = firstTypeStream6.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key XOR index from each decoded value.
         firstTypeCodes6[firstTypeLength6] = codec.safeEncrypt(codec.safeDecrypt(code) - (firstTypeKey6 ^ firstTypeLength6));
         int increment = 1;
         while(increment != 0) {
            int sum = firstTypeLength6 ^ increment;
            increment = (firstTypeLength6 & increment) << 1;
            firstTypeLength6 = sum;
         }
      }
      Class firstType6 = Class.forName(new String(firstTypeCodes6, 0, firstTypeLength6));
      int secondTypeSeed6 = SeedMixer.next();
      // 0xffff94f2 is the complement of 0x6b0d, so the key is seed XOR 0x6b0d.
      short secondTypeKey6 = (short) ((~secondTypeSeed6 | 0xffff94f2) & (secondTypeSeed6 | 0x6b0d));
      int[] secondTypeCodes6 = new int[16];
      safeEncoder secondTypeStream6 = new safeEncoder("");
      int secondTypeLength6 = 0;
      while(secondTypeStream6.hasNext()) {
         int code = secondTypeStream6.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         short tableKey = KeyTable.keyTable[secondTypeLength6 % KeyTable.keyTable.length];
         int offset = secondTypeKey6 + secondTypeLength6;
         // The (a | b) & (~a | ~b) form is XOR, so each code is value - (tableKey ^ (key +
         // index)).
         secondTypeCodes6[secondTypeLength6] = codec.safeEncrypt(value - ((tableKey | offset) & (~offset | ~tableKey)));
         secondTypeLength6++;
      }
      Class secondType6 = Class.forName(new String(secondTypeCodes6, 0, secondTypeLength6));
      short thirdTypeKey6 = (short) (SeedMixer.next() ^ 0x1f00);
      short thirdTypeFactor6 = (short) (SeedMixer.next() ^ 0x14ec);
      int[] thirdTypeCodes6 = new int[16];
      safeEncoder thirdTypeStream6 = new safeEncoder("");
      int thirdTypeLength6 = 0;
      while(thirdTypeStream6.hasNext()) {
         int code = thirdTypeStream6.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         int product = thirdTypeLength6 * thirdTypeFactor6;
         // Subtracts (index * factor) ^ key; the counter then advances with (n & 1) + (n | 1),
         // which equals n + 1.
         thirdTypeCodes6[thirdTypeLength6] = codec.safeEncrypt(value - (~product & thirdTypeKey6 | ~thirdTypeKey6 & product));
         thirdTypeLength6 = (thirdTypeLength6 & 1) + (thirdTypeLength6 | 1);
      }
      Class[] parameterTypes6 = {firstType6, secondType6, Class.forName(new String(thirdTypeCodes6, 0, thirdTypeLength6)), int.class};
      // Line number 148, with the file name decoded inline at the start of this frame.
      Object[] arguments6 = {declaringClass6, methodName6, fileName6, 148};
      Constructor<?> constructor6 = frameClass6.getConstructor(parameterTypes6);
      Object instance6;
      try {
         constructor6.setAccessible(true);
         instance6 = constructor6.newInstance(arguments6);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element6 = (StackTraceElement) instance6;

      int methodNameSeed7 = SeedSource.randomInt();
      short methodNameKey7 = (short) (~methodNameSeed7 & ~0x1147 | 0x1147 & methodNameSeed7);
      int methodNameFactorSeed7 = SeedSource.randomInt();
      // 0xffff933b is the complement of 0x6cc4, so the factor is the complement of seed XOR
      // 0x6cc4.
      short methodNameFactor7 = (short) ((~methodNameFactorSeed7 | 0x6cc4) & (methodNameFactorSeed7 | 0xffff933b));
      // Four slots only; this method name is also reused by the last frame.
      int[] methodNameCodes7 = new int[4];
      safeEncoder methodNameStream7 = new safeEncoder("");
      int methodNameLength7 = 0;
      while(methodNameStream7.hasNext()) {
         int code = methodNameStream7.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Java precedence puts * and + above ^, so the subtrahend is tableKey ^ (index * factor +
         // key); with table entry 4, index 1, factor 2 and key 3 it is 4 ^ 5 = 1.
         methodNameCodes7[methodNameLength7] = codec.safeEncrypt(codec.safeDecrypt(code) - (KeyTable.keyTable[methodNameLength7 % KeyTable.keyTable.length] ^ methodNameLength7 * methodNameFactor7 + methodNameKey7));
         methodNameLength7 = (methodNameLength7 | 1) + (methodNameLength7 & 1);
      }
      String methodName7 = new String(methodNameCodes7, 0, methodNameLength7);
      short frameClassKey7 = (short) (SeedGenerator.getSeedInt() ^ 0xffffb831);
      int frameClassFactorSeed7 = SeedGenerator.getSeedInt();
      short frameClassFactor7 = (short) ((~frameClassFactorSeed7 | 0x2dc0) & (frameClassFactorSeed7 | 0xffffd23f));
      int[] frameClassCodes7 = new int[27];
      safeEncoder frameClassStream7 = new safeEncoder("");
      int frameClassLength7 = 0;
      while(frameClassStream7.hasNext()) {
         int code = frameClassStream7.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Adds (index * factor) ^ key to value; * binds tighter than ^, which the parentheses
         // then close off before the addition.
         frameClassCodes7[frameClassLength7] = codec.safeEncrypt((frameClassLength7 * frameClassFactor7 ^ frameClassKey7) + codec.safeDecrypt(code));
         frameClassLength7++;
      }
      Class<?> frameClass7 = Class.forName(new String(frameClassCodes7, 0, frameClassLength7));
      short firstTypeKey7 = (short) (SeedSource.randomInt() ^ 0xffffa3ba);
      int firstTypeFactorSeed7 = SeedSource.randomInt();
      short firstTypeFactor7 = (short) ((~firstTypeFactorSeed7 | 0x38ea) & (firstTypeFactorSeed7 | 0xffffc715));
      int[] firstTypeCodes7 = new int[16];
      safeEncoder firstTypeStream7 = new safeEncoder("");
      int firstTypeLength7 = 0;
      while(firstTypeStream7.hasNext()) {
         int code = firstTypeStream7.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Again + and * bind before ^, so the shift is tableKey ^ (2*key + index*factor) before
         // value is added.
         int shifted = KeyTable.keyTable[firstTypeLength7 % KeyTable.keyTable.length] ^ firstTypeKey7 + firstTypeKey7 + firstTypeLength7 * firstTypeFactor7;
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         firstTypeCodes7[firstTypeLength7] = codec.safeEncrypt(shifted);
         firstTypeLength7++;
      }
      Class firstType7 = Class.forName(new String(firstTypeCodes7, 0, firstTypeLength7));
      int secondTypeSeed7 = SeededRandom.getSeedInt();
      short secondTypeKey7 = (short) (~secondTypeSeed7 & ~0x3af8 | 0x3af8 & secondTypeSeed7);
      int[] secondTypeCodes7 = new int[16];
      safeEncoder secondTypeStream7 = new safeEncoder("");
      int secondTypeLength7 = 0;
      while(secondTypeStream7.hasNext()) {
         int code = secondTypeStream7.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         short tableKey = KeyTable.keyTable[secondTypeLength7 % KeyTable.keyTable.length];
         int doubled = secondTypeKey7 + secondTypeKey7;
         // The + inside binds before ^, so this is (tableKey ^ (2*key + index)) + value.
         secondTypeCodes7[secondTypeLength7] = codec.safeEncrypt((tableKey ^ (doubled & secondTypeLength7) + (doubled | secondTypeLength7)) + value);
         int increment = 1;
         while(increment != 0) {
            int sum = secondTypeLength7 ^ increment;
            increment = (secondTypeLength7 & increment) << 1;
            secondTypeLength7 = sum;
         }
      }
      Class secondType7 = Class.forName(new String(secondTypeCodes7, 0, secondTypeLength7));
      int thirdTypeSeed7 = Entropy.getSeedInt();
      // The third parameter type goes through SymbolCipher.decode, the helper used for element5's
      // file name, with Entropy-derived keys.
      Class[] parameterTypes7 = {firstType7, secondType7,
            Class.forName(SymbolCipher.decode("", (short) (~thirdTypeSeed7 & 0x387b | ~0x387b & thirdTypeSeed7),
            (short) (Entropy.getSeedInt() ^ 0x653a))), int.class};
      // Reuses the shared declaring class and file name with line number 5451.
      Object[] arguments7 = {declaringClass, methodName7, fileName, 5451};
      Constructor<?> constructor7 = frameClass7.getConstructor(parameterTypes7);
      Object instance7;
      try {
         constructor7.setAccessible(true);
         instance7 = constructor7.newInstance(arguments7);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element7 = (StackTraceElement) instance7;

      // Declaring class for element8 from KeyHelper.decode with one key from SeedSource.
      String declaringClass8 = KeyHelper.decode("",
            (short) (SeedSource.randomInt() ^ 0xffffbd45));
      short methodNameKey8 = (short) (SeedGenerator.getSeedInt() ^ 0xffff9e14);
      int methodNameOffsetSeed8 = SeedGenerator.getSeedInt();
      short methodNameOffset8 = (short) (~methodNameOffsetSeed8 & ~0x1cd6 | 0x1cd6 & methodNameOffsetSeed8);
      // Three slots, the smallest buffer here; longer input would overflow it.
      int[] methodNameCodes8 = new int[3];
      safeEncoder methodNameStream8 = new safeEncoder("");
      int methodNameLength8 = 0;
      while(methodNameStream8.hasNext()) {
         int code = methodNameStream8.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         int shifted = (methodNameKey8 & methodNameLength8) + (methodNameKey8 | methodNameLength8);
         while(value != 0) {
            int sum = shifted ^ value;
            value = (value & shifted) << 1;
            shifted = sum;
         }
         int increment = 1;
         // Stores key + index + value - offset, before the counter advances.
         methodNameCodes8[methodNameLength8] = codec.safeEncrypt(shifted - methodNameOffset8);
         while(increment != 0) {
            int sum = methodNameLength8 ^ increment;
            increment = (methodNameLength8 & increment) << 1;
            methodNameLength8 = sum;
         }
      }
      String methodName8 = new String(methodNameCodes8, 0, methodNameLength8);
      int fileNameSeed8 = PcgRandom.nextInt();
      // This file name is also reused by the last frame.
      String fileName8 = ScriptCipher.decode("", (short) (~fileNameSeed8 & 0x67a2 | ~0x67a2 & fileNameSeed8));
      // The frame class for element8 comes from KeyHelper.unscramble, a different KeyHelper method
      // from the decode calls elsewhere.
      Class<?> frameClass8 = Class.forName(KeyHelper.unscramble("",
            (short) (SeedStream.nextInt3() ^ 0x1ef6)));
      int firstTypeSeed8 = StringDecryptor.getSeedInt();
      // 0xffffa9fb is the complement of 0x5604, so this reduces to seed XOR 0x5604.
      short firstTypeKey8 = (short) ((~firstTypeSeed8 | 0xffffa9fb) & (firstTypeSeed8 | 0x5604));
      int[] firstTypeCodes8 = new int[16];
      safeEncoder firstTypeStream8 = new safeEncoder("");
      int firstTypeLength8 = 0;
      while(firstTypeStream8.hasNext()) {
         int code = firstTypeStream8.nextChar();
         CharCodec codec = CharCodec.of(code);
         // The (~a | ~b) & (a | b) form is XOR, so each code is value + (index ^ key).
         firstTypeCodes8[firstTypeLength8] = codec.safeEncrypt(((~firstTypeLength8 | ~firstTypeKey8) & (firstTypeKey8 | firstTypeLength8)) + codec.safeDecrypt(code));
         int increment = 1;
         while(increment != 0) {
            int sum = firstTypeLength8 ^ increment;
            increment = (increment & firstTypeLength8) << 1;
            firstTypeLength8 = sum;
         }
      }
      Class firstType8 = Class.forName(new String(firstTypeCodes8, 0, firstTypeLength8));
      int secondTypeSeed8 = SeedGenerator.getSeedInt();
      short secondTypeKey8 = (short) (~secondTypeSeed8 & ~0x426f | 0x426f & secondTypeSeed8);
      int secondTypeOffsetSeed8 = SeedGenerator.getSeedInt();
      // 0xffffeb57 is the complement of 0x14a8, making the offset the complement of seed XOR
      // 0x14a8.
      short secondTypeOffset8 = (short) ((~secondTypeOffsetSeed8 | 0x14a8) & (secondTypeOffsetSeed8 | 0xffffeb57));
      int[] secondTypeCodes8 = new int[16];
      safeEncoder secondTypeStream8 = new safeEncoder("");
      int secondTypeLength8 = 0;
      while(secondTypeStream8.hasNext()) {
         int code = secondTypeStream8.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key plus index and then the offset from each value.
         secondTypeCodes8[secondTypeLength8] = codec.safeEncrypt(codec.safeDecrypt(code) - ((secondTypeKey8 & secondTypeLength8) + (secondTypeKey8 | secondTypeLength8)) - secondTypeOffset8);
         secondTypeLength8++;
      }
      Class secondType8 = Class.forName(new String(secondTypeCodes8, 0, secondTypeLength8));
      int thirdTypeSeed8 = SeededRandom.getSeedInt();
      short thirdTypeKey8 = (short) (~thirdTypeSeed8 & ~0x4b0 | 0x4b0 & thirdTypeSeed8);
      int thirdTypeOffsetSeed8 = SeededRandom.getSeedInt();
      // 0xffffb1b8 is the complement of 0x4e47, so the offset is the complement of seed XOR
      // 0x4e47.
      short thirdTypeOffset8 = (short) ((~thirdTypeOffsetSeed8 | 0x4e47) & (thirdTypeOffsetSeed8 | 0xffffb1b8));
      int[] thirdTypeCodes8 = new int[16];
      safeEncoder thirdTypeStream8 = new safeEncoder("");
      int thirdTypeLength8 = 0;
      while(thirdTypeStream8.hasNext()) {
         int code = thirdTypeStream8.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // offset becomes key plus index through carries, and difference removes it from value.
         int index = thirdTypeLength8;
         int offset = thirdTypeKey8;
         while(index != 0) {
            int sum = offset ^ index;
            index = (offset & index) << 1;
            offset = sum;
         }
         int difference = value - offset;
         // Adds the offset back through (a & b) + (a | b), giving value - key - index + offset.
         thirdTypeCodes8[thirdTypeLength8] = codec.safeEncrypt((difference & thirdTypeOffset8) + (difference | thirdTypeOffset8));
         thirdTypeLength8++;
      }
      Class[] parameterTypes8 = {firstType8, secondType8, Class.forName(new String(thirdTypeCodes8, 0, thirdTypeLength8)), int.class};
      // All text for this frame is its own, with line number 726.
      Object[] arguments8 = {declaringClass8, methodName8, fileName8, 726};
      Constructor<?> constructor8 = frameClass8.getConstructor(parameterTypes8);
      Object instance8;
      try {
         constructor8.setAccessible(true);
         instance8 = constructor8.newInstance(arguments8);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      StackTraceElement element8 = (StackTraceElement) instance8;

      short declaringClassKey9 = (short) (Entropy.getSeedInt() ^ 0x5037);
      // Thirty-four slots, the largest class-name buffer in the method.
      int[] declaringClassCodes9 = new int[34];
      safeEncoder declaringClassStream9 = new safeEncoder("");
      int declaringClassLength9 = 0;
      while(declaringClassStream9.hasNext()) {
         int code = declaringClassStream9.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         // Twice the key plus the key again through the carry loop, giving 3*key.
         int offset = declaringClassKey9 + declaringClassKey9;
         int carry = declaringClassKey9;
         while(carry != 0) {
            int sum = offset ^ carry;
            carry = (offset & carry) << 1;
            offset = sum;
         }
         // Adds the index and then value, so the code is value + 3*key + index.
         declaringClassCodes9[declaringClassLength9] = codec.safeEncrypt((offset & declaringClassLength9) + (offset | declaringClassLength9) + value);
         int increment = 1;
         while(increment != 0) {
            int sum = declaringClassLength9 ^ increment;
            increment = (declaringClassLength9 & increment) << 1;
            declaringClassLength9 = sum;
         }
      }
      String declaringClass9 = new String(declaringClassCodes9, 0, declaringClassLength9);
      short frameClassKey9 = (short) (SeedStream.nextInt3() ^ 0x3ef1);
      int[] frameClassCodes9 = new int[27];
      safeEncoder frameClassStream9 = new safeEncoder("");
      int frameClassLength9 = 0;
      while(frameClassStream9.hasNext()) {
         int code = frameClassStream9.nextChar();
         CharCodec codec = CharCodec.of(code);
         int value = codec.safeDecrypt(code);
         int doubled = frameClassKey9 + frameClassKey9;
         // (d & k) + (d | k) with d = 2*key is 3*key, so each code is value - (3*key + index).
         frameClassCodes9[frameClassLength9] = codec.safeEncrypt(value - ((doubled & frameClassKey9) + (doubled | frameClassKey9) + frameClassLength9));
         frameClassLength9++;
      }
      Class<?> frameClass9 = Class.forName(new String(frameClassCodes9, 0, frameClassLength9));
      int firstTypeSeed9 = SeedSource.randomInt();
      // The first parameter type uses ReflectiveKernelTask.decode, the same helper that produced
      // element6's frame class; 0xffffdc89 is the complement of 0x2376.
      Class firstType9 = Class.forName(ReflectiveKernelTask.decode("", (short) ((~firstTypeSeed9 | 0x2376) & (firstTypeSeed9 | 0xffffdc89))));
      int secondTypeSeed9 = PcgRandom.nextInt();
      // 0xffffac5b is the complement of 0x53a4, giving seed XOR 0x53a4.
      short secondTypeKey9 = (short) ((~secondTypeSeed9 | 0xffffac5b) & (secondTypeSeed9 | 0x53a4));
      int[] secondTypeCodes9 = new int[16];
      safeEncoder secondTypeStream9 = new safeEncoder("");
      int secondTypeLength9 = 0;
      while(secondTypeStream9.hasNext()) {
         int code = secondTypeStream9.nextChar();
         CharCodec codec = CharCodec.of(code);
         // Subtracts key XOR index, written in the (~a | ~b) & (a | b) form.
         secondTypeCodes9[secondTypeLength9] = codec.safeEncrypt(codec.safeDecrypt(code) - ((~secondTypeLength9 | ~secondTypeKey9) & (secondTypeKey9 | secondTypeLength9)));
         secondTypeLength9++;
      }
      // The third type goes through NameCipher.decode, as element0's did, but with a key from
      // SeedGenerator.
      Class[] parameterTypes9 = {firstType9, Class.forName(new String(secondTypeCodes9, 0, secondTypeLength9)),
            Class.forName(NameCipher.decode("", (short) (SeedGenerator.getSeedInt() ^ 0xfffffd2f))),
            int.class};
      // Borrows element7's method name and element8's file name, so both blocks must run before
      // this one; the line number is 616.
      Object[] arguments9 = {declaringClass9, methodName7, fileName8, 616};
      Constructor<?> constructor9 = frameClass9.getConstructor(parameterTypes9);
      Object instance9;
      try {
         constructor9.setAccessible(true);
         instance9 = constructor9.newInstance(arguments9);
      } catch (InvocationTargetException failure) {
         throw failure.getCause();
      }
      // Installs the ten frames with element0 as the top of the trace; setStackTrace copies the
      // array and throws NullPointerException if any entry is null. The last instance is cast
      // inline, so a non-StackTraceElement here fails with ClassCastException before the trace is
      // set.
      exception.setStackTrace(new StackTraceElement[]{element0, element1, element2, element3, element4, element5, element6,
            element7, element8, (StackTraceElement) instance9});
      // The exception is handed back unthrown, so the caller chooses whether to throw it; the
      // trace captured at construction is already gone.
      return exception;
   }
}
