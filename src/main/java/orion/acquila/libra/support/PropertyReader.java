/*
 * Loads a class whose name is decoded with SeedSource-derived keys and builds a field name from a
 * character cursor. It then reads that public static field as a String and returns at most its
 * first 32 characters, or null when any step fails.
 */
package orion.acquila.libra.support;

public class PropertyReader {

    public static String readProperty() {
        int seed = SeedSource.randomInt();
        int seed2 = SeedSource.randomInt();
        String resolvedClassName = MethodNameDecoder.decodeString(
                "",
                (short) (seed ^ 0x6307),
                (short) (seed2 ^ 0x282a)
        );
        Class<?> dynamicClass;

        try {
            dynamicClass = Class.forName(resolvedClassName);
        } catch (Exception ignored) {
            // An unloadable class ends the lookup with null instead of an exception.
            return null;
        }

        short resolvedKey = (short) (PcgRandom.nextInt() ^ 0x4756);
        int[] buffer = new int[5];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int input = cursor.nextChar();
            CharDecoder decoder = CharDecoder.select(input);
            int decoded = decoder.decrement(input);
            int offset = resolvedKey + index;
            buffer[index] = decoder.increment(
                    ((decoded | offset) & decoded) + ((decoded | offset) & offset)
            );
            index++;
        }
        String fieldName = new String(buffer, 0, index);

        try {
            String rawValue = (String) dynamicClass.getField(fieldName).get(null);
            // Min keeps short values whole, so a 10-character value comes back unchanged and a
            // 40-character one comes back as its first 32.
            return rawValue.substring(0, Math.min(rawValue.length(), 32));
        } catch (Exception ignored) {
        }

        return null;
    }
}
