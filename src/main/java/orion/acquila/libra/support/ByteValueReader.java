package orion.acquila.libra.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Helper for reading numeric values from byte arrays and files.
 */
public final class ByteValueReader {

    /**
     * Reads and decodes bytes as a long value based on the specified type; returns 0 when decoding fails.
     */
    public static long readLongValue(byte[] data, int offset, AbiType type, boolean littleEndian) {
        long result;
        switch (type) {
            case INT32:
            case UINT32: {
                try {
                    byte[] slice = Arrays.copyOfRange(data, offset, offset + 4);
                    result = PinKeyTask.decodeLength(slice, littleEndian);
                } catch (Exception e) {
                    result = 0;
                }
                break;
            }
            case INT64:
            case UINT64: {
                try {
                    byte[] slice = Arrays.copyOfRange(data, offset, offset + 8);
                    result = DeferredTask2.toLong(slice, littleEndian);
                } catch (Exception e) {
                    result = 0;
                }
                break;
            }
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Reads the entire content of a file and returns it as a byte array.
     */
    public static byte[] readFile(Path path) throws IOException {
        return Files.readAllBytes(path);
    }

    public static int INT32 = nextState();
    public static int INT64 = nextState();
    public static int UINT32 = nextState();
    public static int UINT64 = nextState();

    private static int seedState = 0x683d5383;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
