/*
 * Enumerates file paths from a list built once, at construction. The path constructors walk the
 * file system into filePaths, and nextElement and hasMoreElements then step through a single
 * iterator over that list, so the enumeration can be consumed only once.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class FileEnumerator implements Enumeration<String> {
    public List<String> filePaths = new ArrayList<>();
    public Iterator<String> filePathsIterator;

    public FileEnumerator(String filePath) {
        File root = new File(filePath);
        // A path that does not exist leaves the list empty, so hasMoreElements is false straight
        // away.
        if (root.exists()) collectFiles(root, false);
        filePathsIterator = filePaths.iterator();
    }

    public FileEnumerator(String filePath, boolean flag) {
        File root = new File(filePath);
        if (root.exists()) collectFiles(root, flag);
        filePathsIterator = filePaths.iterator();
    }

    /**
     * Uses the caller's list itself rather than a copy, so changes the caller makes to it affect
     * this enumeration.
     */
    public FileEnumerator(List<String> listObj) {
        filePaths = listObj;
        filePathsIterator = listObj.iterator();
    }

    /**
     * Adds the given path first, then each regular file directly inside it. Subdirectories are
     * skipped entirely unless the flag is true, in which case each one is recursed into and its
     * own path added. For root /a holding file x and directory d with file y, false gives /a and
     * /a/x, while true also gives /a/d and /a/d/y. A plain file as root yields only its own path,
     * because listFiles returns null.
     */
    private void collectFiles(File fileObj, boolean arg) {
        boolean flag = arg;
        filePaths.add(fileObj.getAbsolutePath());
        File[] listOfFiles = fileObj.listFiles();
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isDirectory()) {
                    if (flag) collectFiles(file, true);
                } else filePaths.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Decodes a two-character string, shifting each character by the key XOR its position.
     */
    public static String buildPrefix() {
        int seed = SeededRandom.getSeedInt();
        short key = (short) (~seed & 0x9ca | ~0x9ca & seed);
        int[] chars = new int[2];
        CharCursor cursor = new CharCursor("[\\");
        int index = 0;
        while (cursor.hasNext()) {
            int current = cursor.nextChar();
            IntCodec codec = IntCodec.select(current);
            int value = codec.decrement(current);
            int mixed = ~index & key | ~key & index;
            chars[index] = codec.increment(mixed + value);
            index++;
        }
        String result = new String(chars, 0, index);
        return result;
    }

    @Override
    public String nextElement() {
        // Once the list is exhausted this throws NoSuchElementException, following the Iterator
        // contract.
        return filePathsIterator.next();
    }

    @Override
    public boolean hasMoreElements() {
        return filePathsIterator.hasNext();
    }
}
