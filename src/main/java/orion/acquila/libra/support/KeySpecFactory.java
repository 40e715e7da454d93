/*
 * Builds a KeyGenParameterSpec from a caller-supplied builder through reflection. build resolves
 * the builder class and a no-argument method name from strings computed with seeded keys, makes
 * the method accessible, invokes it on the given builder and casts the result to the spec type.
 * clearIfNegative may overwrite the shared Bootstrap4.endpoint field; the remaining methods have
 * empty bodies and do nothing.
 */
package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class KeySpecFactory {
	public static void clearIfNegative(float x) {
		if (x < 0 && Math.log(x) > 0 && (short) x <= SessionState.counter || x < PollingThread.statusText.length()) {
			Bootstrap4.endpoint = "";
		}
	}

	public static KeyGenParameterSpec build(KeyGenParameterSpec.Builder b) throws Throwable {
		int classSeed = StringDecryptor.getSeedInt();
		final Class<?> builderClass = Class.forName(ErrorNotifier.decodeString("",
				(short) (~classSeed & 0x11e8 | ~0x11e8 & classSeed), (short) (StringDecryptor.getSeedInt() ^ 0xac)));
		// Empty type and argument arrays mean the method is looked up and invoked with no
		// parameters; a name that does not resolve makes getMethod throw NoSuchMethodException.
		final Class[] ptypes = new Class[0];
		final Object[] pargs = new Object[0];
		int nameSeedA = StringDecryptor.getSeedInt();
		int nameSeedB = StringDecryptor.getSeedInt();
		final Method buildMethod = builderClass.getMethod(UuidHolder.decodeString("",
				(short) (~nameSeedA & 0x6ad5 | ~0x6ad5 & nameSeedA),
				(short) ((~nameSeedB | 0xfffff80d) & (nameSeedB | 0x7f2))), ptypes);
		final Object spec;
		try {
			buildMethod.setAccessible(true);
			spec = buildMethod.invoke(b, pargs);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause lets callers see the exception the build method itself raised
			// rather than the reflection wrapper.
			throw e.getCause();
		}
		return (KeyGenParameterSpec) spec;
	}

    public static void applyFactor(float a0) {
    }

    public static void record(float a0) {
    }

    public static void record(int a0) {
    }


}
