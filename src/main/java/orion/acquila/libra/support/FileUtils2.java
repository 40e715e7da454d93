/*
 * Static helpers: reading a whole file, and a record test on a string's first character and the
 * lengths of its split pieces.
 */
package orion.acquila.libra.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtils2 {
    public static byte[] readFileBytes(Path path) throws IOException {
        return Files.readAllBytes(path);
    }

    public static boolean isEligibleRecord(String str) {
        if (str.length() == 0 || str.charAt(0) != 11) {
            return false;
        }
        // split treats the uppercased ReflectiveLauncher.lastMessage as a regular expression.
        String[] split = str.split(ReflectiveLauncher.lastMessage.toUpperCase());
        for (String str2 : split) {
            // (f | 2) + (f & 2) equals f + 2, so with Flags.flags 0 a piece needs at least 3
            // characters.
            if (str2.length() > ((Flags.flags | 2) + (Flags.flags & 2))) {
                return true;
            }
        }
        return false;
    }

    public static boolean check(String a0) {
        return false;
    }


}
