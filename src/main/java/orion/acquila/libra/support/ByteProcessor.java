/*
 * Declares a byte-array transform: a checksum over contents, plus whole-buffer and ranged
 * processing that may throw reflection exceptions.
 */
package orion.acquila.libra.support;

public interface ByteProcessor {
    int checksum(byte[] contents);

    byte[] process(byte[] buffer) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;

    byte[] processRange(byte[] source, int offset, int count) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;
}
