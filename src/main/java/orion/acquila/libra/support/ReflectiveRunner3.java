/*
 * Runs a security start-up sequence through dispatch, which start enters with a fixed code. When
 * the code passes its check, dispatch resolves classes and methods by name through reflection,
 * obtains a SecurityTaskManager from a static getter and starts it with a SecurityState that has
 * hooking enabled. It then logs through SoftPosLogger, flushes the log queue and, after picking a
 * random delay of 2000 to 4000 ms, reflectively posts a DelayedTask to a Handler on a looper
 * obtained the same way. Along the way it reads and resets many static fields shared with other
 * classes, and every normal return yields null.
 */
package orion.acquila.libra.support;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Random;

public class ReflectiveRunner3 {
	/**
	 * Allocates a new 16-element array on each call, so a caller may change its copy without
	 * affecting later calls.
	 */
	public static char[] hexDigits() {
		return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	}

	/**
	 * The only normal results are the early null and the null returned after the delayed task is
	 * posted; other failures surface as exceptions.
	 */
	public static Object dispatch(int code, Object... args) throws Throwable {
		// With a positive code the remainder is non-negative whatever the divisor's sign; a
		// divisor of zero makes % throw ArithmeticException.
		if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 3) {
			return null;
		}
		DebugState.lastText = "";
		SecurityState security = new SecurityState();
		Strings.initialize(String.valueOf(GlobalState.index));
		// Hooking must be set before the start method runs further down, because this same
		// SecurityState instance is the argument passed to it.
		security.setHooking(true);
		double ceiledRatio = Math.ceil(Defaults.ratio);
		if (ceiledRatio == 0.0
				&& ContextFlagReader.matchesHash(ReceiverRegistrar.flags)
				&& ceiledRatio > Defaults.ratio) {
			String label = Settings2.label;
			int ceiledInt = (int) ceiledRatio;
			// Because ceiledRatio is 0 inside this block, ceiledInt is 0 and (0 & 0x10) + (0 |
			// 0x10) is 16, so reportStatus receives the last index of character 16 in the label,
			// or -1 if it is absent.
			Diagnostics.reportStatus(label.lastIndexOf((ceiledInt & 0x10) + (ceiledInt | 0x10)));
		}

		// Decode the name of the class that provides the security task.
		int seedA = SeededRandom.getSeedInt();
		// The pattern (~s | M) & (s | ~M) equals ~(s ^ M), so with M = 0xffffb94e the low 16 bits
		// kept by the cast equal seedA ^ 0x46b1.
		short keyA = (short) ((~seedA | 0xffffb94e) & (seedA | 0x46b1));
		int seedB = SeededRandom.getSeedInt();
		short keyB = (short) ((~seedB | 0xffffb512) & (seedB | 0x4aed));
		// The buffer holds at most 25 characters; a longer decoded name would throw
		// ArrayIndexOutOfBoundsException.
		int[] providerChars = new int[25];
		CharCursor providerCursor = new CharCursor("");
		int providerLength = 0;
		while (providerCursor.hasNext()) {
			int ch = providerCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			int value = codec.decrement(ch);
			int sum = keyA;
			int addend = providerLength;
			// Carry-propagating addition leaving sum = keyA + providerLength; for keyA 3 and index
			// 5 the passes give (6, 2), (4, 4), (0, 8), (8, 0), ending at 8.
			while (addend != 0) {
				int partial = sum ^ addend;
				addend = (sum & addend) << 1;
				sum = partial;
			}
			// Each character becomes its decremented value minus (keyA + index) minus keyB, then
			// passes back through the same codec.
			providerChars[providerLength] = codec.increment(value - sum - keyB);
			providerLength++;
		}
		// An unresolvable name throws ClassNotFoundException, which propagates out of dispatch.
		Class<?> providerClass = Class.forName(new String(providerChars, 0, providerLength));
		Class[] providerTypes = new Class[0];
		Object[] providerArgs = new Object[0];
		int seedC = StringDecryptor.getSeedInt();
		short keyC = (short) ((~seedC | 0xfffffca4) & (seedC | 0x35b));
		int seedD = StringDecryptor.getSeedInt();
		short keyD = (short) ((~seedD | 0xffffe658) & (seedD | 0x19a7));
		int[] getterChars = new int[2];
		CharCursor getterCursor = new CharCursor("");
		int getterLength = 0;
		while (getterCursor.hasNext()) {
			int ch = getterCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			int value = codec.decrement(ch) - (keyC + getterLength);
			// Since (a & b) + (a | b) equals a + b, this stores value + keyD, so each character is
			// shifted by keyD - (keyC + index).
			getterChars[getterLength] = codec.increment((value & keyD) + (value | keyD));
			getterLength++;
		}
		// getDeclaredMethod also finds non-public methods, which is why setAccessible precedes the
		// call; the null receiver below requires the method to be static.
		Method getterMethod = providerClass.getDeclaredMethod(new String(getterChars, 0, getterLength), providerTypes);
		Object taskObject;
		try {
			getterMethod.setAccessible(true);
			taskObject = getterMethod.invoke(null, providerArgs);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		// A getter returning any other type makes this cast throw ClassCastException.
		SecurityTaskManager task = (SecurityTaskManager) taskObject;
		String lastText = DebugState.lastText;
		if (lastText.isEmpty()) {
			short suffixKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffbbf1);
			int[] suffixChars = new int[10];
			CharCursor suffixCursor = new CharCursor("");
			int suffixLength = 0;
			while (suffixCursor.hasNext()) {
				int ch = suffixCursor.nextChar();
				IntCodec codec = IntCodec.select(ch);
				int value = codec.decrement(ch);
				int doubled = suffixKey + suffixKey;
				// tripled is 3 * suffixKey, so with suffixKey 2 and index 1 the stored character
				// is value + 7.
				int tripled = (doubled & suffixKey) + (doubled | suffixKey);
				suffixChars[suffixLength] = codec.increment((tripled & suffixLength) + (tripled | suffixLength) + value);
				suffixLength++;
			}
			lastText.concat(new String(suffixChars, 0, suffixLength));
			TextRecorder.record(lastText);
		}

