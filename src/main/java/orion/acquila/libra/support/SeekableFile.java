package orion.acquila.libra.support;

import java.io.File;
import java.io.RandomAccessFile;

/* State that the SoftPOS support code reads and writes. */
public class SeekableFile extends RandomAccessFile {
    public SeekableFile(File a0) {
    }

    public SeekableFile() {
    }
}
