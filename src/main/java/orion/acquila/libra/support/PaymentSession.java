/*
 * Moshi-mapped model of a session payload: application and device details, terminal activation,
 * attestation data, an acquirer id, and key and signature strings. Accessors go through a
 * code-keyed dispatcher built like ApplicationInfo2's. mutualSign, mutualSignData, mmamkKsn and
 * mkimkKsn have setters but no read path in the dispatcher. The static initialize reads a static
 * field located by runtime-built names. When that value is null, it runs a chain of reflective
 * calls (a static method, an instance method, then a method on that result) and passes the final
 * value to a static method of another class named at runtime.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.squareup.moshi.Json;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PaymentSession {

	@Json(name = "application")
	private ApplicationInfo2 application;
	@Json(name = "device")
	private DeviceDetails device;
	@Json(name = "terminal")
	private TerminalActivation terminal;
	@Json(name = "attestationData")
	private AttestationData attestationData;
	@Json(name = "acquirerId")
	private long acquirerId;
	@Json(name = "pkFingerprint")
	private String pkFingerprint;
	@Json(name = "mutualSign")
	private String mutualSign;
	@Json(name = "mutualSignData")
	private String mutualSignData;
	@Json(name = "mmamkKsn")
	private String mmamkKsn;
	@Json(name = "mkimkKsn")
	private String mkimkKsn;
	@Json(name = "clientExchangeKey")
	private String clientExchangeKey;

	public ApplicationInfo2 getApplication() {
		return (ApplicationInfo2) dispatchCall(100944);
	}

	public void setApplication(ApplicationInfo2 em) {
		dispatchCall(118185, em);
	}

	public DeviceDetails getDevice() {
		return (DeviceDetails) dispatchCall(14777);
	}

	public void setDevice(DeviceDetails e) {
		dispatchCall(112033, e);
	}

	public TerminalActivation getTerminal() {
		return (TerminalActivation) dispatchCall(36937);
	}

	public void setTerminal(TerminalActivation em) {
		dispatchCall(108346, em);
	}

	public AttestationData getAttestationData() {
		return (AttestationData) dispatchCall(62784);
	}

	public void setAttestationData(AttestationData em) {
		dispatchCall(61560, em);
	}

	public long getAcquirerId() {
		// The result is unboxed from Long, so a null from an unmatched dispatch remainder throws
		// NullPointerException here.
		return (Long) dispatchCall(48010);
	}

	public void setAcquirerId(long val) {
		// The long is autoboxed to Long, which matches the (Long) cast in the write branch.
		dispatchCall(40631, val);
	}

	public String getPkFingerprint() {
		return (String) dispatchCall(57863);
	}

	public void setPkFingerprint(String em) {
		dispatchCall(121886, em);
	}

	public void setMutualSign(String em) {
		dispatchCall(112036, em);
	}

	public void setMutualSignData(String em) {
		dispatchCall(3709, em);
	}

	public void setMmamkKsn(String em) {
		dispatchCall(25865, em);
	}

	public void setMkimkKsn(String em) {
		dispatchCall(2475, em);
	}

	public String getClientExchangeKey() {
		return (String) dispatchCall(35703);
	}

	public void setClientExchangeKey(String em) {
		dispatchCall(103415, em);
	}

	public Object dispatch(int code, Object... args) {
		return dispatchCall(code, args);
	}

	// Field access is selected by the remainder of the code
	private Object dispatchCall(int code, Object... args) {
		// Remainders 1 to 7 read the seven fields that have getters, and 8 to 18 write all eleven
		// fields; any other remainder returns null.
		switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
			case 1:
				return this.acquirerId;
			case 2:
				return this.application;
			case 3:
				return this.attestationData;
			case 4:
				return this.clientExchangeKey;
			case 5:
				return this.device;
			case 6:
				return this.pkFingerprint;
			case 7:
				return this.terminal;
			case 8:
				// Only a Long is accepted; an Integer or another boxed type throws
				// ClassCastException.
				this.acquirerId = (Long) args[0];
				return null;
			case 9:
				this.application = (ApplicationInfo2) args[0];
				return null;
			case 10:
				this.attestationData = (AttestationData) args[0];
				return null;
			case 11:
				this.clientExchangeKey = (String) args[0];
				return null;
			case 12:
				this.device = (DeviceDetails) args[0];
				return null;
			case 13:
				this.mkimkKsn = (String) args[0];
				return null;
			case 14:
				this.mmamkKsn = (String) args[0];
				return null;
			case 15:
				this.mutualSign = (String) args[0];
				return null;
			case 16:
				this.mutualSignData = (String) args[0];
				return null;
			case 17:
				this.pkFingerprint = (String) args[0];
				return null;
			case 18:
				this.terminal = (TerminalActivation) args[0];
				return null;
		}
		return null;
	}

	public static synchronized void initialize() throws Throwable {
		// The class monitor is held first, then InitLock's, for the whole body.
		synchronized (InitLock.class) {
			// Read a static Context field whose class and field names are decoded at runtime
			short classKey = (short) (PcgRandom.nextInt() ^ 0x4da7);
			int classSeed = PcgRandom.nextInt();
			short classOffset = (short) ((~classSeed | 0xffffdee3) & (classSeed | 0x211c));
			int[] classChars = new int[25];
			CharCursor classCursor = new CharCursor("");
			int classCount = 0;
			while (classCursor.hasNext()) {
				int codePoint = classCursor.nextChar();
				IntCodec codec = IntCodec.select(codePoint);
				int value = codec.decrement(codePoint);
				int sum = classKey + classCount;
				while (value != 0) {
					int partial = sum ^ value;
					value = (value & sum) << 1;
					sum = partial;
				}
				// The carry loop adds the character value to classKey + position, so each
				// character becomes value + classKey + position + classOffset.
				classChars[classCount] = codec.increment(sum + classOffset);
				classCount++;
			}
			String holderClassName = new String(classChars, 0, classCount);
			int fieldSeed = MaskSource.nextInt();
			short fieldKey = (short) (~fieldSeed & 0x42fd | ~0x42fd & fieldSeed);
			int[] fieldChars = new int[2];
			CharCursor fieldCursor = new CharCursor("");
			int fieldCount = 0;
			while (fieldCursor.hasNext()) {
				int codePoint = fieldCursor.nextChar();
				IntCodec codec = IntCodec.select(codePoint);
				int value = codec.decrement(codePoint);
				int index = fieldCount;
				int sum = fieldKey;
				while (index != 0) {
					int partial = sum ^ index;
					index = (index & sum) << 1;
					sum = partial;
				}
				while (value != 0) {
					int partial = sum ^ value;
					value = (value & sum) << 1;
					sum = partial;
				}
				// The two carry loops give fieldKey + position + character value.
				fieldChars[fieldCount] = codec.increment(sum);
				fieldCount = (fieldCount | 1) + (fieldCount & 1);
			}
			String contextFieldName = new String(fieldChars, 0, fieldCount);
			Object context = null;
			try {
				Field field = Class.forName(holderClassName).getDeclaredField(contextFieldName);
				field.setAccessible(true);
				// get(null) reads a static field; failures, including a non-static field, are
				// swallowed and leave context null.
				context = field.get(null);
			} catch (Throwable e) {
			}
			// This cast sits outside any try, so a non-null value that is not a Context throws
			// ClassCastException out of initialize; a non-null Context skips the branch and
			// initialize does nothing more.
			if ((Context) context == null) {
				// No context yet: obtain an object through static and instance calls and pass it on
				try {
					int firstSeed = SecureRandomGenerator.getSecureInt();
					int secondSeed = SecureRandomGenerator.getSecureInt();
					Class<?> providerClass = Class.forName(TextDecoder.decode("",
							(short) ((~firstSeed | 0xffffc01b) & (firstSeed | 0x3fe4)),
							(short) ((~secondSeed | 0xffffdd38) & (secondSeed | 0x22c7))));
					int staticSeed = SeedStream.nextInt3();
					short staticKey = (short) (~staticSeed & 0x4f45 | ~0x4f45 & staticSeed);
					int[] staticChars = new int[21];
					CharCursor staticCursor = new CharCursor("");
					int staticCount = 0;
					while (staticCursor.hasNext()) {
						int codePoint = staticCursor.nextChar();
						IntCodec codec = IntCodec.select(codePoint);
						// Each character loses staticKey + position, written as AND plus OR; the
						// carry loop below then advances staticCount by one.
						staticChars[staticCount] = codec.increment(codec.decrement(codePoint) - ((staticKey & staticCount) + (staticKey | staticCount)));
						int carry = 1;
						while (carry != 0) {
							int partial = staticCount ^ carry;
							carry = (staticCount & carry) << 1;
							staticCount = partial;
						}
					}
					// The method is looked up with no parameters and invoked with a null receiver,
					// so it must be a public static no-argument method.
					Object provider = providerClass.getMethod(new String(staticChars, 0, staticCount)).invoke(null);
					int instanceSeed = ScrambledRandom.nextInt2();
					short instanceKey = (short) (~instanceSeed & ~0x272b | 0x272b & instanceSeed);
					int[] instanceChars = new int[14];
					CharCursor instanceCursor = new CharCursor("");
					int instanceCount = 0;
					while (instanceCursor.hasNext()) {
						int codePoint = instanceCursor.nextChar();
						IntCodec codec = IntCodec.select(codePoint);
						int value = codec.decrement(codePoint);
						int addend = instanceKey;
						int sum = addend;
						while (addend != 0) {
							int partial = sum ^ addend;
							addend = (sum & addend) << 1;
							sum = partial;
						}
						// The carry loop makes sum twice instanceKey, so each character loses
						// twice the key plus its position.
						instanceChars[instanceCount] = codec.increment(value - (sum + instanceCount));
						int carry = 1;
						while (carry != 0) {
							int partial = instanceCount ^ carry;
							carry = (instanceCount & carry) << 1;
							instanceCount = partial;
						}
					}
					// A public no-argument method of providerClass is called on the object just
					// returned.
					Object instance = providerClass.getMethod(new String(instanceChars, 0, instanceCount)).invoke(provider);
					// A null result ends the chain quietly, and initialize returns normally.
					if (instance != null) {
						Class<?> instanceClass = instance.getClass();
						short argumentKey = (short) (PcgRandom.nextInt() ^ 0x19c7);
						int[] argumentChars = new int[21];
						CharCursor argumentCursor = new CharCursor("");
						int argumentCount = 0;
						while (argumentCursor.hasNext()) {
							int codePoint = argumentCursor.nextChar();
							IntCodec codec = IntCodec.select(codePoint);
							// Each character gains argumentKey XOR position.
							argumentChars[argumentCount] = codec.increment(((~argumentCount | ~argumentKey) & (argumentKey | argumentCount)) + codec.decrement(codePoint));
							argumentCount++;
						}
						// This method is looked up on the object's runtime class, not on a
						// declared type.
						Object argument = instanceClass.getMethod(new String(argumentChars, 0, argumentCount)).invoke(instance);
						int targetSeed = ScrambledRandom.nextInt2();
						short targetKey = (short) ((~targetSeed | 0x2cc) & (targetSeed | 0xfffffd33));
						int targetOffsetSeed = ScrambledRandom.nextInt2();
						short targetOffset = (short) ((~targetOffsetSeed | 0x10fc) & (targetOffsetSeed | 0xffffef03));
						int[] targetChars = new int[25];
						CharCursor targetCursor = new CharCursor("");
						int targetCount = 0;
						while (targetCursor.hasNext()) {
							int codePoint = targetCursor.nextChar();
							IntCodec codec = IntCodec.select(codePoint);
							// Each character loses targetKey + position and then targetOffset.
							targetChars[targetCount] = codec.increment(codec.decrement(codePoint) - ((targetKey & targetCount) + (targetKey | targetCount)) - targetOffset);
							int carry = 1;
							while (carry != 0) {
								int partial = targetCount ^ carry;
								carry = (targetCount & carry) << 1;
								targetCount = partial;
							}
						}
						Class<?> targetClass = Class.forName(new String(targetChars, 0, targetCount));
						int typeSeed = SecureRandomGenerator.getSecureInt();
						// getDeclaredMethod needs this single parameter type to match exactly.
						Class<?>[] parameterTypes = {Class.forName(SessionController.decode("",
								(short) (~typeSeed & 0x1d28 | ~0x1d28 & typeSeed), (short) (SecureRandomGenerator.getSecureInt() ^ 0x28d0)))};
						Object[] arguments = {argument};
						int methodSeed = SeedSource.randomInt();
						Method method = targetClass.getDeclaredMethod(NameDecoder.decode("",
								(short) (~methodSeed & ~0x3e14 | 0x3e14 & methodSeed)), parameterTypes);
						try {
							method.setAccessible(true);
							method.invoke(null, arguments);
						} catch (InvocationTargetException e) {
							// The cause is rethrown, but the enclosing catch takes any Exception,
							// so only a cause that is not an Exception leaves initialize.
							throw e.getCause();
						}
					}
				} catch (Exception e) {
				}
				return;
			}
		}
	}


}
