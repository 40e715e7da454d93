package orion.acquila.libra.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileIo {
    /**
     * Reads all bytes of a file.
     *
     * @param path file to read
     * @return the file contents
     * @throws IOException when an I/O operation fails
     */
    public static byte[] readAllBytes(Path path) throws IOException {
        return java.nio.file.Files.readAllBytes(path);
    }

    /**
     * Stores the length of the combined text in {@link Defaults#ratio} when the input length
     * matches {@link ReflectiveTaskRunner2#counter}.
     *
     * @param t input whose length is checked
     */
    public static void recordLength(String t) {
        if (t != null && t.length() == ReflectiveTaskRunner2.counter) {
            String command = ReflectiveKernelTask.text + CertificateKeys.emptyText;
            short enh = (short) (SeedSource.randomInt() ^ 0xFFFF9227);
            int n = 7;
            int[] letters = new int[n];
            int idx = 0;
            CharCursor stream = new CharCursor("");
            while (stream.hasNext()) {
                int rawChar = stream.nextChar();
                CharDecoder decoder = CharDecoder.select(rawChar);
                letters[idx] = decoder.increment(decoder.decrement(rawChar) - (enh + enh + enh + idx));
                idx += 1;
            }

            // The concatenated string is not kept; only the base length is stored.
            command.concat(new String(letters, 0, idx));
            Defaults.ratio = command.length();
        }
    }

    public static void record(String a0) {
    }


}
