package orion.acquila.libra.support;

public class StringDecoder2 {

    public static String decode() {
        int seed = SeedGenerator.getSeedInt();
        final short mask = (short) ((~seed & 0x749ac025 | 0x8b653fda & seed) ^ StringDecryptor.getSeedInt());

        final String encoded = "";

        CharCursor cursor = new CharCursor(encoded);
        int index = 0;

        int[] buffer = new int[25];

        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int decoded = codec.decrement(ch);
            int val = (decoded - (mask + mask + mask + index));
            int replaced = codec.increment(val);

            buffer[index++] = replaced;
        }

        return new String(buffer, 0, index);
    }
}
