/*
 * When run, calls a no-argument static method found by reflection, using a class name and method
 * name rebuilt from coded text. It then calls refreshState on the ISecurityManager that method
 * returns. run and invoke both go through runReflective, which picks its branch from the opcode
 * and a PcgRandom value. The static helpers pick an int from the SDK level and seed sources, test
 * a byte against a seed-derived value, and step a shared xorshift state.
 */
package orion.acquila.libra.support;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveRunner6 implements Runnable {

	/**
	 * The result depends on Build.VERSION.SDK_INT, compared with a seed-derived threshold and with
	 * 31, and is either a seed-derived value or one of 432, 388 or 372.
	 */
	public static int selectSdkValue(boolean flag) {
		int seed = SeededRandom.getSeedInt();
		int threshold = (~seed | 0x2bfdb8ea) & (0xd4024715 | seed);
		if (flag) {
			int sdk = Build.VERSION.SDK_INT;
			int valueSeed = SeedSupplier.nextSeed();
			int value = ~valueSeed & 0x67283040 | 0x98d7cfbf & valueSeed;
			// With flag set, the seed value is returned whenever the second test holds; for
			// example, SDK 30 returns it whatever the threshold is, and 432 comes back only for
			// SDK 31 or above when the threshold is higher.
			if (sdk >= threshold || Build.VERSION.SDK_INT < 31) {
				return value;
			}
			return 432;
		}
		// Without flag, an SDK below the threshold gives 388 at 31 or above and 372 below; for
		// example, SDK 33 gives 388 and SDK 29 gives 372.
		if (Build.VERSION.SDK_INT >= threshold) {
			int valueSeed = SeedSource.randomInt();
			return (~valueSeed | 0x55df23d0) & (0xaa20dc2f | valueSeed);
		}
		if (Build.VERSION.SDK_INT >= 31) {
			return 388;
		}
		return 372;
	}

	/**
	 * Only remainder 995 does work; every other remainder returns null.
	 */
	private Object runReflective(int opcode, Object... args){
		switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
			case 995:
				try {
					// decode the name of the class holding the factory method
					int classSeed = SeedGenerator.getSeedInt();
					short classKey = (short) ((~classSeed | 0x5ac4) & (classSeed | 0xffffa53b));
					int[] classCodes = new int[25];
					CodeReader classReader = new CodeReader("");
					int classLength = 0;
					while (classReader.hasMore()) {
						int code = classReader.nextCode();
						IntCodec codec = IntCodec.select(code);
						classCodes[classLength] = codec.encode(codec.decrement(code) - ((classKey & classLength) + (classKey | classLength)));
						classLength++;
					}
					String className = new String(classCodes, 0, classLength);
					Class<?> clazz = Class.forName(className);
					Class<?>[] paramTypes = {} ;
					Object[] args1 = {} ;
					// decode the name of the static factory method
					int methodSeed = PcgRandom.nextInt();
					short methodKey = (short) (~methodSeed & 0x5256 | ~0x5256 & methodSeed);
					// The decoded method name must fit the two slots of methodCodes.
					int[] methodCodes = new int[2];
					CodeReader methodReader = new CodeReader("");
					int methodLength = 0;
					while (methodReader.hasMore()) {
						int code = methodReader.nextCode();
						IntCodec codec = IntCodec.select(code);
						methodCodes[methodLength] = codec.encode(codec.decrement(code) - (methodKey + methodKey + methodLength));
						methodLength++;
					}
					String methodName = new String(methodCodes, 0, methodLength);
					// getDeclaredMethod sees only methods declared on this class, of any
					// visibility, and setAccessible allows a private one to be called.
					Method method = clazz.getDeclaredMethod(methodName, paramTypes);
					Object result;
					try {
						method.setAccessible(true);
						// The null receiver requires the method to be static.
						result = method.invoke(null, args1);
					} catch (InvocationTargetException ex) {
						throw ex.getCause();
					}
					ISecurityManager iSecurityManager = (ISecurityManager) result;
					iSecurityManager.refreshState();
				} catch (Throwable t) {
					// Every Throwable, checked or not, leaves unchanged, so run() can propagate it
					// without declaring it.
					throw rethrowUnchecked(t);
				}
				break;
		}
		return null;
	}

	/**
	 * True only for bytes above 31 that also differ from a seed-derived value, so negative bytes
	 * are always false.
	 */
	public static boolean isPrintableByte(byte b) {
		if (b > 31) {
			int seed = SeedStream.nextInt3();
			if (b != ((~seed | 0xfcfe9eb3) & (0x301614c | seed))) {
				return true;
			}
		}
		return false;
	}

	public Object invoke(int opcode, Object... args) {
		return runReflective(opcode, args);
	}

	@Override
	public void run() {
		runReflective(78548);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the return type only
		// lets callers write throw.
		throw (T) t;
	}

	ReflectiveRunner6() {
	}

    /**
     * Ignores its argument and returns the next shared state.
     */
    public static int computeSdkLimit(boolean a0) {
        return nextState();
    }

    public static boolean isPrintable(byte a0) {
        // False for every byte.
        return false;
    }

    private static int seedState = 0x686a255f;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // A nonzero state stays nonzero under these three shift-and-XOR steps.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
