/*
 * Reads a text file line by line and splits each line on a decoded separator. For a line with at
 * least eight fields whose eighth field starts with a decoded prefix, it keeps that field minus
 * its first character. Results go into a HashSet, so duplicates collapse and order is not file
 * order. The Enumeration methods walk an iterator built after loading ends. The no-argument
 * constructor decodes the path itself; writeLittleEndian is an unrelated static helper.
 */
package orion.acquila.libra.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class FileLineEnumeration implements Enumeration {

    public HashSet<String> entries;
    /**
     * Valid only after loadLines returns; a repeat call replaces both the set and the iterator.
     */
    public Iterator<String> entryIterator;

    public FileLineEnumeration() {
        int seedInt = SeedGenerator.getSeedInt();
        short s = (short) (~seedInt & ~0x53cc | 0x53cc & seedInt);
        int[] codePoints = new int[13];
        CharCursor charCursor = new CharCursor("");
        int i = 0;
        while (charCursor.hasNext()) {
            int next = charCursor.nextChar();
            IntCodec codec = IntCodec.select(next);
            // Each code point is shifted down by s plus its index.
            codePoints[i] = codec.increment(codec.decrement(next) - (s + i));
            // adds one to i through a carry loop
            int i1 = 1;
            while (i1 != 0) {
                int i2 = i ^ i1;
                i1 = (i & i1) << 1;
                i = i2;
            }
        }
        loadLines(new String(codePoints, 0, i));
    }

    public FileLineEnumeration(String path) {
        loadLines(path);
    }

    // writes the low `count` bytes of value into bytes, lowest byte first
    public static void writeLittleEndian(int value, byte[] bytes, int offset, int count) {
        // Each pass stores the low byte, shifts value right by 8 and moves to the next offset. For
        // example, value 0x0A0B0C0D with count 3 writes 0x0D, 0x0C, 0x0B, and a count of zero or
        // below writes nothing.
        while (true) {
            int remaining = count - 1;
            if (count > 0) {
                int nextOffset = offset;
                int carry = 1;
                while (carry != 0) {
                    int sum = nextOffset ^ carry;
                    carry = (nextOffset & carry) << 1;
                    nextOffset = sum;
                }
                bytes[offset] = (byte) value;
                // The shift is arithmetic, so past four bytes a negative value writes 0xFF.
                value >>= 8;
                offset = nextOffset;
                count = remaining;
            } else {
                return;
            }
        }
    }

    @Override
    public String nextElement() {
        return entryIterator.next();
    }

    @Override
    public boolean hasMoreElements() {
        return entryIterator.hasNext();
    }

    public void loadLines(String path) {
        entries = new HashSet<>();
        try (Reader reader = new FileReader(new File(path));
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                int seedInt = StringDecryptor.getSeedInt();
                short s = (short) (~seedInt & 0x26ec | ~0x26ec & seedInt);
                int[] codePoints = new int[3];
                CharCursor charCursor = new CharCursor("");
                int i = 0;
                while (charCursor.hasNext()) {
                    int next = charCursor.nextChar();
                    IntCodec codec = IntCodec.select(next);
                    int value = codec.decrement(next);
                    // doubles s through a carry loop
                    int carry = s;
                    int doubled = carry;
                    while (carry != 0) {
                        int sum = doubled ^ carry;
                        carry = (carry & doubled) << 1;
                        doubled = sum;
                    }
                    codePoints[i] = codec.increment(value - (doubled + i));
                    i++;
                }
                String separator = new String(codePoints, 0, i);
                // split treats the separator as a regular expression and drops trailing empty
                // fields, which can lower the count checked next.
                String[] split = line.split(separator);
                // Skipping short lines keeps split[7] in range.
                if (split.length < 8) {
                    continue;
                }
                int nextInt = MersenneRandom.nextInt();
                String prefix = KamPinInputHandler.unscramble("", (short) (~nextInt & 0x5e86 | ~0x5e86 & nextInt));
                if (split[7].startsWith(prefix)) {
                    this.entries.add(split[7].substring(1));
                }
            }
        } catch (Throwable ignored) {
            // read errors are ignored; entries read so far are kept
        }
        // Runs even after an error, so a missing file gives an empty enumeration.
        this.entryIterator = this.entries.iterator();
    }
}
