/*
 * Moshi maps the KernelFormat JSON key to one private string, which is read and written only
 * through the selector in accessField. A separate static helper copies a stream into a file.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KernelFile {

    @Json(name = "KernelFormat")
    private String kernelFormat;

    public KernelFile() {
    }

    /**
     * Creates the file if it is missing, and the FileOutputStream replaces any existing content.
     * The loop writes only the count returned by each read and stops at -1. On failure it closes
     * the stream, keeps any close error as suppressed, and rethrows the original.
     */
    public static void copyToFile(InputStream inputStream, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileOutputStream outputStream = new FileOutputStream(destFile);
        int seed = ScrambledRandom.nextInt2();
        int bufferLength = (~seed | 0xd9f30a2) & (0xf260cf5d | seed);
        try {
            byte[] buffer = new byte[bufferLength];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Throwable th) {
            try {
                outputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        outputStream.close();
    }

    /**
     * A remainder of 1 returns the field, and 2 stores args[0], which must be a String or the cast
     * fails. Every other remainder returns null and changes nothing.
     */
    private Object accessField(int action, Object... args) {
        int selector = action % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (selector == 1) {
            return this.kernelFormat;
        }
        if (selector == 2) {
            this.kernelFormat = (String) args[0];
            return null;
        }
        return null;
    }

    public String getKernelFormat() {
        return (String) accessField(17235);
    }

    public void setKernelFormat(String kernelFormat) {
        accessField(17236, kernelFormat);
    }

    public Object dispatch(int action, Object... args) {
        return accessField(action, args);
    }


}
