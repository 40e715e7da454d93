package orion.acquila.libra.support;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A byte pattern searched for in a file, its bytes at 0x80 and above.
@RunWith(RobolectricTestRunner.class)
public class SecureSocketFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patternWithHighBytesIsFound() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), new byte[]{0x10, (byte) 0x90, (byte) 0xab, 0x20});
        ByteArrayKey[] keys = {new ByteArrayKey(new byte[]{(byte) 0x90, (byte) 0xab})};

        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            assertEquals(Collections.singleton(0), SecureSocketFactory.findPatterns(in, keys, new int[][]{{0, 0}}, 4));
        }
    }
}
