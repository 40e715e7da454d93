package orion.acquila.libra.support;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extracts plugin assets into a directory and checks each extracted file.
 */
public class AssetExtractor {

    public static List extractAssets(final String[] plugins, final File tempDir, final byte[] keyPart1, final byte[] keyPart2) throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            // Clean temp directory first
            clearFiles(tempDir);

            List pluginFiles = new ArrayList<>();

            // Look up the application context reflectively
            int seedA = ScrambledRandom.nextInt2();
            int seedB = ScrambledRandom.nextInt2();
            int mixed = seedB ^ 0xf260fe8e;
            short holderBase = (short) (seedA ^ 0xf260a793 ^ MersenneRandom.nextInt());
            short holderOffset = (short) (mixed ^ MersenneRandom.nextInt());
            int[] holderChars = new int[25];
            EncodedStringReader holderReader = new EncodedStringReader("");
            int holderLength = 0;
            while (holderReader.hasNext()) {
                int codePoint = holderReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                holderChars[holderLength] = codec.fromValue(codec.toValue(codePoint) - (holderBase + holderLength) - holderOffset);
                holderLength++;
            }
            Class<?> holderClass = Class.forName(new String(holderChars, 0, holderLength));
            short getterBase = (short) (MersenneRandom.nextInt() ^ 0x24af);
            short getterOffset = (short) (MersenneRandom.nextInt() ^ 0x2c29);
            int[] getterChars = new int[2];
            EncodedStringReader getterReader = new EncodedStringReader("");
            int getterLength = 0;
            while (getterReader.hasNext()) {
                int codePoint = getterReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                getterChars[getterLength] = codec.fromValue(codec.toValue(codePoint) - (getterBase + getterLength) + getterOffset);
                getterLength++;
            }
            Method contextGetter = holderClass.getDeclaredMethod(new String(getterChars, 0, getterLength), new Class[0]);
            Object contextObject;
            try {
                contextGetter.setAccessible(true);
                contextObject = contextGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Context context = (Context) contextObject;

            // Obtain the AssetManager from the context reflectively
            short targetKey = (short) (ScrambledRandom.nextInt2() ^ ~0x2b7e);
            int[] targetChars = new int[23];
            EncodedStringReader targetReader = new EncodedStringReader("");
            int targetLength = 0;
            while (targetReader.hasNext()) {
                int codePoint = targetReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                targetChars[targetLength] = codec.fromValue(codec.toValue(codePoint) + 3 * targetKey + targetLength);
                targetLength++;
            }
            Class<?> targetClass = Class.forName(new String(targetChars, 0, targetLength));
            short managerKey = (short) (NoiseSource.next() ^ ~0x7ee8);
            int[] managerChars = new int[9];
            EncodedStringReader managerReader = new EncodedStringReader("");
            int managerLength = 0;
            while (managerReader.hasNext()) {
                int codePoint = managerReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                managerChars[managerLength] = codec.fromValue(codec.toValue(codePoint) - (3 * managerKey + managerLength));
                managerLength++;
            }
            Method assetManagerGetter = targetClass.getMethod(new String(managerChars, 0, managerLength), new Class[0]);
            Object managerObject;
            try {
                assetManagerGetter.setAccessible(true);
                managerObject = assetManagerGetter.invoke(context, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            AssetManager assetManager = (AssetManager) managerObject;
            for (String plugin : plugins) {
                // Per-asset copies of the key material
                byte[] nonce1 = Arrays.copyOf(keyPart1, keyPart1.length);
                byte[] nonce2 = Arrays.copyOf(keyPart2, keyPart2.length);
                XorIntrinsics.xorDecode(nonce1, nonce2, plugin);
                // Define plugin file
                short suffixKey = (short) (SeedSource.randomInt() ^ 0x50ba);
                int[] suffixChars = new int[4];
                EncodedStringReader suffixReader = new EncodedStringReader("");
                int suffixLength = 0;
                while (suffixReader.hasNext()) {
                    int codePoint = suffixReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    suffixChars[suffixLength] = codec.fromValue(2 * suffixKey + suffixLength + codec.toValue(codePoint));
                    suffixLength++;
                }
                File pluginFile = new File(tempDir, plugin + new String(suffixChars, 0, suffixLength));
                pluginFiles.add(pluginFile);
                //Open data stream
                BufferedInputStream dataStream = new BufferedInputStream(assetManager.open(plugin));
                // Wrap the data stream through a reflectively resolved static method
                short streamClassKey = (short) (PcgRandom.nextInt() ^ 0x700);
                int[] streamClassChars = new int[25];
                EncodedStringReader streamClassReader = new EncodedStringReader("");
                int streamClassLength = 0;
                while (streamClassReader.hasNext()) {
                    int codePoint = streamClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    streamClassChars[streamClassLength] = codec.fromValue(codec.toValue(codePoint) - (streamClassLength ^ streamClassKey));
                    streamClassLength++;
                }
                Class<?> streamClass = Class.forName(new String(streamClassChars, 0, streamClassLength));
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = Class.forName(SingleKeyDecoder.decode("", (short) (SeedSource.randomInt() ^ 0x6ed1)));
                parameterTypes[2] = parameterTypes[1] = byte[].class;
                Object[] arguments = {dataStream, nonce1, nonce2};
                Method streamFactory = streamClass.getDeclaredMethod(BerTlvLengthCalculator.decodeString("", (short) (ScrambledRandom.nextInt2() ^ ~0x2724), (short) (ScrambledRandom.nextInt2() ^ 0xffff8d60)), parameterTypes);
                Object streamObject;
                try {
                    streamFactory.setAccessible(true);
                    streamObject = streamFactory.invoke(null, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                InputStream strm = (InputStream) streamObject;
                // Extract plugin, up to three attempts
                boolean loaded = false;
                for (int attempt = 0; attempt < 3; attempt++) {

                    StreamUtils.writeStreamToZip(strm, pluginFile);
                    // Check the extracted file
                    loaded = PluginLoader.loadPlugin(pluginFile);
                    if (!loaded) {
                        pluginFile.delete();
                    } else {
                        break;
                    }
                }
                if (!loaded) {
                    StringBuilder message = new StringBuilder();
                    short prefixBase = (short) (ScrambledRandom.nextInt2() ^ ~0x3b94);
                    short prefixStep = (short) (ScrambledRandom.nextInt2() ^ ~0x68d2);
                    int[] prefixChars = new int[26];
                    EncodedStringReader prefixReader = new EncodedStringReader("");
                    int prefixLength = 0;
                    while (prefixReader.hasNext()) {
                        int codePoint = prefixReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        short tableKey = KeyTable.KEYS[prefixLength % KeyTable.KEYS.length];
                        prefixChars[prefixLength] = codec.fromValue(codec.toValue(codePoint) - (tableKey ^ (prefixLength * prefixStep + prefixBase)));
                        prefixLength++;
                    }
                    message.append(new String(prefixChars, 0, prefixLength)).append(pluginFile.getAbsolutePath());
                    short separatorBase = (short) (SaltSource.next() ^ 0x5c31);
                    short separatorStep = (short) (SaltSource.next() ^ 0x372b);
                    int[] separatorChars = new int[9];
                    EncodedStringReader separatorReader = new EncodedStringReader("");
                    int separatorLength = 0;
                    while (separatorReader.hasNext()) {
                        int codePoint = separatorReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        separatorChars[separatorLength] = codec.fromValue(((separatorLength * separatorStep) ^ separatorBase) + codec.toValue(codePoint));
                        separatorLength++;
                    }
                    message.append(new String(separatorChars, 0, separatorLength)).append(plugin);
                    short trailerBase = (short) (SeedSource.randomInt() ^ 0xd37);
                    short trailerStep = (short) (SeedSource.randomInt() ^ 0x733c);
                    int[] trailerChars = new int[1];
                    EncodedStringReader trailerReader = new EncodedStringReader("");
                    int trailerLength = 0;
                    while (trailerReader.hasNext()) {
                        int codePoint = trailerReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        short tableKey = KeyTable.KEYS[trailerLength % KeyTable.KEYS.length];
                        trailerChars[trailerLength] = codec.fromValue((tableKey ^ (2 * trailerBase + trailerLength * trailerStep)) + codec.toValue(codePoint));
                        trailerLength++;
                    }
                    message.append(new String(trailerChars, 0, trailerLength));
                    throw new IOException(message.toString());
                }
                // Make readonly
                pluginFile.setWritable(false);
            }
            return pluginFiles;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Ensures the directory and its parent exist and deletes the files in it.
     */
    public static void clearFiles(File dir) throws IOException {
        CacheQueryTask.ensureDirectory(dir.getParentFile());
        CacheQueryTask.ensureDirectory(dir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
