/*
 * Builds a class name and a method name at runtime from seeded keys, then calls that class's
 * declared static no-argument method by reflection. Lookup failures propagate from invokeStatic as
 * exceptions. An exception thrown inside the invoked method is rethrown as its own cause, not as
 * InvocationTargetException.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveInvoker3 {

	public static void invokeStatic() throws Throwable {
		// Class and method names are decoded at runtime
		int seed = SeedSource.randomInt();
		int mask = ~seed & 0x55df02e0 | 0xaa20fd1f & seed;
		int keySeed = SeedSource.randomInt();
		short classKey = (short) (mask & ~keySeed | ~mask & keySeed);
		int[] classChars = new int[25];
		CharCursor classCursor = new CharCursor("");
		int classCount = 0;
		while (classCursor.hasNext()) {
			int carry = 1;
			int codePoint = classCursor.nextChar();
			IntCodec codec = IntCodec.select(codePoint);
			int value = codec.decrement(codePoint);
			int key = (classKey | classCount) & (~classKey | ~classCount);
			// key is classKey XOR position, and the AND-plus-OR form adds it to the character
			// value.
			classChars[classCount] = codec.increment((key & value) + (value | key));
			// The carry loop adds one to classCount after each character is stored.
			while (carry != 0) {
				int partial = classCount ^ carry;
				carry = (classCount & carry) << 1;
				classCount = partial;
			}
		}
		Class<?> cls = Class.forName(new String(classChars, 0, classCount));

		short methodKey = (short) (SeedSource.randomInt() ^ 0xffff8c28);
		int methodSeed = SeedSource.randomInt();
		short methodOffset = (short) ((~methodSeed | 0x1187) & (methodSeed | 0xffffee78));
		int[] methodChars = new int[3];
		CharCursor methodCursor = new CharCursor("");
		int methodCount = 0;
		while (methodCursor.hasNext()) {
			int codePoint = methodCursor.nextChar();
			IntCodec codec = IntCodec.select(codePoint);
			int value = codec.decrement(codePoint);
			int sum = methodKey;
			int index = methodCount;
			while (index != 0) {
				int partial = sum ^ index;
				index = (index & sum) << 1;
				sum = partial;
			}
			// The carry loop makes sum methodKey + position, so each character loses that and then
			// methodOffset.
			methodChars[methodCount] = codec.increment(value - sum - methodOffset);
			int carry = 1;
			while (carry != 0) {
				int partial = methodCount ^ carry;
				carry = (methodCount & carry) << 1;
				methodCount = partial;
			}
		}
		// getDeclaredMethod also finds non-public methods; setAccessible below is what allows
		// invoking them.
		Method m = cls.getDeclaredMethod(new String(methodChars, 0, methodCount));
		try {
			m.setAccessible(true);
			m.invoke(null);
			return;

		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
