package orion.acquila.libra.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class BlockReader implements Enumeration, AutoCloseable {
    private final String marker;
    private final BufferedReader reader;
    private String pendingLine = null;
    private boolean hasMore = true;

    public BlockReader(String str) throws IOException {
        int seed = PcgRandom.nextInt();
        int mixed = ~seed & 0xEAEA0EB1 | 0x1515F14E & seed;
        int seed2 = PcgRandom.nextInt();
        short key = (short) ((~mixed | ~seed2) & (seed2 | mixed));
        int[] codes = new int[16];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int shifted = key + index;
            codes[index] = codec.increment(value - ((~tableKey | ~shifted) & (tableKey | shifted)));
            index++;
        }
        String filePath = new String(codes, 0, index);

        File f = new File(filePath);
        if (!f.exists() || !f.canRead()) {
            throw new IOException();
        }

        this.marker = str;
        FileReader fileReader = new FileReader(f);
        this.reader = new BufferedReader(fileReader);
    }

    public BlockReader(String content, String str) {
        this.marker = str;
        this.reader = new BufferedReader(new StringReader(content));
    }

    // Every character must fall into one of three allowed ranges
    private boolean isAlphanumericRange(String s, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            int firstSeed = SeedStream.nextInt3();
            if (c >= (~firstSeed & 0x3016103 | 0xFCFE9EFC & firstSeed)) {
                int upper = MersenneRandom.nextInt();
                if (c <= (~upper & 0x672831D9 | 0x98D7CE26 & upper)) {
                    continue;
                }
            }
            if (c >= 'a') {
                int upper = PcgRandom.nextInt();
                if (c <= ((~upper | 0x15158CAE) & (0xEAEA7351 | upper))) {
                    continue;
                }
            }
            int lowerSeed = SeedGenerator.getSeedInt();
            if (c >= ((~lowerSeed | 0x8B652472) & (0x749ADB8D | lowerSeed))) {
                int upper = MersenneRandom.nextInt();
                if (c <= ((~upper | 0x98D7CE59) & (0x672831A6 | upper))) {
                    continue;
                }
            }
            return false;
        }
        return true;
    }

    private boolean hasValidKeyPrefix(String line) {
        int seed = StringDecryptor.getSeedInt();
        int equalsIndex = line.indexOf(~seed & 0x5E344522 | 0xA1CBBADD & seed);
        return equalsIndex > 0 && equalsIndex < 25 && equalsIndex < line.length() - 1 && isAlphanumericRange(line, 0, equalsIndex);
    }

    private String readNextLine() throws IOException {
        String pending = pendingLine;
        if (pending != null) {
            pendingLine = null;
            return pending;
        }
        return reader.readLine();
    }

    private boolean isHeaderLine(String line) {
        if (line.length() < 4) {
            return false;
        }
        char c = line.charAt(0);
        int lowerSeed = SeedGenerator.getSeedInt();
        if (c < ((~lowerSeed | 0x8B652472) & (0x749ADB8D | lowerSeed)) || c > 'Z') {
            return false;
        }

        int keySeed = SeedStream.nextInt3();
        int key = (~keySeed | 0x3017878) & (0xFCFE8787 | keySeed);
        int salt = KeySeed.nextInt() ^ 0x55DF6F15;
        int mask1 = MaskSeed.nextInt();
        int mask2 = MaskSeed.nextInt();
        return line.contains(StartTransactionTask.decode("", (short) (key & ~mask1 | ~key & mask1),
                (short) ((~salt | ~mask2) & (mask2 | salt))));
    }

    private void advance() throws IOException {
        String line;
        while ((line = readNextLine()) != null) {
            if (hasValidKeyPrefix(line)) {
                pendingLine = line;
                return;
            }
        }
        hasMore = false;
    }

    // Collects the entry containing the marker together with its following lines
    private String readBlock() throws IOException {
        String rawLine;
        StringBuilder blockBuilder = new StringBuilder();

        while (true) {
            rawLine = readNextLine();
            if (rawLine == null) {
                hasMore = false;
                return null;
            }
            if (!hasValidKeyPrefix(rawLine)) continue;
            if (rawLine.contains(marker)) {
                break;
            }
            advance();
        }

        blockBuilder.append(rawLine);

        int seed = MaskSeed.nextInt();
        String decryptedValue = ReflectiveTaskRunner3.decode("", (short) (~seed & ~0x21E9 | 0x21E9 & seed),
                (short) (MaskSeed.nextInt() ^ 0xFFFFA098));

        while (true) {
            blockBuilder.append(decryptedValue);

            while ((rawLine = readNextLine()) != null) {
                if (!hasValidKeyPrefix(rawLine)) {
                    if (isHeaderLine(rawLine)) break;
                    continue;
                }
                pendingLine = rawLine;
                return blockBuilder.toString();
            }

            if (rawLine == null) {
                hasMore = false;
                return blockBuilder.toString();
            }
            blockBuilder.append(rawLine);
        }
    }

    @Override
    public void close() throws IOException {
        hasMore = false;
        if (reader != null) {
            reader.close();
        }
    }

    @Override
    public boolean hasMoreElements() {
        return hasMore;
    }

    @Override
    public TerminalLimits nextElement() {
        if (!hasMoreElements()) throw new NoSuchElementException();

        String raw = "";
        try {
            raw = readBlock();
            if (raw == null) throw new NoSuchElementException();
        } catch (IOException e) {}

        return new TerminalLimits(raw);
    }
}
