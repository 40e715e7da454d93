/*
 * A BackgroundWorker whose static initializer builds a class name from code points, loads that
 * class reflectively and keeps the instance as a shared SecureRandom. dispatchStatic and runSetup
 * each pick a case by taking a caller id modulo a PcgRandom-derived value. Those cases read and
 * rewrite static fields of other classes, such as Defaults.ratio, PollingThread.statusText,
 * Bootstrap4.endpoint and Settings2.label. Some cases also create and schedule further
 * RandomBootstrap workers. execute enters runSetup with a fixed id, and fetchLabel and fetchTitle
 * enter dispatchStatic the same way. secureRandom is only usable once the static initializer has
 * completed.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.Random;

public class RandomBootstrap extends BackgroundWorker {

   /**
    * Read as the delay argument whenever a new worker is scheduled in dispatchStatic.
    */
   public static int initialDelay;
   /**
    * Snapshotted at the start of dispatchStatic case 11 and runSetup case 2 to choose which branch
    * runs.
    */
   public static boolean enabled;
   /**
    * Compared against a secureRandom draw in runSetup to decide whether Strings.initialize is
    * called.
    */
   public static int counter;
   /**
    * Passed as the second argument to schedule whenever dispatchStatic starts a new worker.
    */
   public static int limit;
   /**
    * Assigned exactly once, in the static initializer, from the reflectively created instance;
    * runSetup draws its random pick from it.
    */
   public static final SecureRandom secureRandom;

   static {
      try {
         int slot = FieldResolver.intSlot;
         // slot is read once before the loop, so each pass calls isDisabled with the same
         // argument; the loop ends only when that call returns false.
         while (Diagnostics.isDisabled(slot)) {
            Log2.d(Integer.numberOfLeadingZeros(SessionState.counter));
         }
         int seed1 = ShortKeys.value();
         int mixed = (~seed1 | 0x55df5574) & (0xaa20aa8b | seed1);
         int seed2 = PcgRandom.nextInt();
         // (~a | ~b) & (a | b) equals a ^ b, so k1 is mixed XOR seed2, truncated to 16 bits.
         short k1 = (short)((~mixed | ~seed2) & (seed2 | mixed));
         int seed3 = PcgRandom.nextInt();
         // This is seed3 XOR 0x4190, truncated to 16 bits.
         short k2 = (short)(~seed3 & 0x4190 | ~0x4190 & seed3);
         int[] xformed = new int[26];
         CodePointReader reader = new CodePointReader("");
         int i = 0;

         // decode the name of the random generator class
         while (true) {
            boolean more = reader.hasNext();
            int carry = 1;
            if (!more) {
               break;
            }
            int c = reader.next();
            IntCodec codec = IntCodec.select(c);
            int idx = codec.decrement(c);
            int sum = k1;
            int addend = i;
            // Carry-propagating addition: when addend reaches zero, sum holds k1 + i.
            while (addend != 0) {
               int partial = sum ^ addend;
               addend = (addend & sum) << 1;
               sum = partial;
            }
            int diff = idx - sum;
            // (d & k2) + (d | k2) equals d + k2, so each code point becomes codec.increment(idx -
            // k1 - i + k2); at most 26 fit in the buffer.
            xformed[i] = codec.increment((diff & k2) + (diff | k2));
            // Adds 1 to i, so after the loop i is the number of built code points and serves as
            // the string length on the next line.
            while (carry != 0) {
               int partial = i ^ carry;
               carry = (i & carry) << 1;
               i = partial;
            }
         }

         Class<?> randomClass = Class.forName(new String(xformed, 0, i));
         Class[] parameterTypes = new Class[0];
         Object[] arguments = new Object[0];
         // getConstructor with an empty type array requires a public no-argument constructor;
         // otherwise NoSuchMethodException reaches the outer catch.
         Constructor<?> constructor = randomClass.getConstructor(parameterTypes);
         Object instance;
         try {
            constructor.setAccessible(true);
            instance = constructor.newInstance(arguments);
         } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the constructor's own exception is what
            // propagates.
            throw e.getCause();
         }
         // A loaded class that is not a SecureRandom fails here with ClassCastException.
         secureRandom = (SecureRandom)instance;
      } catch (Throwable thrown) {
         // A static initializer cannot throw checked exceptions, so sneakyThrow lets any Throwable
         // escape; the JVM reports non-Error throwables as ExceptionInInitializerError, and the
         // class cannot be initialized afterwards.
         throw sneakyThrow(thrown);
      }
   }

   public RandomBootstrap() {
      super();
      // Every construction first sleeps for the current Defaults.ratio.
      SleepUtils2.sleep(Defaults.ratio);
      if (Diagnostics.isDisabled(ListUtils2.state)) {
         int value = 0;
         // The carry loop adds -1 to 0, so -1 is what gets appended to DebugSink.
         int carry = -1;
         while (carry != 0) {
            int partial = value ^ carry;
            carry = (value & carry) << 1;
            value = partial;
         }
         DebugSink.append(value);
      }
   }

   /**
    * Picks a case from switchId modulo a fresh PcgRandom value XORed with a constant. A zero
    * modulus throws ArithmeticException, and with the positive ids used here the remainder is
    * never negative. Every path returns either null or an empty string.
    */
   public static Object dispatchStatic(int switchId, Object... args) throws Exception {
      switch (switchId % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
         // The only path that returns a non-null value, which fetchLabel and fetchTitle cast to
         // String.
         case 6, 7 -> {
            return "";
         }

         case 8 -> {
            int seed = SeedSource.value();
            // The start value reduces to seed XOR 0x749adbc8, and the update expression equals n -
            // 2. For example, n = 5 sleeps 5, 3 and 1, while a start of zero or below skips the
            // loop entirely.
            for (int n = ~seed & 0x749adbc8 | 0x8b652437 & seed; n > 0; n = (n | 0xfffffffe) + (n & ~1)) {
               SleepUtils2.sleep(n);
            }
            DebugState2.resetValue();
            return null;
         }

         case 10 -> {
            int n = 4;
            double random = Math.random();
            long bits = PcgRandom.nextLong();
            // The sign of this product decides whether Defaults.ratio is rescaled. Mode 1 doubles
            // it twice before the subtraction, mode 2 doubles it once, mode 3 only subtracts, and
            // any other SessionState.counter leaves it unchanged.
            if (random * Double.longBitsToDouble((~bits | 0xa6059ce015158cc8L) & (0x59fa631feaea7337L | bits)) < 0.0) {
               int mode = SessionState.counter;
               if (mode != 1) {
                  if (mode != 2) {
                     if (mode == 3) {
                        Defaults.ratio -= Defaults.ratio * Float.intBitsToFloat(-1073741824);
                     }
                  } else {
                     Defaults.ratio += Defaults.ratio;
                     Defaults.ratio -= Defaults.ratio * Float.intBitsToFloat(-1073741824);
                  }
               } else {
                  Defaults.ratio += Defaults.ratio;
                  Defaults.ratio += Defaults.ratio;
                  Defaults.ratio -= Defaults.ratio * Float.intBitsToFloat(-1073741824);
               }
            }
            DebugState2.resetValue();
            // Adding carry -2 subtracts 2, so with n = 4 this sleeps 4, then 2, then stops at 0.
            while (n > 0) {
               SleepUtils2.sleep(n);
               int carry = -2;
               while (carry != 0) {
                  int partial = n ^ carry;
                  carry = (carry & n) << 1;
                  n = partial;
               }
            }
            // The constructor itself sleeps and may append to DebugSink before schedule runs with
            // the static delay and limit.
            BackgroundWorker worker = new RandomBootstrap();
            int delay = RandomBootstrap.initialDelay;
            int max = RandomBootstrap.limit;
            // When ValueChecks accepts the ratio, it is logged and an extra sleep is added before
            // scheduling.
            if (ValueChecks.accepts(Defaults.ratio)) {
               DebugSink.append(Defaults.ratio);
               SleepUtils2.sleep(Defaults.ratio + Float.intBitsToFloat(BiasKeys.value() ^ 0x58a831e0));
            }
            worker.schedule(delay, max);
            return null;
         }

         case 11 -> {
            // enabled is read once so the branch at the `if (saveEnabled)` check uses its value
            // from entry, even if it changes meanwhile.
            boolean saveEnabled = enabled;
            String endpoint = Bootstrap4.endpoint;
            int index = 0;
            // Both string-building loops below run only while Bootstrap4.endpoint is null.
            if (endpoint == null) {
               String cached = MessageCache.text;
               int seed = MaskKeys.value();
               short key = (short)((~seed | 0xffff9513) & (seed | 0x6aec));
               int[] pattern = new int[7];
               CodePointReader reader = new CodePointReader("");
               int count = 0;
               while (reader.hasNext()) {
                  int c = reader.next();
                  IntCodec codec = IntCodec.select(c);
                  int idx = codec.decrement(c);
                  // These three carry loops add key, count and idx to 2*key, so each output code
                  // point is codec.increment(3*key + count + idx); the buffer holds at most 7.
                  int sum = key + key;
                  int addend = key;
                  while (addend != 0) {
                     int partial = sum ^ addend;
                     addend = (sum & addend) << 1;
                     sum = partial;
                  }
                  int position = count;
                  while (position != 0) {
                     int partial = sum ^ position;
                     position = (sum & position) << 1;
                     sum = partial;
                  }
                  while (idx != 0) {
                     int partial = sum ^ idx;
                     idx = (idx & sum) << 1;
                     sum = partial;
                  }
                  pattern[count] = codec.increment(sum);
                  count = (count & 1) + (count | 1);
               }
               String target = new String(pattern, 0, count);
               int biasSeed = BiasKeys.value();
               int mixed = ~biasSeed & 0x6728477c | 0x98d7b883 & biasSeed;
               int maskSeed = MaskKeys.value();
               // replacementKey is mixed XOR maskSeed, truncated to 16 bits.
               short replacementKey = (short)((~mixed | ~maskSeed) & (maskSeed | mixed));
               int[] replacement = new int[5];
               CodePointReader replacementReader = new CodePointReader("");
               int replacementLength = 0;
               while (replacementReader.hasNext()) {
                  int c = replacementReader.next();
                  IntCodec codec = IntCodec.select(c);
                  int idx = codec.decrement(c);
                  int sum = replacementKey + replacementKey;
                  int addend = replacementKey;
                  while (addend != 0) {
                     int partial = sum ^ addend;
                     addend = (sum & addend) << 1;
                     sum = partial;
                  }
                  // (s & n) + (s | n) equals s + n, so each code point is idx - (3*replacementKey
                  // + replacementLength); at most 5 fit.
                  replacement[replacementLength] = codec.increment(idx - ((sum & replacementLength) + (sum | replacementLength)));
                  int carry = 1;
                  while (carry != 0) {
                     int partial = replacementLength ^ carry;
                     carry = (replacementLength & carry) << 1;
                     replacementLength = partial;
                  }
               }
               cached.replaceAll(target, new String(replacement, 0, replacementLength));
            }

            if (saveEnabled) {
               // Reports 1 twice, then the compareTo result of DebugState.lastText against the
               // built string; a null lastText would throw there.
               if (AppContextHolder.isReady(GlobalState.index) && Diagnostics.isDisabled(0)) {
                  StatusReporter.report(1);
                  StatusReporter.report(1);
                  String lastText = DebugState.lastText;
                  int seed = ShortKeys.value();
                  short key = (short)((~seed | 0x4257) & (seed | 0xffffbda8));
                  int[] decoded = new int[8];
                  CodePointReader reader = new CodePointReader("");
                  int count = 0;
                  while (reader.hasNext()) {
                     int c = reader.next();
                     IntCodec codec = IntCodec.select(c);
                     int idx = codec.decrement(c);
                     // The first loop doubles key; count and then idx are added, so each output is
                     // codec.increment(2*key + count + idx).
                     int carry = key;
                     int sum = carry;
                     while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = partial;
                     }
                     int total = sum + count;
                     int result;
                     while (true) {
                        result = total;
                        if (idx == 0) {
                           break;
                        }
                        total = result ^ idx;
                        idx = (idx & result) << 1;
                     }
                     decoded[count] = codec.increment(result);
                     count++;
                  }
                  StatusReporter.report(lastText.compareTo(new String(decoded, 0, count)));
               }

               // The labelled block lets any mode other than 1, 2 or 3 skip the rescale; mode 1
               // quadruples and mode 2 doubles ratio before the subtraction.
               randomize: {
                  if (Math.random() * Double.longBitsToDouble(4636737291354636288L) < 0.0) {
                     int mode = SessionState.counter;
                     if (mode != 1) {
                        if (mode != 2) {
                           if (mode != 3) {
                              break randomize;
                           }
                        } else {
                           Defaults.ratio += Defaults.ratio;
                        }
                     } else {
                        Defaults.ratio += Defaults.ratio;
                        Defaults.ratio += Defaults.ratio;
                     }
                     float ratio = Defaults.ratio;
                     float factor = Defaults.ratio;
                     int seed = MaskKeys.value();
                     Defaults.ratio = ratio - factor * Float.intBitsToFloat(~seed & 0x14024734 | 0xebfdb8cb & seed);
                  }
               }

               DebugState2.resetValue();
               int offsetSeed = OffsetKeys.value();
               // This reduces to offsetSeed XOR 0xf260ef59; the inner carry loop subtracts 2 per
               // pass while n stays positive.
               int n = ~offsetSeed & 0xf260ef59 | 0xd9f10a6 & offsetSeed;
               while (n > 0) {
                  SleepUtils2.sleep(n);
                  int carry = -2;
                  while (carry != 0) {
                     int partial = n ^ carry;
                     carry = (n & carry) << 1;
                     n = partial;
                  }
               }
               // Same worker start as case 10: construct, optionally log and sleep, then schedule
               // with initialDelay and limit.
               BackgroundWorker worker = new RandomBootstrap();
               int delay = RandomBootstrap.initialDelay;
               int max = RandomBootstrap.limit;
               if (ValueChecks.accepts(Defaults.ratio)) {
                  DebugSink.append(Defaults.ratio);
                  float ratio = Defaults.ratio;
                  int seed = SeedSource.value();
                  SleepUtils2.sleep(ratio + Float.intBitsToFloat(~seed & 0x4b1adbcc | 0xb4e52433 & seed));
               }
               worker.schedule(delay, max);

               StringBuilder builder = new StringBuilder().append(Settings2.label);
               int maskSeed = MaskKeys.value();
               short suffixKey = (short)((~maskSeed | 0xffff9cc9) & (maskSeed | 0x6336));
               int[] suffix = new int[7];
               CodePointReader suffixReader = new CodePointReader("");
               int suffixLength = 0;
               while (suffixReader.hasNext()) {
                  int c = suffixReader.next();
                  IntCodec codec = IntCodec.select(c);
                  // Each suffix code point is shifted down by suffixLength XOR suffixKey.
                  suffix[suffixLength] = codec.increment(codec.decrement(c) - (~suffixLength & suffixKey | ~suffixKey & suffixLength));
                  suffixLength++;
               }
               builder.append(new String(suffix, 0, suffixLength)).toString().length();

               double ratioValue = Defaults.ratio;
               long scaleBits = LongKeys.longValue();
               int steps = (int)Math.ceil(Math.abs(ratioValue
                     * Double.longBitsToDouble(~scaleBits & 0x6a614a703016133L | 0xf959eb58fcfe9eccL & scaleBits)
                     / Double.longBitsToDouble(4614255322014802772L)));
               if (steps < 0) {
                  double bound = Double.longBitsToDouble(-4609118966403563520L);
                  double sine = Math.sin(PhaseState.phase);
                  double cosine = Math.cos(PhaseState.phase * Double.longBitsToDouble(4607632778762754458L));
                  double noise = Math.sin(Math.random());
                  while (bound > cosine || !(steps * sine < noise)) {
                     int keyBase = BiasKeys.value() ^ 0x67285c4e;
                     int keySeed = BiasKeys.value();
                     short key = (short)((~keyBase | ~keySeed) & (keySeed | keyBase));
                     int[] decoded = new int[8];
                     CodePointReader reader = new CodePointReader("");
                     while (reader.hasNext()) {
                        int c = reader.next();
                        IntCodec codec = IntCodec.select(c);
                        decoded[index] = codec.increment(codec.decrement(c) - (KeyTable.entries[index % KeyTable.entries.length] ^ key + index));
                        index = (index & 1) + (index | 1);
                     }
                     Bootstrap4.endpoint = new String(decoded, 0, index);
                     bound -= Double.longBitsToDouble(BiasKeys.longValue() ^ 0x46eeca80672831e0L);
                     if (sine > bound) {
                        int phase = PhaseState.phase;
                        int scaled = Bootstrap4.endpoint.length() * (int)noise;
                        Counters.total = (phase & scaled) + (phase | scaled);
                        return null;
                     }
                     index = 0;
                  }
               }
               // Exits the switch, so everything after this block in case 11 runs only when
               // enabled was false at entry.
               break;
            }

            int reversed = Integer.reverseBytes(SessionState.counter);
            int position;
            // reversed ^ hash == 0 means the two values are equal. Short-circuiting calls
            // FlagChecker only for a negative reversed, and reads statusText's hash only if
            // FlagChecker returns true.
            if (reversed < 0 && FlagChecker.checkFlagAndDecrement(Counters.total) && (reversed ^ PollingThread.statusText.hashCode()) == 0) {
               int offset = IndexBase.offset;
               String statusText = PollingThread.statusText;
               short key = (short)(MaskKeys.value() ^ 0x5046);
               int maskSeed = MaskKeys.value();
               short step = (short)(~maskSeed & 0x6943 | ~0x6943 & maskSeed);
               int[] decoded = new int[4];
               CodePointReader reader = new CodePointReader("");
               int count = 0;
               while (reader.hasNext()) {
                  int c = reader.next();
                  IntCodec codec = IntCodec.select(c);
                  // * binds tighter than ^, so the shift is (count * step) XOR key.
                  decoded[count] = codec.increment(codec.decrement(c) - (count * step ^ key));
                  int carry = 1;
                  while (carry != 0) {
                     int partial = count ^ carry;
                     carry = (count & carry) << 1;
                     count = partial;
                  }
               }
               position = 0;
               // lastIndexOf returns -1 when the built text is absent, so IndexConsumer then
               // receives offset - 1.
               IndexConsumer.accept(offset + statusText.lastIndexOf(new String(decoded, 0, count)));
            } else {
               position = 0;
            }
            // The label is fetched before Strings.initialize receives the endpoint, and the title
            // after it; publish at the end receives both.
            String label = fetchLabel();
            Strings.initialize(Bootstrap4.endpoint);
            String title = fetchTitle();
            int callCount = ReflectionCaller.callCount;
            String settingsLabel = Settings2.label;
            for (; position < settingsLabel.length(); position += 2) {
               int length = settingsLabel.length();
               TextSlot.value = settingsLabel;
               TextRecorder.record(settingsLabel);
               // length is never negative, so this condition holds on the first pass and the loop
               // runs at most once.
               if (TextMatcher.matches(settingsLabel) || length >= 0) {
                  break;
               }
            }
            DebugState2.publish(label, title);
            return null;
         }

         default -> {
         }
      }
      return null;
   }

   /**
    * Every dispatchStatic path returns null or "", so this cast cannot fail.
    */
   public static String fetchLabel() throws Exception {
      return (String)dispatchStatic(17240);
   }

   public static String fetchTitle() throws Exception {
      return (String)dispatchStatic(72636);
   }

   /**
    * Worker entry point: runs runSetup with a fixed id and discards the result.
    */
   @Override
   public void execute() {
      this.runSetup(44318, new Object[0]);
   }

   /**
    * Uses the same modulo selection as dispatchStatic. Case 12 returns AppBootstrap.isDisabled()
    * as a Boolean, and every other path returns null.
    */
   private Object runSetup(int switchId, Object... args) {
      switch (switchId % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
         case 2 -> {
            boolean saveEnabled = enabled;
            String lastMessage = ReflectiveLauncher.lastMessage;
            int length = lastMessage.length();
            int position = 0;
            // A null lastMessage throws on the length call above; the ratio is reset to its length
            // only when it is non-empty and Settings2.label passes the eligibility check.
            if (length != 0 && FileUtils2.isEligibleRecord(Settings2.label)) {
               Defaults.ratio = (float)lastMessage.length();
               ReflectionCaller.callCount = 0;
            }

            if (saveEnabled) {
               int seed = ShortKeys.value();
               short base = (short)(~seed & ~0x7dbe | 0x7dbe & seed);
               short step = (short)(ShortKeys.value() ^ 0xffffcfd9);
               int[] decoded = new int[3];
               CodePointReader reader = new CodePointReader("");
               int count = 0;
               while (reader.hasNext()) {
                  int c = reader.next();
                  IntCodec codec = IntCodec.select(c);
                  int idx = codec.decrement(c);
                  // Indexing modulo the table length keeps every count in range.
                  short tableKey = KeyTable.entries[count % KeyTable.entries.length];
                  int samsara = count * step + base;
                  // This subtracts tableKey XOR (count*step + base) from idx.
                  decoded[count] = codec.increment(idx - (~tableKey & samsara | ~samsara & tableKey));
                  count = (count | 1) + (count & 1);
               }
               PollingThread.statusText = new String(decoded, 0, count);
               CertificateKeys.emptyText = "" + Settings2.label;
               int slot = FieldResolver.intSlot;
               String lastText = DebugState.lastText;
               while (position < lastText.length()) {
                  int textLength = lastText.length();
                  MessageCache.text = lastText;
                  TextRecorder.record(lastText);
                  // textLength is never negative, so the loop breaks on its first pass after one
                  // store and one record.
                  if (TextMatcher.matches(lastText) || textLength >= 0) {
                     break;
                  }
                  int carry = 2;
                  while (carry != 0) {
                     int partial = position ^ carry;
                     carry = (carry & position) << 1;
                     position = partial;
                  }
               }
               // stop() runs only after statusText, emptyText and MessageCache.text have been set.
               stop();
               int value = ReflectiveTaskRunner2.counter + ReflectiveLauncher.lastMessage.length();
               // Logging needs value to pass ThresholdChecker and exceed tan(Defaults.ratio); both
               // outcomes return null.
               if (ThresholdChecker.isAbove(value) && value > Math.tan(Defaults.ratio)) {
                  Log2.d(value);
                  return null;
               }
               return null;
            }

            if (Math.random() * Double.longBitsToDouble(4636737291354636288L) < 0.0) {
               ClearDatabaseTask2.wrapNegative(ListUtils2.state * Defaults.ratio);
            }

            // While statusText is unset, this spins until the ReceiverRegistrar.flags check turns
            // false.
            if (PollingThread.statusText == null) {
               while (Diagnostics.isDisabled(ReceiverRegistrar.flags)) {
                  FlagChecker.checkFlagAndDecrement(FieldResolver.intSlot);
               }
            }

            // ready is captured before the match below can clear statusText, intSlot and ratio.
            boolean ready = AppBootstrap.isDisabled();
            int biasSeed = BiasKeys.value();
            short base = (short)(~biasSeed & 0x664 | ~0x664 & biasSeed);
            int stepSeed = BiasKeys.value();
            short step = (short)(~stepSeed & 0xa3c | ~0xa3c & stepSeed);
            int[] decoded = new int[18];
            CodePointReader reader = new CodePointReader("");
            int count = 0;
            while (reader.hasNext()) {
               int c = reader.next();
               IntCodec codec = IntCodec.select(c);
               int idx = codec.decrement(c);
               int product = count * step;
               // product XOR base, to which the carry loop then adds idx.
               int sum = (~product | ~base) & (product | base);
               while (idx != 0) {
                  int partial = sum ^ idx;
                  idx = (idx & sum) << 1;
                  sum = partial;
               }
               decoded[count] = codec.increment(sum);
               count++;
            }
            if (TextMatcher.matches(new String(decoded, 0, count))) {
               PollingThread.statusText = "";
               FieldResolver.intSlot = 0;
               Defaults.ratio = 0.0F;
            }

            if (!ready) {
               int threshold = counter;
               Random random = secureRandom;
               int bound = PcgRandom.nextInt();
               // Zeroing the state also changes what later RandomBootstrap constructors see in
               // their isDisabled check.
               ListUtils2.state = 0;
               // The bound reduces to PcgRandom value XOR 0xeaea7353. Random.nextInt throws
               // IllegalArgumentException if that bound is zero or negative.
               int pick = random.nextInt(~bound & 0xeaea7353 | 0x15158cac & bound);
               int offsetSeed = OffsetKeys.value();
               int longSeed = LongKeys.value() ^ 0x30124b1;
               short statusBase = (short)((~offsetSeed & 0xf260b61f | 0xd9f49e0 & offsetSeed) ^ KeyMix.value());
               int mixSeed = KeyMix.value();
               short statusStep = (short)((~longSeed | ~mixSeed) & (mixSeed | longSeed));
               int[] statusChars = new int[4];
               CodePointReader statusReader = new CodePointReader("");
               int statusLength = 0;
               while (statusReader.hasNext()) {
                  int c = statusReader.next();
                  IntCodec codec = IntCodec.select(c);
                  int idx = codec.decrement(c);
                  short tableKey = KeyTable.entries[statusLength % KeyTable.entries.length];
                  // sum becomes 2*statusBase + statusLength*statusStep, and tableKey XOR sum is
                  // then added to idx.
                  int sum = statusBase + statusBase;
                  int product = statusLength * statusStep;
                  while (product != 0) {
                     int partial = sum ^ product;
                     product = (sum & product) << 1;
                     sum = partial;
                  }
                  statusChars[statusLength] = codec.increment((tableKey ^ sum) + idx);
                  statusLength++;
               }
               // statusText is assigned and the same string is passed to FileIo.recordLength in
               // one expression.
               FileIo.recordLength(PollingThread.statusText = new String(statusChars, 0, statusLength));
               // Strings.initialize receives FieldResolver.textSlot only when counter exceeds the
               // random pick and the endpoint is eligible.
               if (threshold > pick && FileUtils2.isEligibleRecord(Bootstrap4.endpoint)) {
                  Strings.initialize(FieldResolver.textSlot);
               }
            }
         }

         case 12 -> {
            if (PollingThread.statusText == null) {
               while (Diagnostics.isDisabled(ReceiverRegistrar.flags)) {
                  FlagChecker.checkFlagAndDecrement(FieldResolver.intSlot);
               }
            }

            return AppBootstrap.isDisabled();
         }

         default -> {
            return null;
         }
      }
      return null;
   }

   /**
    * Lets callers reach runSetup with an id of their choosing.
    */
   public Object invoke(int switchId, Object... args) {
      return runSetup(switchId, args);
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so no check runs and checked throwables pass unchanged. The
      // RuntimeException return type lets callers write throw sneakyThrow(x).
      throw (T) thrown;
   }
}
