package orion.acquila.libra.support;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/* A file that ElfReader reads at any offset. */
public class SeekableFile extends RandomAccessFile {
    public SeekableFile(File file) throws FileNotFoundException {
        super(file, "r");
    }
}
