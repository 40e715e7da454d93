package orion.acquila.libra.support;

import android.util.AndroidRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore3 implements OperationObserver {

	// In-memory storage for data
	private JSONObject cache;

	public JsonStore3() {
		JSONObject store = new JSONObject();
		int seed1 = SeedProvider.seed();
		int mask = (~seed1 | 0x1515f616) & (0xeaea09e9 | seed1);
		short key1 = (short) (Entropy.seed() ^ 0x160d);
		int seed2 = Entropy.seed();
		String className = DualKeyDecoder.decode("", key1,
				(short) (mask & ~seed2 | ~mask & seed2));
		int seed3 = SeedProvider.seed();
		short key2 = (short) (~seed3 & 0x37d3 | ~0x37d3 & seed3);
		int[] codes = new int[2];
		CharStream stream = new CharStream("");
		int index = 0;
		while (stream.hasNext()) {
			int raw = stream.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key2;
			int carry = index;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			codes[index] = decoder.increment((sum & code) + (code | sum));
			index++;
		}
		String fieldName = new String(codes, 0, index);
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(this, store);
		} catch (Throwable e) {
		}
	}

	public static RuntimeException createException() throws Throwable {
		int seed1 = Entropy.seed();
		short key1 = (short) (~seed1 & 0x6ce1 | ~0x6ce1 & seed1);
		int seed2 = Entropy.seed();
		short key2 = (short) (~seed2 & 0x6153 | ~0x6153 & seed2);
		int[] codes1 = new int[102];
		CharStream stream1 = new CharStream("");
		// index for the third parameter type of the second frame
		int typeLength2 = 0;
		int length1 = 0;
		while (stream1.hasNext()) {
			int raw = stream1.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes1[length1] = decoder.increment(key1 + length1 + decoder.decrement(raw) - key2);
			length1 = (length1 | 1) + (length1 & 1);
		}
		String message = new String(codes1, 0, length1);
		AndroidRuntimeException exception = new AndroidRuntimeException(message);

		int seed3 = CodeSource.seed();
		short key3 = (short) (~seed3 & 0x7689 | ~0x7689 & seed3);
		int[] codes2 = new int[16];
		CharStream stream2 = new CharStream("");
		int length2 = 0;
		while (stream2.hasNext()) {
			int raw = stream2.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key3;
			int carry = length2;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			codes2[length2] = decoder.increment(code - sum);
			int step = 1;
			while (step != 0) {
				int partial = length2 ^ step;
				step = (length2 & step) << 1;
				length2 = partial;
			}
		}
		String fileName1 = new String(codes2, 0, length2);

		int seed4 = ConfigSource.seed();
		short key4 = (short) ((~seed4 | 0xffffbe2e) & (seed4 | 0x41d1));
		int[] codes3 = new int[44];
		CharStream stream3 = new CharStream("");
		int length3 = 0;
		while (stream3.hasNext()) {
			int raw = stream3.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int doubled = key4 + key4;
			codes3[length3] = decoder.increment(code - ((doubled & length3) + (doubled | length3)));
			int step = 1;
			while (step != 0) {
				int partial = length3 ^ step;
				step = (length3 & step) << 1;
				length3 = partial;
			}
		}
		String declaringClass1 = new String(codes3, 0, length3);
		int seed5 = Entropy.seed();
		String methodName1 = LabelDecoder.decode("", (short) (~seed5 & 0x6185 | ~0x6185 & seed5));

		int seed6 = ConstantSourceA.seed();
		short key6 = (short) (~seed6 & ~0x7a7e | 0x7a7e & seed6);
		int seed7 = ConstantSourceA.seed();
		short key7 = (short) (~seed7 & ~0x3f3b | 0x3f3b & seed7);
		int[] codes4 = new int[27];
		CharStream stream4 = new CharStream("");
		int length4 = 0;
		while (stream4.hasNext()) {
			int raw = stream4.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes4[length4] = decoder.increment(decoder.decrement(raw) - (key6 + length4) - key7);
			length4 = (length4 | 1) + (length4 & 1);
		}
		Class<?> elementType1 = Class.forName(new String(codes4, 0, length4));

		short key8 = (short) (SeedSource.seed() ^ 0xffff92b7);
		int seed8 = SeedSource.seed();
		short key9 = (short) (~seed8 & ~0x14ac | 0x14ac & seed8);
		int[] codes5 = new int[16];
		CharStream stream5 = new CharStream("");
		int length5 = 0;
		while (stream5.hasNext()) {
			int raw = stream5.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes5[length5] = decoder.increment(decoder.decrement(raw) - ((key8 & length5) + (key8 | length5)) + key9);
			int step = 1;
			while (step != 0) {
				int partial = length5 ^ step;
				step = (length5 & step) << 1;
				length5 = partial;
			}
		}
		Class<?> argType1a = Class.forName(new String(codes5, 0, length5));

		short key10 = (short) (SeedProvider.seed() ^ 0x5167);
		int[] codes6 = new int[16];
		CharStream stream6 = new CharStream("");
		int length6 = 0;
		while (stream6.hasNext()) {
			int raw = stream6.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int carry = key10;
			int sum = carry;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			carry = key10;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes6[length6] = decoder.increment((sum & length6) + (sum | length6) + code);
			int step = 1;
			while (step != 0) {
				int partial = length6 ^ step;
				step = (length6 & step) << 1;
				length6 = partial;
			}
		}
		Class<?> argType1b = Class.forName(new String(codes6, 0, length6));

		short key11 = (short) (Entropy.seed() ^ 0x1b61);
		int[] codes7 = new int[16];
		CharStream stream7 = new CharStream("");
		int length7 = 0;
		while (stream7.hasNext()) {
			int raw = stream7.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int carry = key11;
			int sum = carry;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			int tripled = sum + key11;
			codes7[length7] = decoder.increment(code - ((tripled & length7) + (tripled | length7)));
			length7 = (length7 | 1) + (length7 & 1);
		}
		Class<?>[] types1 = { argType1a, argType1b, Class.forName(new String(codes7, 0, length7)), int.class };
		Object[] args1 = { declaringClass1, methodName1, fileName1, 214 };
		Constructor<?> constructor1 = elementType1.getConstructor(types1);
		Object instance1;
		try {
			constructor1.setAccessible(true);
			instance1 = constructor1.newInstance(args1);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element1 = (StackTraceElement) instance1;

		short key12 = (short) (ConstantSource.seed() ^ 0xc31);
		int[] codes8 = new int[32];
		CharStream stream8 = new CharStream("");
		int length8 = 0;
		while (stream8.hasNext()) {
			int raw = stream8.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key12 + key12;
			int carry = length8;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			while (code != 0) {
				int partial = sum ^ code;
				code = (code & sum) << 1;
				sum = partial;
			}
			codes8[length8] = decoder.increment(sum);
			length8 = (length8 | 1) + (length8 & 1);
		}
		String fileName2 = new String(codes8, 0, length8);

		int seed9 = CodeSource.seed();
		short key13 = (short) (~seed9 & 0x79b2 | ~0x79b2 & seed9);
		int[] codes9 = new int[50];
		CharStream stream9 = new CharStream("");
		int length9 = 0;
		while (stream9.hasNext()) {
			int raw = stream9.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes9[length9] = decoder.increment(decoder.decrement(raw) - ((~length9 | ~key13) & (key13 | length9)));
			length9++;
		}
		String declaringClass2 = new String(codes9, 0, length9);

		int seed10 = ValueSource.seed();
		short key14 = (short) (~seed10 & ~0x2477 | 0x2477 & seed10);
		int[] codes10 = new int[8];
		CharStream stream10 = new CharStream("");
		int length10 = 0;
		while (stream10.hasNext()) {
			int raw = stream10.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length10 % KeyTable.keyTable.length];
			int sum = key14;
			int carry = length10;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes10[length10] = decoder.increment(code - (tableKey ^ sum));
			int step = 1;
			while (step != 0) {
				int partial = length10 ^ step;
				step = (step & length10) << 1;
				length10 = partial;
			}
		}
		String methodName = new String(codes10, 0, length10);

		int seed11 = ConstantSource.seed();
		short key15 = (short) ((~seed11 | 0xffff9c89) & (seed11 | 0x6376));
		short key16 = (short) (ConstantSource.seed() ^ 0x10df);
		int[] codes11 = new int[27];
		CharStream stream11 = new CharStream("");
		int length11 = 0;
		while (stream11.hasNext()) {
			int raw = stream11.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int product = length11 * key16;
			codes11[length11] = decoder.increment(code - (~key15 & product | ~product & key15));
			length11 = (length11 & 1) + (length11 | 1);
		}
		Class<?> elementType2 = Class.forName(new String(codes11, 0, length11));
		short key17 = (short) (ConfigSource.seed() ^ 0x4046);
		int seed12 = ConfigSource.seed();
		Class<?> argType2a = Class.forName(PartCipher.decode("", key17,
				(short) ((~seed12 | 0xffffaf48) & (seed12 | 0x50b7))));
		short key18 = (short) (ConstantSource.seed() ^ 0x2857);
		int seed13 = ConstantSource.seed();
		Class<?> argType2b = Class.forName(DecodeHelper.decode("", key18,
				(short) ((~seed13 | 0xffff9d32) & (seed13 | 0x62cd))));
		int seed14 = ConstantSourceA.seed();
		short key19 = (short) ((~seed14 | 0x3f26) & (seed14 | 0xffffc0d9));
		int seed15 = ConstantSourceA.seed();
		short key20 = (short) ((~seed15 | 0x6c48) & (seed15 | 0xffff93b7));
		int[] codes12 = new int[16];
		CharStream stream12 = new CharStream("");
		while (stream12.hasNext()) {
			int raw = stream12.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[typeLength2 % KeyTable.keyTable.length];
			int mixed = key19 + key19 + typeLength2 * key20;
			int xored = (tableKey | mixed) & (~tableKey | ~mixed);
			codes12[typeLength2] = decoder.increment((xored & code) + (xored | code));
			typeLength2++;
		}
		Class<?>[] types2 = { argType2a, argType2b, Class.forName(new String(codes12, 0, typeLength2)), int.class };
		Object[] args2 = { declaringClass2, methodName, fileName2, 38 };
		Constructor<?> constructor2 = elementType2.getConstructor(types2);
		Object instance2;
		try {
			constructor2.setAccessible(true);
			instance2 = constructor2.newInstance(args2);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element2 = (StackTraceElement) instance2;

		int seed16 = Entropy.seed();
		short key21 = (short) ((~seed16 | 0xffff8795) & (seed16 | 0x786a));
		int[] codes13 = new int[22];
		CharStream stream13 = new CharStream("");
		int length13 = 0;
		while (stream13.hasNext()) {
			int raw = stream13.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length13 % KeyTable.keyTable.length];
			int mixed = key21 + key21 + length13;
			int sum = ~tableKey & mixed | ~mixed & tableKey;
			while (code != 0) {
				int partial = sum ^ code;
				code = (code & sum) << 1;
				sum = partial;
			}
			codes13[length13] = decoder.increment(sum);
			length13 = (length13 | 1) + (length13 & 1);
		}
		String fileName3 = new String(codes13, 0, length13);
		short key22 = (short) (ConfigSource.seed() ^ 0x7d37);
		int seed17 = ConfigSource.seed();
		String declaringClass3 = DualKeyDecoder.decode("", key22,
				(short) (~seed17 & 0x6e17 | ~0x6e17 & seed17));

		int seed18 = Entropy.seed();
		short key23 = (short) ((~seed18 | 0xffffe413) & (seed18 | 0x1bec));
		int[] codes14 = new int[27];
		CharStream stream14 = new CharStream("");
		int length14 = 0;
		while (stream14.hasNext()) {
			int raw = stream14.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes14[length14] = decoder.increment(key23 + length14 + decoder.decrement(raw));
			length14++;
		}
		Class<?> elementType3 = Class.forName(new String(codes14, 0, length14));

		short key24 = (short) (ConstantSourceA.seed() ^ 0xffffcde1);
		int seed19 = ConstantSourceA.seed();
		short key25 = (short) ((~seed19 | 0x23e6) & (seed19 | 0xffffdc19));
		int[] codes15 = new int[16];
		CharStream stream15 = new CharStream("");
		int length15 = 0;
		while (stream15.hasNext()) {
			int raw = stream15.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes15[length15] = decoder.increment(key24 + length15 + decoder.decrement(raw) - key25);
			int step = 1;
			while (step != 0) {
				int partial = length15 ^ step;
				step = (length15 & step) << 1;
				length15 = partial;
			}
		}
		Class<?> argType3a = Class.forName(new String(codes15, 0, length15));

		short key26 = (short) (ValueSource.seed() ^ 0xffffe225);
		int[] codes16 = new int[16];
		CharStream stream16 = new CharStream("");
		int length16 = 0;
		while (stream16.hasNext()) {
			int raw = stream16.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes16[length16] = decoder.increment(decoder.decrement(raw) - ((key26 & length16) + (key26 | length16)));
			int step = 1;
			while (step != 0) {
				int partial = length16 ^ step;
				step = (length16 & step) << 1;
				length16 = partial;
			}
		}
		Class<?> argType3b = Class.forName(new String(codes16, 0, length16));

		int seed20 = SeedSource.seed();
		short key27 = (short) (~seed20 & ~0xd86 | 0xd86 & seed20);
		int[] codes17 = new int[16];
		CharStream stream17 = new CharStream("");
		int length17 = 0;
		while (stream17.hasNext()) {
			int raw = stream17.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int doubled = key27 + key27;
			codes17[length17] = decoder.increment(code - ((doubled & length17) + (doubled | length17)));
			length17++;
		}
		Class<?>[] types3 = { argType3a, argType3b, Class.forName(new String(codes17, 0, length17)), int.class };
		Object[] args3 = { declaringClass3, methodName, fileName3, 98 };
		Constructor<?> constructor3 = elementType3.getConstructor(types3);
		Object instance3;
		try {
			constructor3.setAccessible(true);
			instance3 = constructor3.newInstance(args3);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element3 = (StackTraceElement) instance3;

		int seed21 = SeedSource.seed();
		short key28 = (short) (~seed21 & ~0x63bc | 0x63bc & seed21);
		int[] codes18 = new int[19];
		CharStream stream18 = new CharStream("");
		int length18 = 0;
		while (stream18.hasNext()) {
			int raw = stream18.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = (key28 | length18) & (~key28 | ~length18);
			while (code != 0) {
				int partial = sum ^ code;
				code = (code & sum) << 1;
				sum = partial;
			}
			codes18[length18] = decoder.increment(sum);
			int step = 1;
			while (step != 0) {
				int partial = length18 ^ step;
				step = (length18 & step) << 1;
				length18 = partial;
			}
		}
		String fileName4 = new String(codes18, 0, length18);

		int seed22 = CodeSource.seed();
		short key29 = (short) (~seed22 & 0x517a | ~0x517a & seed22);
		short key30 = (short) (CodeSource.seed() ^ 0x4049);
		int[] codes19 = new int[25];
		CharStream stream19 = new CharStream("");
		int length19 = 0;
		while (stream19.hasNext()) {
			int raw = stream19.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes19[length19] = decoder.increment(decoder.decrement(raw) - (key29 + length19) - key30);
			length19++;
		}
		String declaringClass4 = new String(codes19, 0, length19);

		int seed23 = SeedProvider.seed();
		short key31 = (short) ((~seed23 | 0xffff86a1) & (seed23 | 0x795e));
		short key32 = (short) (SeedProvider.seed() ^ 0x4883);
		int[] codes20 = new int[27];
		CharStream stream20 = new CharStream("");
		int length20 = 0;
		while (stream20.hasNext()) {
			int raw = stream20.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int sum = decoder.decrement(raw) - (key31 + length20);
			int carry = key32;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes20[length20] = decoder.increment(sum);
			int step = 1;
			while (step != 0) {
				int partial = length20 ^ step;
				step = (length20 & step) << 1;
				length20 = partial;
			}
		}
		Class<?> elementType4 = Class.forName(new String(codes20, 0, length20));
		Class<?> argType4a = Class.forName(NameDecoder.decode("", (short) (CodeSource.seed() ^ 0x5d67)));
		int seed24 = Entropy.seed();
		Class<?> argType4b = Class.forName(Bootstrapper.decodeText("",
				(short) (~seed24 & 0x506e | ~0x506e & seed24)));

		int seed25 = SeedSource.seed();
		short key33 = (short) ((~seed25 | 0x7125) & (seed25 | 0xffff8eda));
		int[] codes21 = new int[16];
		CharStream stream21 = new CharStream("");
		int length21 = 0;
		while (stream21.hasNext()) {
			int raw = stream21.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int doubled = key33 + key33;
			int sum = (doubled & length21) + (doubled | length21);
			while (code != 0) {
				int partial = sum ^ code;
				code = (code & sum) << 1;
				sum = partial;
			}
			codes21[length21] = decoder.increment(sum);
			length21 = (length21 & 1) + (length21 | 1);
		}
		Class<?>[] types4 = { argType4a, argType4b, Class.forName(new String(codes21, 0, length21)), int.class };
		Object[] args4 = { declaringClass4, methodName, fileName4, 68 };
		Constructor<?> constructor4 = elementType4.getConstructor(types4);
		Object instance4;
		try {
			constructor4.setAccessible(true);
			instance4 = constructor4.newInstance(args4);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element4 = (StackTraceElement) instance4;

		short key34 = (short) (CodeSource.seed() ^ 0x3fea);
		int[] codes22 = new int[25];
		CharStream stream22 = new CharStream("");
		int length22 = 0;
		while (stream22.hasNext()) {
			int raw = stream22.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes22[length22] = decoder.increment(decoder.decrement(raw) - (key34 ^ length22));
			length22 = (length22 | 1) + (length22 & 1);
		}
		String fileName5 = new String(codes22, 0, length22);

		short key35 = (short) (CodeSource.seed() ^ 0x402c);
		int[] codes23 = new int[31];
		CharStream stream23 = new CharStream("");
		int length23 = 0;
		while (stream23.hasNext()) {
			int raw = stream23.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length23 % KeyTable.keyTable.length];
			int sum = key35;
			int carry = length23;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			codes23[length23] = decoder.increment(code - (~tableKey & sum | ~sum & tableKey));
			int step = 1;
			while (step != 0) {
				int partial = length23 ^ step;
				step = (length23 & step) << 1;
				length23 = partial;
			}
		}
		String declaringClass5 = new String(codes23, 0, length23);

		int seed26 = CodeSource.seed();
		short key36 = (short) ((~seed26 | 0xfffff636) & (seed26 | 0x9c9));
		short key37 = (short) (CodeSource.seed() ^ 0x1c80);
		int[] codes24 = new int[27];
		CharStream stream24 = new CharStream("");
		int length24 = 0;
		while (stream24.hasNext()) {
			int raw = stream24.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes24[length24] = decoder.increment(decoder.decrement(raw) - (length24 * key37 ^ key36));
			length24 = (length24 | 1) + (length24 & 1);
		}
		Class<?> elementType5 = Class.forName(new String(codes24, 0, length24));

		int seed27 = ConstantSource.seed();
		short key38 = (short) (~seed27 & 0x23a1 | ~0x23a1 & seed27);
		short key39 = (short) (ConstantSource.seed() ^ 0x1ed1);
		int[] codes25 = new int[16];
		CharStream stream25 = new CharStream("");
		int length25 = 0;
		while (stream25.hasNext()) {
			int raw = stream25.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length25 % KeyTable.keyTable.length];
			int sum = length25 * key39;
			int carry = key38;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes25[length25] = decoder.increment(code - (tableKey ^ sum));
			length25++;
		}
		Class<?> argType5a = Class.forName(new String(codes25, 0, length25));

		short key40 = (short) (Entropy.seed() ^ 0x1233);
		int seed28 = Entropy.seed();
		short key41 = (short) ((~seed28 | 0xffffe216) & (seed28 | 0x1de9));
		int[] codes26 = new int[16];
		CharStream stream26 = new CharStream("");
		int length26 = 0;
		while (stream26.hasNext()) {
			int raw = stream26.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int product = length26 * key41;
			codes26[length26] = decoder.increment(((product | key40) & (~product | ~key40)) + code);
			length26 = (length26 & 1) + (length26 | 1);
		}
		Class<?> argType5b = Class.forName(new String(codes26, 0, length26));

		short key42 = (short) (Entropy.seed() ^ 0xf97);
		int seed29 = Entropy.seed();
		short key43 = (short) (~seed29 & 0x76bb | ~0x76bb & seed29);
		int[] codes27 = new int[16];
		CharStream stream27 = new CharStream("");
		int length27 = 0;
		while (stream27.hasNext()) {
			int raw = stream27.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length27 % KeyTable.keyTable.length];
			int carry = key42;
			int sum = carry;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			carry = length27 * key43;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			int mixed = tableKey ^ sum;
			while (code != 0) {
				int partial = mixed ^ code;
				code = (mixed & code) << 1;
				mixed = partial;
			}
			codes27[length27] = decoder.increment(mixed);
			length27 = (length27 & 1) + (length27 | 1);
		}
		Class<?>[] types5 = { argType5a, argType5b, Class.forName(new String(codes27, 0, length27)), int.class };
		Object[] args5 = { declaringClass5, methodName, fileName5, 51 };
		Constructor<?> constructor5 = elementType5.getConstructor(types5);
		Object instance5;
		try {
			constructor5.setAccessible(true);
			instance5 = constructor5.newInstance(args5);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element5 = (StackTraceElement) instance5;

		short key44 = (short) (ConstantSource.seed() ^ 0x7e8a);
		int[] codes28 = new int[15];
		CharStream stream28 = new CharStream("");
		int length28 = 0;
		while (stream28.hasNext()) {
			int raw = stream28.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length28 % KeyTable.keyTable.length];
			int carry = key44;
			int sum = carry;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			carry = length28;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			codes28[length28] = decoder.increment((~tableKey & sum | ~sum & tableKey) + code);
			length28 = (length28 | 1) + (length28 & 1);
		}
		String fileName6 = new String(codes28, 0, length28);
		int seed30 = SeedProvider.seed();
		int seed31 = SeedProvider.seed();
		String declaringClass6 = DualKeyDecoder.decode("",
				(short) ((~seed30 | 0xffffef33) & (seed30 | 0x10cc)), (short) (~seed31 & 0x2344 | ~0x2344 & seed31));
		int seed32 = Entropy.seed();
		Class<?> elementType6 = Class.forName(StringDecodingProvider.decode("",
				(short) ((~seed32 | 0xffff81b5) & (seed32 | 0x7e4a))));

		int seed33 = Entropy.seed();
		short key45 = (short) (~seed33 & 0x6afd | ~0x6afd & seed33);
		int seed34 = Entropy.seed();
		short key46 = (short) (~seed34 & 0x3bad | ~0x3bad & seed34);
		int[] codes29 = new int[16];
		CharStream stream29 = new CharStream("");
		int length29 = 0;
		while (stream29.hasNext()) {
			int raw = stream29.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = (key45 & length29) + (key45 | length29);
			while (code != 0) {
				int partial = sum ^ code;
				code = (sum & code) << 1;
				sum = partial;
			}
			codes29[length29] = decoder.increment(sum - key46);
			int step = 1;
			while (step != 0) {
				int partial = length29 ^ step;
				step = (length29 & step) << 1;
				length29 = partial;
			}
		}
		Class<?> argType6a = Class.forName(new String(codes29, 0, length29));

		short key47 = (short) (ConstantSourceA.seed() ^ 0xffffe242);
		int[] codes30 = new int[16];
		CharStream stream30 = new CharStream("");
		int length30 = 0;
		while (stream30.hasNext()) {
			int raw = stream30.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes30[length30] = decoder.increment(decoder.decrement(raw) - ((key47 & length30) + (key47 | length30)));
			length30++;
		}
		Class<?>[] types6 = { argType6a, Class.forName(new String(codes30, 0, length30)),
				Class.forName(StringDecodingProvider.decodeText("", (short) (Entropy.seed() ^ 0x771e))),
				int.class };
		Object[] args6 = { declaringClass6, methodName, fileName6, 88 };
		Constructor<?> constructor6 = elementType6.getConstructor(types6);
		Object instance6;
		try {
			constructor6.setAccessible(true);
			instance6 = constructor6.newInstance(args6);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element6 = (StackTraceElement) instance6;

		short key48 = (short) (ConstantSource.seed() ^ 0x3cd2);
		int[] codes31 = new int[20];
		CharStream stream31 = new CharStream("");
		int length31 = 0;
		while (stream31.hasNext()) {
			int raw = stream31.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int xored = (key48 | length31) & (~key48 | ~length31);
			codes31[length31] = decoder.increment((xored & code) + (code | xored));
			int step = 1;
			while (step != 0) {
				int partial = length31 ^ step;
				step = (length31 & step) << 1;
				length31 = partial;
			}
		}
		String fileName7 = new String(codes31, 0, length31);
		int seed35 = ValueSource.seed();
		String declaringClass7 = SplitKeyDecoder.decode("", (short) (~seed35 & ~0x6a26 | 0x6a26 & seed35),
				(short) (ValueSource.seed() ^ 0xffff97ce));

		int seed36 = ConfigSource.seed();
		short key49 = (short) ((~seed36 | 0xffffe76a) & (seed36 | 0x1895));
		int seed37 = ConfigSource.seed();
		short key50 = (short) ((~seed37 | 0xfffffa36) & (seed37 | 0x5c9));
		int[] codes32 = new int[20];
		CharStream stream32 = new CharStream("");
		int length32 = 0;
		while (stream32.hasNext()) {
			int raw = stream32.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int sum = decoder.decrement(raw) - (key49 + length32);
			int carry = key50;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes32[length32] = decoder.increment(sum);
			length32++;
		}
		String methodName7 = new String(codes32, 0, length32);

		int seed38 = SeedProvider.seed();
		short key51 = (short) ((~seed38 | 0xffffebe7) & (seed38 | 0x1418));
		int[] codes33 = new int[27];
		CharStream stream33 = new CharStream("");
		int length33 = 0;
		while (stream33.hasNext()) {
			int raw = stream33.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int carry = key51;
			int sum = carry;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			carry = key51;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes33[length33] = decoder.increment(sum + length33 + code);
			length33++;
		}
		Class<?> elementType7 = Class.forName(new String(codes33, 0, length33));

		int seed39 = Entropy.seed();
		short key52 = (short) (~seed39 & 0x27b5 | ~0x27b5 & seed39);
		int[] codes34 = new int[16];
		CharStream stream34 = new CharStream("");
		int length34 = 0;
		while (stream34.hasNext()) {
			int raw = stream34.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int doubled = key52 + key52;
			int tripled = (doubled & key52) + (doubled | key52);
			codes34[length34] = decoder.increment(code - ((tripled & length34) + (tripled | length34)));
			length34 = (length34 | 1) + (length34 & 1);
		}
		Class<?> argType7a = Class.forName(new String(codes34, 0, length34));

		int seed40 = Entropy.seed();
		short key53 = (short) ((~seed40 | 0xffff8c73) & (seed40 | 0x738c));
		int[] codes35 = new int[16];
		CharStream stream35 = new CharStream("");
		int length35 = 0;
		while (stream35.hasNext()) {
			int raw = stream35.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key53 + key53;
			int carry = length35;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (sum & carry) << 1;
				sum = partial;
			}
			codes35[length35] = decoder.increment((sum & code) + (sum | code));
			int step = 1;
			while (step != 0) {
				int partial = length35 ^ step;
				step = (step & length35) << 1;
				length35 = partial;
			}
		}
		Class<?> argType7b = Class.forName(new String(codes35, 0, length35));

		short key54 = (short) (ConfigSource.seed() ^ 0x473c);
		int[] codes36 = new int[16];
		CharStream stream36 = new CharStream("");
		int length36 = 0;
		while (stream36.hasNext()) {
			int raw = stream36.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes36[length36] = decoder.increment(decoder.decrement(raw) - ((key54 | length36) & (~key54 | ~length36)));
			length36++;
		}
		Class<?>[] types7 = { argType7a, argType7b, Class.forName(new String(codes36, 0, length36)), int.class };
		Object[] args7 = { declaringClass7, methodName7, fileName7, 1050 };
		Constructor<?> constructor7 = elementType7.getConstructor(types7);
		Object instance7;
		try {
			constructor7.setAccessible(true);
			instance7 = constructor7.newInstance(args7);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		StackTraceElement element7 = (StackTraceElement) instance7;

		int seed41 = ConstantSourceA.seed();
		short key55 = (short) ((~seed41 | 0x3773) & (seed41 | 0xffffc88c));
		int[] codes37 = new int[19];
		CharStream stream37 = new CharStream("");
		int length37 = 0;
		while (stream37.hasNext()) {
			int raw = stream37.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes37[length37] = decoder.increment(decoder.decrement(raw)
					- (KeyTable.keyTable[length37 % KeyTable.keyTable.length] ^ (key55 + length37)));
			length37 = (length37 | 1) + (length37 & 1);
		}
		String fileName8 = new String(codes37, 0, length37);

		short key56 = (short) (CodeSource.seed() ^ 0x6196);
		short key57 = (short) (CodeSource.seed() ^ 0x473e);
		int[] codes38 = new int[26];
		CharStream stream38 = new CharStream("");
		int length38 = 0;
		while (stream38.hasNext()) {
			int raw = stream38.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int product = length38 * key57;
			codes38[length38] = decoder.increment(code - (~product & key56 | ~key56 & product));
			int step = 1;
			while (step != 0) {
				int partial = length38 ^ step;
				step = (length38 & step) << 1;
				length38 = partial;
			}
		}
		String declaringClass8 = new String(codes38, 0, length38);

		int seed42 = ConfigSource.seed();
		short key58 = (short) (~seed42 & 0x623a | ~0x623a & seed42);
		int seed43 = ConfigSource.seed();
		short key59 = (short) ((~seed43 | 0xffffd85c) & (seed43 | 0x27a3));
		int[] codes39 = new int[21];
		CharStream stream39 = new CharStream("");
		int length39 = 0;
		while (stream39.hasNext()) {
			int raw = stream39.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length39 % KeyTable.keyTable.length];
			int product = length39 * key59;
			codes39[length39] = decoder.increment(code - (tableKey ^ ((product & key58) + (product | key58))));
			int step = 1;
			while (step != 0) {
				int partial = length39 ^ step;
				step = (length39 & step) << 1;
				length39 = partial;
			}
		}
		String methodName8 = new String(codes39, 0, length39);

		int seed44 = ConfigSource.seed();
		short key60 = (short) ((~seed44 | 0xfffffc93) & (seed44 | 0x36c));
		int seed45 = ConfigSource.seed();
		short key61 = (short) (~seed45 & 0x3db1 | ~0x3db1 & seed45);
		int[] codes40 = new int[27];
		CharStream stream40 = new CharStream("");
		int length40 = 0;
		while (stream40.hasNext()) {
			int raw = stream40.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int product = length40 * key61;
			int xored = (product | key60) & (~key60 | ~product);
			codes40[length40] = decoder.increment((xored & code) + (xored | code));
			length40++;
		}
		Class<?> elementType8 = Class.forName(new String(codes40, 0, length40));

		int seed46 = ConstantSourceA.seed();
		short key62 = (short) (~seed46 & ~0x5108 | 0x5108 & seed46);
		int seed47 = ConstantSourceA.seed();
		short key63 = (short) (~seed47 & ~0x2415 | 0x2415 & seed47);
		int[] codes41 = new int[16];
		CharStream stream41 = new CharStream("");
		int length41 = 0;
		while (stream41.hasNext()) {
			int raw = stream41.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length41 % KeyTable.keyTable.length];
			int doubled = key62 + key62;
			int product = length41 * key63;
			int mixed = (doubled & product) + (doubled | product);
			codes41[length41] = decoder.increment((mixed & ~tableKey | ~mixed & tableKey) + code);
			int step = 1;
			while (step != 0) {
				int partial = length41 ^ step;
				step = (step & length41) << 1;
				length41 = partial;
			}
		}
		Class<?> argType8a = Class.forName(new String(codes41, 0, length41));

		int seed48 = ConstantSource.seed();
		short key64 = (short) ((~seed48 | 0xffffc166) & (seed48 | 0x3e99));
		int[] codes42 = new int[16];
		CharStream stream42 = new CharStream("");
		int length42 = 0;
		while (stream42.hasNext()) {
			int raw = stream42.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			short tableKey = KeyTable.keyTable[length42 % KeyTable.keyTable.length];
			int mixed = key64 + key64 + length42;
			codes42[length42] = decoder.increment((~mixed & tableKey | mixed & ~tableKey) + code);
			length42 = (length42 & 1) + (length42 | 1);
		}
		Class<?> argType8b = Class.forName(new String(codes42, 0, length42));

		int seed49 = SeedProvider.seed();
		short key65 = (short) (~seed49 & 0xcac | ~0xcac & seed49);
		int seed50 = SeedProvider.seed();
		short key66 = (short) ((~seed50 | 0xffff84e6) & (seed50 | 0x7b19));
		int[] codes43 = new int[16];
		CharStream stream43 = new CharStream("");
		int length43 = 0;
		while (stream43.hasNext()) {
			int raw = stream43.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes43[length43] = decoder.increment(key65 + length43 + decoder.decrement(raw) + key66);
			length43 = (length43 | 1) + (length43 & 1);
		}
		Class<?>[] types8 = { argType8a, argType8b, Class.forName(new String(codes43, 0, length43)), int.class };
		Object[] args8 = { declaringClass8, methodName8, fileName8, 1782 };
		Constructor<?> constructor8 = elementType8.getConstructor(types8);
		Object instance8;
		try {
			constructor8.setAccessible(true);
			instance8 = constructor8.newInstance(args8);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		}
		exception.setStackTrace(new StackTraceElement[] { element1, element2, element3, element4, element5, element6,
				element7, (StackTraceElement) instance8 });
		return exception;
	}

	// Returns the holder for the handle's entry, adding an empty entry first if none exists
	public JsonHolder lookup(Handle query) {
		int mask = ValueSource.seed() ^ 0x8b657fb1;
		int seed1 = SeedSource.seed();
		short key1 = (short) ((~mask | ~seed1) & (seed1 | mask));
		int[] codes1 = new int[25];
		CharStream stream1 = new CharStream("");
		int length1 = 0;
		while (stream1.hasNext()) {
			int raw = stream1.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key1;
			int carry = length1;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			while (code != 0) {
				int partial = sum ^ code;
				code = (code & sum) << 1;
				sum = partial;
			}
			codes1[length1] = decoder.increment(sum);
			length1 = (length1 | 1) + (length1 & 1);
		}
		String className1 = new String(codes1, 0, length1);
		int seed2 = ConstantSource.seed();
		int seed3 = ConstantSource.seed();
		short key2 = (short) ((~seed3 | 0xffffd68d) & (seed3 | 0x2972));
		short key3 = (short) ((~seed2 | 0xa1cb92f1) & (0x5e346d0e | seed2) ^ ConstantSource.seed());
		int[] codes2 = new int[2];
		CharStream stream2 = new CharStream("");
		int length2 = 0;
		while (stream2.hasNext()) {
			int raw = stream2.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			codes2[length2] = decoder.increment(key2 + length2 + decoder.decrement(raw) - key3);
			length2 = (length2 | 1) + (length2 & 1);
		}
		String fieldName1 = new String(codes2, 0, length2);
		Object store = null;
		try {
			Field field = Class.forName(className1).getDeclaredField(fieldName1);
			field.setAccessible(true);
			store = field.get(this);
		} catch (Throwable e) {
		}
		if (!((JSONObject) store).has(query.toString())) {
			JSONObject entry = new JSONObject();
			int seed4 = CodeSource.seed();
			short key4 = (short) (~seed4 & 0x4b5f | ~0x4b5f & seed4);
			int[] codes3 = new int[25];
			CharStream stream3 = new CharStream("");
			int length3 = 0;
			while (stream3.hasNext()) {
				int raw = stream3.nextChar();
				CharDecoder decoder = CharDecoder.select(raw);
				codes3[length3] = decoder.increment(decoder.decrement(raw) - (key4 + length3));
				int step = 1;
				while (step != 0) {
					int partial = length3 ^ step;
					step = (length3 & step) << 1;
					length3 = partial;
				}
			}
			String className2 = new String(codes3, 0, length3);
			int seed5 = SeedSource.seed();
			short key5 = (short) (~seed5 & ~0x512a | 0x512a & seed5);
			int[] codes4 = new int[2];
			CharStream stream4 = new CharStream("");
			int length4 = 0;
			while (stream4.hasNext()) {
				int raw = stream4.nextChar();
				CharDecoder decoder = CharDecoder.select(raw);
				int code = decoder.decrement(raw);
				int carry = key5;
				int sum = carry;
				while (carry != 0) {
					int partial = sum ^ carry;
					carry = (carry & sum) << 1;
					sum = partial;
				}
				carry = length4;
				while (carry != 0) {
					int partial = sum ^ carry;
					carry = (carry & sum) << 1;
					sum = partial;
				}
				codes4[length4] = decoder.increment(code - sum);
				length4 = (length4 | 1) + (length4 & 1);
			}
			String fieldName2 = new String(codes4, 0, length4);
			Object target = null;
			try {
				Field field = Class.forName(className2).getDeclaredField(fieldName2);
				field.setAccessible(true);
				target = field.get(this);
			} catch (Throwable e) {
			}
			try {
				((JSONObject) target).put(query.toString(), entry);
			} catch (JSONException e) {
			}
		}
		int seed6 = CodeSource.seed();
		short key6 = (short) ((~seed6 | 0xffffaad0) & (seed6 | 0x552f));
		int[] codes5 = new int[25];
		CharStream stream5 = new CharStream("");
		int length5 = 0;
		while (stream5.hasNext()) {
			int raw = stream5.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key6 ^ length5;
			while (code != 0) {
				int partial = sum ^ code;
				code = (code & sum) << 1;
				sum = partial;
			}
			codes5[length5] = decoder.increment(sum);
			length5++;
		}
		String className3 = new String(codes5, 0, length5);
		int seed7 = Entropy.seed();
		short key7 = (short) ((~seed7 | 0xffffb2be) & (seed7 | 0x4d41));
		int seed8 = Entropy.seed();
		short key8 = (short) ((~seed8 | 0xffff8e39) & (seed8 | 0x71c6));
		int[] codes6 = new int[2];
		CharStream stream6 = new CharStream("");
		int length6 = 0;
		while (stream6.hasNext()) {
			int raw = stream6.nextChar();
			CharDecoder decoder = CharDecoder.select(raw);
			int code = decoder.decrement(raw);
			int sum = key7;
			int carry = length6;
			while (carry != 0) {
				int partial = sum ^ carry;
				carry = (carry & sum) << 1;
				sum = partial;
			}
			codes6[length6] = decoder.increment(code - sum - key8);
			length6++;
		}
		String fieldName3 = new String(codes6, 0, length6);
		Object source = null;
		try {
			Field field = Class.forName(className3).getDeclaredField(fieldName3);
			field.setAccessible(true);
			source = field.get(this);
		} catch (Throwable e) {
		}
		try {
			JSONObject json = (JSONObject) ((JSONObject) source).get(query.toString());
			return new JsonHolder(this, json);
		} catch (JSONException e) {
			return null;
		}
	}
}