		// Start the security task with the prepared state.
		short taskKey = (short) (SeedSource.randomInt() ^ 0x40be);
		int[] taskClassChars = new int[25];
		CharCursor taskClassCursor = new CharCursor("");
		int taskClassLength = 0;
		while (taskClassCursor.hasNext()) {
			int ch = taskClassCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			int value = codec.decrement(ch);
			int doubled = taskKey + taskKey;
			// offset starts at 3 * taskKey and the loop below adds the index, so each character is
			// value - (3 * taskKey + index).
			int offset = (doubled & taskKey) + (doubled | taskKey);
			int addend = taskClassLength;
			while (addend != 0) {
				int partial = offset ^ addend;
				addend = (addend & offset) << 1;
				offset = partial;
			}
			taskClassChars[taskClassLength] = codec.increment(value - offset);
			int one = 1;
			// Adds one to taskClassLength by carry propagation, advancing to the next slot.
			while (one != 0) {
				int partial = taskClassLength ^ one;
				one = (taskClassLength & one) << 1;
				taskClassLength = partial;
			}
		}
		Class<?> taskClass = Class.forName(new String(taskClassChars, 0, taskClassLength));
		int seedE = SeedProvider.getSeedInt();
		// The start method's single parameter type is itself resolved from a name, and startArgs
		// must match it, which the SecurityState prepared above does.
		Class[] startTypes = { Class.forName(ReflectiveKernelTask.decodeString("",
				(short) ((~seedE | 0x3ce4) & (seedE | 0xffffc31b)))) };
		Object[] startArgs = { security };
		int seedF = SeedSource.randomInt();
		short keyF = (short) (~seedF & 0x5532 | ~0x5532 & seedF);
		int[] startNameChars = new int[2];
		CharCursor startNameCursor = new CharCursor("");
		int startNameLength = 0;
		while (startNameCursor.hasNext()) {
			int ch = startNameCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			// The subtracted term is startNameLength ^ keyF, since ~i & k | ~k & i is the XOR of i
			// and k.
			startNameChars[startNameLength] = codec.increment(codec.decrement(ch) - (~startNameLength & keyF | ~keyF & startNameLength));
			// (i | 1) + (i & 1) equals i + 1, so this simply advances the index.
			startNameLength = (startNameLength | 1) + (startNameLength & 1);
		}
		// getMethod only finds public methods, including inherited ones, and here the method is
		// invoked on the task instance, not statically.
		Method startMethod = taskClass.getMethod(new String(startNameChars, 0, startNameLength), startTypes);
		try {
			startMethod.setAccessible(true);
			startMethod.invoke(task, startArgs);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		if (AppContextHolder.check(GlobalState2.activeCount)) {
			KeySpecFactory.clearIfNegative(0.03F);
		}
		RiskWorker.reportEvent(905);

		// Log the event and flush the log queue.
		short tagKey = (short) (OnlineAdapter.nextInt() ^ 0x5a13);
		int[] tagChars = new int[13];
		CharCursor tagCursor = new CharCursor("");
		int tagLength = 0;
		while (tagCursor.hasNext()) {
			int ch = tagCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			int value = codec.decrement(ch);
			// The key table is cycled by index modulo its length; an empty table would make %
			// throw ArithmeticException.
			short tableKey = KeyTable.keyTable[tagLength % KeyTable.keyTable.length];
			int shifted = tagKey + tagLength;
			// (~t | ~s) & (t | s) equals t ^ s, so the subtracted term is tableKey ^ (tagKey +
			// tagLength).
			tagChars[tagLength] = codec.increment(value - ((~tableKey | ~shifted) & (tableKey | shifted)));
			int one = 1;
			while (one != 0) {
				int partial = tagLength ^ one;
				one = (tagLength & one) << 1;
				tagLength = partial;
			}
		}
		String tag = new String(tagChars, 0, tagLength);
		int seedG = SeededRandom.getSeedInt();
		short messageKeyA = (short) (~seedG & 0x165e | ~0x165e & seedG);
		short messageKeyB = (short) (SeededRandom.getSeedInt() ^ 0x3c12);
		int[] messageChars = new int[7];
		CharCursor messageCursor = new CharCursor("");
		int messageLength = 0;
		while (messageCursor.hasNext()) {
			int ch = messageCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			// Multiplication binds tighter than XOR, so the subtracted term is (index *
			// messageKeyB) ^ messageKeyA.
			messageChars[messageLength] = codec.increment(codec.decrement(ch) - (messageLength * messageKeyB ^ messageKeyA));
			messageLength = (messageLength | 1) + (messageLength & 1);
		}
		String message = new String(messageChars, 0, messageLength);
		if (CertificateKeys.emptyText == null) {
			ReflectiveTaskRunner2.counter = 0;
		}
		SoftPosLogger.e(message, tag, false, true);
		int counter = ReflectiveTaskRunner2.counter;
		// DeferredTask3.text must be non-null here, since length() is called on it.
		int textLength = DeferredTask3.text.length();
		// Equals counter + textLength by the (a & b) + (a | b) identity; for counter 2 and length
		// 5 it gives 7.
		int combined = (counter & textLength) + (counter | textLength);
		if (ThresholdChecker.isAbove(combined) && combined > Math.tan(Defaults.ratio)) {
			ScreenMetrics2.drain(combined);
		}
		LogWorker.immediateSendLog();
		int responseCode = OnlineResponseTypeAdapter.defaultCode;
		Diagnostics.reportStatus(responseCode);
		if (AppContextHolder.check(ReceiverRegistrar.flags)
				&& DatabaseLookupTask.checkFlag(responseCode)) {
			// All three shared counters are cleared together only when both the flag check and the
			// response-code check pass.
			GlobalState2.activeCount = 0;
			Settings2.counter = 0;
			ReceiverRegistrar.flags = 0;
		}

		// Create the random source for the delay.
		int seedH = SeedGenerator.getSeedInt();
		short randomKeyA = (short) (~seedH & ~0x6486 | 0x6486 & seedH);
		int seedI = SeedGenerator.getSeedInt();
		short randomKeyB = (short) ((~seedI | 0x548c) & (seedI | 0xffffab73));
		int[] randomClassChars = new int[26];
		CharCursor randomClassCursor = new CharCursor("");
		int randomClassLength = 0;
		while (randomClassCursor.hasNext()) {
			int ch = randomClassCursor.nextChar();
			IntCodec codec = IntCodec.select(ch);
			int value = codec.decrement(ch);
			short tableKey = KeyTable.keyTable[randomClassLength % KeyTable.keyTable.length];
			int mixed = randomClassLength * randomKeyB;
			int addend = randomKeyA;
			while (addend != 0) {
				int partial = mixed ^ addend;
				addend = (mixed & addend) << 1;
				mixed = partial;
			}
			// mixed was built as index * randomKeyB + randomKeyA by the carry loop, and the
			// character is value minus (tableKey ^ mixed).
			randomClassChars[randomClassLength] = codec.increment(value - (tableKey ^ mixed));
			randomClassLength = (randomClassLength | 1) + (randomClassLength & 1);
		}
		Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
		Class[] randomTypes = new Class[0];
		Object[] randomArgs = new Object[0];
		// getConstructor with no types requires a public no-argument constructor, otherwise
		// NoSuchMethodException propagates.
		Constructor<?> randomConstructor = randomClass.getConstructor(randomTypes);
		Object randomObject;
		try {
			randomConstructor.setAccessible(true);
			randomObject = randomConstructor.newInstance(randomArgs);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		// The created object must be a SecureRandom or this cast throws ClassCastException.
		Random random = (SecureRandom) randomObject;
		int doubledValue = Flags.value * -2;
		int defaultCode = OnlineResponseTypeAdapter.defaultCode;
		float position = 0.0F;
		// limit is -2 * Flags.value truncated through float, which can lose precision once the
		// magnitude exceeds 2^24.
		int limit = (int) (doubledValue + 0.0F);
		while (true) {
			// Each outer pass lowers position by 256 before the inner loop tests it against limit
			// and DefaultStateHolder.state.
			position -= 256.0F;
			while (position < limit || DefaultStateHolder.state != position) {
				float codeAsFloat = defaultCode;
				if (position == codeAsFloat && position > codeAsFloat) {
					SessionState.counter = limit;
					continue;
				}
				// nextInt(2001) yields 0 to 2000 and the carry loop adds 2000, so delayBase lies
				// in 2000 to 4000; a draw of 750 gives 2750.
				int delayBase = random.nextInt(2001);
				// Kept only if delayBase is zero; otherwise the else branch below replaces it with
				// delayBase.
				int delay = 2000;
				int delayAddend = 2000;
				while (delayAddend != 0) {
					int partial = delayBase ^ delayAddend;
					delayAddend = (delayBase & delayAddend) << 1;
					delayBase = partial;
				}
				if (Math.random() * 100.0 < 0.0) {
					OnlineResponseTypeAdapter.defaultCode = GlobalState2.activeCount
							- (OnlineResponseTypeAdapter.defaultCode * 2 - Settings2.counter);
				}
				if (delayBase != 0) {
					if (KeyTable.isAboveThreshold(Defaults.ratio - Defaults.ratio)) {
						float ratio = Defaults.ratio;
						DatabaseQueryTask3.setRuntimeLevel(new Float(ratio).intValue() % 13);
					}
					if (delayBase > 4000) {
						int numberSeedA = OnlineAdapter.nextInt();
						short numberKeyA = (short) (~numberSeedA & 0x1cd0 | ~0x1cd0 & numberSeedA);
						int numberSeedB = OnlineAdapter.nextInt();
						short numberKeyB = (short) ((~numberSeedB | 0xfffff750) & (numberSeedB | 0x8af));
						int[] numberChars = new int[3];
						CharCursor numberCursor = new CharCursor("");
						int numberLength = 0;
						while (numberCursor.hasNext()) {
							int ch = numberCursor.nextChar();
							IntCodec codec = IntCodec.select(ch);
							int value = codec.decrement(ch);
							int product = numberLength * numberKeyB;
							int mixed = ~product & numberKeyA | ~numberKeyA & product;
							numberChars[numberLength] = codec.increment((mixed & value) + (value | mixed));
							numberLength = (numberLength | 1) + (numberLength & 1);
						}
						String numberText = new String(numberChars, 0, numberLength);
						// parseInt throws NumberFormatException if the decoded text is not a
						// decimal integer.
						int parsed = Integer.parseInt(numberText);
						while (ValueGuard.accepts(parsed)) {
							int index = parsed;
							while (true) {
								// The carry loop adds -8, so bound is the text length minus 8 and
								// the scan runs from parsed up to that bound.
								int bound = numberText.length();
								int offset = -8;
								while (offset != 0) {
									int partial = bound ^ offset;
									offset = (bound & offset) << 1;
									bound = partial;
								}
								if (index >= bound) {
									break;
								}
								if (DatabaseLookupTask.checkFlag(index) || DatabaseLookupTask.checkFlag(GlobalState.index)) {
									Defaults.ratio -= (float) Tuning.offset;
								}
								int one = 1;
								while (one != 0) {
									int partial = index ^ one;
									one = (index & one) << 1;
									index = partial;
								}
							}
							if (parsed <= numberText.length() || parsed >= 0) {
								break;
							}
						}
					} else {
						delay = delayBase;
					}
				}
				if (PollingThread.statusText == null) {
					Flags.value = DefaultStateHolder.state + 1;
				}

				// Fetch the main looper.
				int seedJ = SeedGenerator.getSeedInt();
				short looperKeyA = (short) ((~seedJ | 0x24f5) & (seedJ | 0xffffdb0a));
				int seedK = SeedGenerator.getSeedInt();
				short looperKeyB = (short) ((~seedK | 0x1c5a) & (seedK | 0xffffe3a5));
				int[] looperClassChars = new int[17];
				CharCursor looperClassCursor = new CharCursor("");
				int looperClassLength = 0;
				while (looperClassCursor.hasNext()) {
					int ch = looperClassCursor.nextChar();
					IntCodec codec = IntCodec.select(ch);
					int value = codec.decrement(ch);
					short tableKey = KeyTable.keyTable[looperClassLength % KeyTable.keyTable.length];
					// offset becomes 2 * looperKeyA plus index * looperKeyB, and the next loop
					// adds value to tableKey ^ offset by carry propagation.
					int offset = looperKeyA + looperKeyA;
					int addend = looperClassLength * looperKeyB;
					while (addend != 0) {
						int partial = offset ^ addend;
						addend = (offset & addend) << 1;
						offset = partial;
					}
					int result = tableKey ^ offset;
					while (value != 0) {
						int partial = result ^ value;
						value = (value & result) << 1;
						result = partial;
					}
					// result already holds value + (tableKey ^ offset), which is passed back
					// through the codec.
					looperClassChars[looperClassLength] = codec.increment(result);
					int one = 1;
					while (one != 0) {
						int partial = looperClassLength ^ one;
						one = (looperClassLength & one) << 1;
						looperClassLength = partial;
					}
				}
				Class<?> looperClass = Class.forName(new String(looperClassChars, 0, looperClassLength));
				Class[] looperTypes = new Class[0];
				Object[] looperArgs = new Object[0];
				int seedL = OnlineAdapter.nextInt();
				short looperNameKey = (short) ((~seedL | 0xffffa192) & (seedL | 0x5e6d));
				int[] looperNameChars = new int[13];
				CharCursor looperNameCursor = new CharCursor("");
				int looperNameLength = 0;
				while (looperNameCursor.hasNext()) {
					int ch = looperNameCursor.nextChar();
					IntCodec codec = IntCodec.select(ch);
					int value = codec.decrement(ch);
					// + binds tighter than ^, so mixed is the table entry XORed with (2 *
					// looperNameKey + index), and the next line adds it to value.
					int mixed = KeyTable.keyTable[looperNameLength % KeyTable.keyTable.length] ^ looperNameKey + looperNameKey + looperNameLength;
					looperNameChars[looperNameLength] = codec.increment((mixed & value) + (mixed | value));
					looperNameLength++;
				}
				// The getter takes no arguments and is invoked with a null receiver, so it must be
				// static; its result is cast to Looper.
				Method looperGetter = looperClass.getDeclaredMethod(new String(looperNameChars, 0, looperNameLength), looperTypes);
				Object looperObject;
				try {
					looperGetter.setAccessible(true);
					looperObject = looperGetter.invoke(null, looperArgs);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				Looper looper = (Looper) looperObject;
				RatioTracker.update(0.0F);
				// Binding the Handler to this looper makes the posted task run on that looper's
				// thread.
				Handler handler = new Handler(looper);
				if (DeferredTask3.text == null) {
					String endpoint = Bootstrap4.endpoint;
					short patternKey = (short) (StringDecryptor.getSeedInt() ^ 0x54aa);
					int seedM = StringDecryptor.getSeedInt();
					String pattern = TextDecoder.decode("", patternKey,
							(short) ((~seedM | 0xfffff493) & (seedM | 0xb6c)));
					int seedN = EntropySource.nextInt();
					short replacementKey = (short) (~seedN & ~0x7abd | 0x7abd & seedN);
					int[] replacementChars = new int[5];
					CharCursor replacementCursor = new CharCursor("");
					int replacementLength = 0;
					while (replacementCursor.hasNext()) {
						int ch = replacementCursor.nextChar();
						IntCodec codec = IntCodec.select(ch);
						int value = codec.decrement(ch);
						int shifted = replacementKey + replacementLength;
						replacementChars[replacementLength] = codec.increment((shifted & value) + (value | shifted));
						int one = 1;
						while (one != 0) {
							int partial = replacementLength ^ one;
							one = (replacementLength & one) << 1;
							replacementLength = partial;
						}
					}
					endpoint.replaceAll(pattern, new String(replacementChars, 0, replacementLength));
				}

				// Post the delayed task to the main looper.
				DelayedTask delayedTask = new DelayedTask();
				// The post method is looked up with long.class as its second parameter, so the
				// delay is widened to long.
				long delayMillis = delay;
				RatioMonitor.observe(Defaults.ratio);
				int seedO = SeededRandom.getSeedInt();
				short handlerKeyA = (short) (~seedO & 0x3b2b | ~0x3b2b & seedO);
				short handlerKeyB = (short) (SeededRandom.getSeedInt() ^ 0x3349);
				int[] handlerClassChars = new int[18];
				CharCursor handlerClassCursor = new CharCursor("");
				int handlerClassLength = 0;
				while (handlerClassCursor.hasNext()) {
					int ch = handlerClassCursor.nextChar();
					IntCodec codec = IntCodec.select(ch);
					// Each character is value + handlerKeyA + index - handlerKeyB.
					handlerClassChars[handlerClassLength] = codec.increment(handlerKeyA + handlerClassLength + codec.decrement(ch) - handlerKeyB);
					handlerClassLength++;
				}
				Class<?> handlerClass = Class.forName(new String(handlerClassChars, 0, handlerClassLength));
				short runnableKey = (short) (SeedProvider.getSeedInt() ^ 0xffff80a6);
				int[] runnableClassChars = new int[18];
				CharCursor runnableClassCursor = new CharCursor("");
				int runnableClassLength = 0;
				while (runnableClassCursor.hasNext()) {
					int ch = runnableClassCursor.nextChar();
					IntCodec codec = IntCodec.select(ch);
					// The subtracted term is runnableKey + index, by the (a & b) + (a | b)
					// identity.
					runnableClassChars[runnableClassLength] = codec.increment(codec.decrement(ch) - ((runnableKey & runnableClassLength) + (runnableKey | runnableClassLength)));
					runnableClassLength++;
				}
				// The parameter types and postArgs must line up in order: the task first, then the
				// delay in milliseconds.
				Class[] postTypes = { Class.forName(new String(runnableClassChars, 0, runnableClassLength)), long.class };
				Object[] postArgs = { delayedTask, delayMillis };
				short postKey = (short) (StringDecryptor.getSeedInt() ^ 0x3719);
				int[] postNameChars = new int[11];
				CharCursor postNameCursor = new CharCursor("");
				int postNameLength = 0;
				while (postNameCursor.hasNext()) {
					int ch = postNameCursor.nextChar();
					IntCodec codec = IntCodec.select(ch);
					// Each character is value - (2 * postKey + index).
					postNameChars[postNameLength] = codec.increment(codec.decrement(ch) - (postKey + postKey + postNameLength));
					postNameLength = (postNameLength | 1) + (postNameLength & 1);
				}
				Method postMethod = handlerClass.getMethod(new String(postNameChars, 0, postNameLength), postTypes);
				try {
					postMethod.setAccessible(true);
					postMethod.invoke(handler, postArgs);
					// Returning right after posting means each dispatch call posts at most one
					// delayed task.
					return null;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			// Reached only when the inner loop's condition is false; the outer loop then lowers
			// position again.
			LoopState.counter = 0;
		}
	}

	public static void start() throws Throwable {
		// Passes no extra arguments; dispatch proceeds only if 38164 modulo its derived divisor
		// equals 3 and otherwise returns null.
		dispatch(38164);
	}
}
