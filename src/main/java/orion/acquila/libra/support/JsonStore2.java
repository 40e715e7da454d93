/*
 * Keeps a JSONObject of entries for a JsonSettingsStore owner and hands out a Session for one
 * entry at a time. Neither the constructor nor getEntry names its backing field directly: each
 * builds a class name and a field name at runtime, then writes or reads that field on this object
 * by reflection. getEntry first stores a new empty JSONObject under key.toString() when that key
 * is absent, then reads the entry back and wraps it with this store in a new Session. Reflection
 * failures are swallowed.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore2 {

	private JSONObject jsonData;
	final JsonSettingsStore owner;

	public JsonStore2(JsonSettingsStore store, JSONObject data) {
		owner = store;

		// The backing JSONObject is assigned reflectively through encoded class and field names
		int seed = MersenneRandom.nextInt();
		// The class name comes from SessionController.decode with two keys mixed from random
		// seeds; the field name is assembled in the loop below.
		String className = SessionController.decode("",
				(short) ((~seed & 0x672811e2 | 0x98d7ee1d & seed) ^ SecureRandomGenerator.getSecureInt()),
				(short) (SecureRandomGenerator.getSecureInt() ^ 0x1934));
		int fieldSeed = ScrambledRandom.nextInt2();
		short fieldKey = (short) ((~fieldSeed | 0xf260c43e) & (0xd9f3bc1 | fieldSeed) ^ ScrambledRandom.nextInt2());
		int[] fieldChars = new int[2];
		CharCursor cursor = new CharCursor("");
		int count = 0;
		while (cursor.hasNext()) {
			int codePoint = cursor.nextChar();
			IntCodec codec = IntCodec.select(codePoint);
			int value = codec.decrement(codePoint);
			int addend = fieldKey;
			int sum = addend;
			// Carry-propagating addition
			while (addend != 0) {
				int partial = sum ^ addend;
				addend = (addend & sum) << 1;
				sum = partial;
			}
			// addend starts equal to sum, so the carry loop leaves sum at twice fieldKey, and
			// offset is three times fieldKey; fieldKey 2 gives sum 4 and offset 6.
			int offset = sum + fieldKey;
			// The AND-plus-OR term equals offset + count, so each character gains three times
			// fieldKey plus its position.
			fieldChars[count] = codec.increment((offset & count) + (offset | count) + value);
			count++;
		}
		String fieldName = new String(fieldChars, 0, count);
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			// Field.set needs this object to be an instance of the named class; any failure is
			// swallowed, and the backing field then keeps its default.
			field.set(this, data);
		} catch (Throwable e) {
		}
	}

	public Session getEntry(Callback2 key) {
		// Resolve the backing JSONObject reflectively
		int seed = ScrambledRandom.nextInt2();
		String className = Bootstrapper.decodeText("",
				(short) ((~seed & 0xf260b810 | 0xd9f47ef & seed) ^ MersenneRandom.nextInt()));
		int maskSeed = ScrambledRandom.nextInt2();
		int mask = (~maskSeed | 0xd9f6d0a) & (0xf26092f5 | maskSeed);
		int keySeed = SeedStream.nextInt3();
		short fieldKey = (short) ((~mask | ~keySeed) & (keySeed | mask));
		int[] fieldChars = new int[2];
		CharCursor cursor = new CharCursor("");
		int count = 0;
		while (cursor.hasNext()) {
			int codePoint = cursor.nextChar();
			IntCodec codec = IntCodec.select(codePoint);
			int value = codec.decrement(codePoint);
			// Each character is shifted by twice fieldKey plus its position, added through the
			// AND-plus-OR identity.
			int offset = fieldKey + fieldKey + count;
			fieldChars[count] = codec.increment((offset & value) + (value | offset));
			// (count | 1) + (count & 1) is count + 1 for both even and odd count: 4 gives 5 + 0,
			// and 5 gives 5 + 1.
			count = (count | 1) + (count & 1);
		}
		String fieldName = new String(fieldChars, 0, count);
		JSONObject entry = null;
		Object store = null;
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			store = field.get(this);
		} catch (Throwable e) {
		}

		// Entries are keyed by the callback's toString().
		if (!((JSONObject) store).has(key.toString())) {
			// Missing entries are created empty
			JSONObject newEntry = new JSONObject();
			int storeSeed = SeedGenerator.getSeedInt();
			short classKey = (short) (~storeSeed & ~0x11f9 | 0x11f9 & storeSeed);
			int[] classChars = new int[25];
			CharCursor classCursor = new CharCursor("");
			int classCount = 0;
			while (classCursor.hasNext()) {
				int codePoint = classCursor.nextChar();
				IntCodec codec = IntCodec.select(codePoint);
				// (classKey | classCount) & (~classKey | ~classCount) is classKey XOR position,
				// and it is subtracted from the character value.
				classChars[classCount] = codec.increment(codec.decrement(codePoint) - ((classKey | classCount) & (~classKey | ~classCount)));
				classCount = (classCount | 1) + (classCount & 1);
			}
			String storeClassName = new String(classChars, 0, classCount);
			short storeFieldKey = (short) (MersenneRandom.nextInt() ^ 0x6e8f);
			int[] storeFieldChars = new int[2];
			CharCursor storeFieldCursor = new CharCursor("");
			int storeFieldCount = 0;
			while (storeFieldCursor.hasNext()) {
				int codePoint = storeFieldCursor.nextChar();
				IntCodec codec = IntCodec.select(codePoint);
				int value = codec.decrement(codePoint);
				short tableKey = KeyTable.keyTable[storeFieldCount % KeyTable.keyTable.length];
				int offset = (storeFieldKey & storeFieldCount) + (storeFieldKey | storeFieldCount);
				// The subtracted term is tableKey XOR (storeFieldKey + position), with the sum
				// written as AND plus OR.
				storeFieldChars[storeFieldCount] = codec.increment(value - ((tableKey | offset) & (~tableKey | ~offset)));
				storeFieldCount = (storeFieldCount | 1) + (storeFieldCount & 1);
			}
			String storeFieldName = new String(storeFieldChars, 0, storeFieldCount);
			Object target = null;
			try {
				Field field = Class.forName(storeClassName).getDeclaredField(storeFieldName);
				field.setAccessible(true);
				target = field.get(this);
			} catch (Throwable e) {
			}

			// A JSONException from put is ignored, so the key may stay absent.
			try {
				((JSONObject) target).put(key.toString(), newEntry);
			} catch (JSONException e) {
			}
		}

		// The backing object is fetched again through a third pair of runtime-built names before
		// the entry is read.
		int lookupSeed = SeedStream.nextInt3();
		short lookupClassKey = (short) ((~lookupSeed | 0xffffdc19) & (lookupSeed | 0x23e6));
		short lookupClassStep = (short) (SeedStream.nextInt3() ^ 0x2d42);
		int[] lookupClassChars = new int[25];
		CharCursor lookupClassCursor = new CharCursor("");
		int lookupClassCount = 0;
		while (lookupClassCursor.hasNext()) {
			int codePoint = lookupClassCursor.nextChar();
			IntCodec codec = IntCodec.select(codePoint);
			int value = codec.decrement(codePoint);
			int product = lookupClassCount * lookupClassStep;
			// The subtracted term is position × step, XOR the class key.
			lookupClassChars[lookupClassCount] = codec.increment(value - (~product & lookupClassKey | ~lookupClassKey & product));
			lookupClassCount = (lookupClassCount | 1) + (lookupClassCount & 1);
		}
		String lookupClassName = new String(lookupClassChars, 0, lookupClassCount);
		int lookupFieldSeed = SeedGenerator.getSeedInt();
		short lookupFieldKey = (short) ((~lookupFieldSeed | 0x4a3b) & (lookupFieldSeed | 0xffffb5c4));
		short lookupFieldStep = (short) (SeedGenerator.getSeedInt() ^ 0xffff98c7);
		int[] lookupFieldChars = new int[2];
		CharCursor lookupFieldCursor = new CharCursor("");
		int lookupFieldCount = 0;
		while (lookupFieldCursor.hasNext()) {
			int codePoint = lookupFieldCursor.nextChar();
			IntCodec codec = IntCodec.select(codePoint);
			int value = codec.decrement(codePoint);
			short tableKey = KeyTable.keyTable[lookupFieldCount % KeyTable.keyTable.length];
			int sum = lookupFieldCount * lookupFieldStep;
			int addend = lookupFieldKey;
			while (addend != 0) {
				int partial = sum ^ addend;
				addend = (sum & addend) << 1;
				sum = partial;
			}
			// The carry loop makes sum equal to position × step plus lookupFieldKey; the XOR of
			// that with the table entry is subtracted.
			lookupFieldChars[lookupFieldCount] = codec.increment(value - (~tableKey & sum | ~sum & tableKey));
			lookupFieldCount = (lookupFieldCount | 1) + (lookupFieldCount & 1);
		}
		String lookupFieldName = new String(lookupFieldChars, 0, lookupFieldCount);
		Object lookupStore = null;
		try {
			Field field = Class.forName(lookupClassName).getDeclaredField(lookupFieldName);
			field.setAccessible(true);
			lookupStore = field.get(this);
		} catch (Throwable e) {
		}

		try {
			// JSONObject.get throws JSONException for a missing key; that is caught and entry
			// stays null.
			entry = (JSONObject) ((JSONObject) lookupStore).get(key.toString());
		} catch (JSONException e) {
		}

		// The Session always receives this store, even when entry is null.
		return new Session(this, entry);
	}
}
