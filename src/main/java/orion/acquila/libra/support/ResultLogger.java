package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class ResultLogger implements ResultListener2 {
    final RecordTask owner;

    ResultLogger(final RecordTask owner) {
        this.owner = owner;
    }

    private Object handleCall(int id, Object... args) {
		int selector = id % (PcgRandom.nextInt() ^ 0xEAEA77F8);
		switch (selector) {
		case 299: {
			InternalErrorCodes errorCodes = (InternalErrorCodes) args[0];
			String errorDetail = (String) args[1];
			StringBuilder builder = new StringBuilder().append(errorCodes.getCode());
			short key = (short) (StringDecryptor.getSeedInt() ^ 0x2AF3);
			int seed = StringDecryptor.getSeedInt();
			short multiplier = (short) ((~seed | 0xFFFF9CAE) & (seed | 0x6351));
			int[] codes = new int[3];
			CharCursor cursor = new CharCursor("");
			int index = 0;
			while (cursor.hasNext()) {
				int ch = cursor.nextChar();
				IntCodec codec = IntCodec.select(ch);
				codes[index] = codec.increment(codec.decrement(ch) - (index * multiplier ^ key));
				index++;
			}
			String separator = new String(codes, 0, index);
			String message = builder.append(separator).append(errorCodes.getDesc()).append(separator)
					.append(errorDetail).toString();
			short tagKey = (short) (ShiftSeed.nextInt() ^ 0x585);
			short tagMultiplier = (short) (ShiftSeed.nextInt() ^ 0x2BF5);
			int[] tagCodes = new int[13];
			CharCursor tagCursor = new CharCursor("");
			int tagIndex = 0;
			while (tagCursor.hasNext()) {
				int ch = tagCursor.nextChar();
				IntCodec codec = IntCodec.select(ch);
				int value = codec.decrement(ch);
				short tableKey = KeyTable.keyTable[tagIndex % KeyTable.keyTable.length];
				int mask = tagIndex * tagMultiplier + tagKey;
				tagCodes[tagIndex] = codec.increment(value - (tableKey ^ mask));
				tagIndex++;
			}
			SoftPosLogger.i(new String(tagCodes, 0, tagIndex), message);
			return null;
		}
		case 546: {
			Object result = args[0];
			int seed = SeedStream.nextInt3();
			short key = (short) ((~seed | 0xFFFFB0E6) & (seed | 0x4F19));
			short multiplier = (short) (SeedStream.nextInt3() ^ 0x5C4E);
			int[] codes = new int[45];
			CharCursor cursor = new CharCursor("");
			int index = 0;
			while (cursor.hasNext()) {
				int ch = cursor.nextChar();
				IntCodec codec = IntCodec.select(ch);
				int value = codec.decrement(ch);
				int mask = index * multiplier ^ key;
				codes[index] = codec.increment((mask & value) + (value | mask));
				index++;
			}
			SoftPosLogger.i(new String(codes, 0, index));
			return null;
		}
		case 1002: {
			int errorCode = (int) args[0];
			int subErrorCode = (int) args[1];
			String errorMessage = (String) args[2];
			int seed = MersenneRandom.nextInt();
			String separator = MessageCipher.decode("", (short) ((~seed | 0xFFFFAA86) & (seed | 0x5579)));
			String details = errorCode + separator + subErrorCode + separator + errorMessage;
			short key = (short) (StringDecryptor.getSeedInt() ^ 0x9F4);
			int[] codes = new int[13];
			CharCursor cursor = new CharCursor("");
			int index = 0;
			while (cursor.hasNext()) {
				int ch = cursor.nextChar();
				IntCodec codec = IntCodec.select(ch);
				int value = codec.decrement(ch);
				short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
				int shifted = key + index;
				codes[index] = codec.increment(value - ((~tableKey | ~shifted) & (tableKey | shifted)));
				index++;
			}
			SoftPosLogger.i(new String(codes, 0, index), details);
			return null;
		}
		}
		return null;
	}

    @Override
    public void onInternalError(InternalErrorCodes errorCode, String errorMessage2) {
        handleCall(44615, errorCode, errorMessage2);
    }
    @Override
    public void onResult(Object obj) {
        handleCall(41169, obj);
    }

    public Object dispatchCall(int id, Object... args) {
        return handleCall(id, args);
    }
    @Override
    public void onError(int responseCode, int internalCode, String errorMessage) {
        handleCall(55166, responseCode, internalCode, errorMessage);
    }


}
