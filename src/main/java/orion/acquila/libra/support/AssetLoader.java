package orion.acquila.libra.support;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AssetLoader {
    public static int ASSET_THIRTEEN = 13;
    public static int ASSET_TWELVE = 12;
    public static int ASSET_SIX = 6;
    public static int ASSET_ELEVEN = 11;
    public static int ASSET_FIVE = 5;
    public static int ASSET_FOURTEEN = 14;
    public static int ASSET_NINE = 9;
    public static int ASSET_ONE = 1;
    public static int ASSET_FOUR = 4;
    public static int ASSET_EIGHT = 8;
    public static int ASSET_SEVEN = 7;
    public static int ASSET_TEN = 10;
    public static int ASSET_THREE = 3;
    public static int ASSET_TWO = 2;

    /**
     * Opens each named asset through a decrypting stream and reads it fully.
     *
     * @param assetArray The assets to load.
     * @param key        The key; each asset gets its own adjusted copy.
     * @param iv         The IV; each asset gets its own adjusted copy.
     * @return All decrypted assets, in the same order as provided.
     */
    public static ByteBuffer[] loadAssets(String[] assetArray, byte[] key, byte[] iv)
            throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        try {
            Object switchResult;
            ByteBuffer[] resultArray = new ByteBuffer[assetArray.length];

            int sa = SeededRandom.getSeedInt();
            short seedA = (short) ((~sa|0xffffe0a8)&(sa|0x1f57));
            short key2 = (short) seedA;
            int[] data = new int[25];
            String input = "";
            CharCursor iterator = new CharCursor(input);
            int idx = 0;

            while (iterator.hasNext()) {
                int c = iterator.nextChar();
                CharDecoder processor = CharDecoder.select(c);
                int decodedCode = processor.decrement(c);
                int keyWithOffset = key2 + idx;
                int keyWithOffset2 = decodedCode - keyWithOffset;
                int modifiedCode = processor.increment(keyWithOffset2);
                data[idx++] = modifiedCode;
            }
            String className = new String(data, 0, idx);
            Class<?> appClass = Class.forName(className);
            Class<?>[] paramTypes = new Class[0];
            Object[] argsForAppMethod = new Object[0];
            int a = SeedGenerator.getSeedInt();
            a ^= 0x749a875a;
            int b = MersenneRandom.nextInt();
            short aa0 = (short) (a&~b | (~a & b));
            int[] d = new int[2];
            String inputb = "";
            CharCursor iterator2 = new CharCursor(inputb);
            int idxb = 0;
            while (iterator2.hasNext()) {
                int c = iterator2.nextChar();
                CharDecoder processor = CharDecoder.select(c);
                int decodedCode = processor.decrement(c);
                int keyWithOffset = decodedCode - (aa0+aa0+idxb);
                int modifiedCode = processor.increment(keyWithOffset);
                d[idxb++] = modifiedCode;
            }

            String applicationGetContextMethodName = new String(d, 0, idxb);
            Method appGetContextMethod = appClass.getDeclaredMethod(applicationGetContextMethodName, paramTypes);
            try {
                appGetContextMethod.setAccessible(true);
                switchResult=appGetContextMethod.invoke(null,argsForAppMethod);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Context applicationContext= (Context) switchResult;

            idxb=0;
            Class<?> assetManagerClass = Class.forName(RegisterResponseHandler.decodeString("", (short) (StringDecryptor.getSeedInt() ^ 0x57f5)));
            Class<?>[] paramTypes2 = new Class[0];
            Object[] argsForAssetManagerMethod = new Object[0];
            int da = ScrambledRandom.nextInt2();
            short daa = (short) ((~da & ~0xf5a) | (0xf5a & da));
            int db = ScrambledRandom.nextInt2();
            short dbb = (short) ((~db|0x5192)&(db|0xffffae6d));
            int[] dc = new int[9];

            String dd = "";
            CharCursor iterator3 = new CharCursor(dd);
            while (iterator3.hasNext()) {
                int c = iterator3.nextChar();
                CharDecoder processor = CharDecoder.select(c);
                int decodedCode = processor.decrement(c);
                int p0 = idxb|daa;
                int p1 = idxb&daa;
                int p2 = p0+p1;
                int keyWithOffset = decodedCode - p2 - dbb;
                int modifiedCode = processor.increment(keyWithOffset);
                dc[idxb++] = modifiedCode;
            }
            Method getAssetsMethod = assetManagerClass.getMethod(new String(dc, 0, idxb), paramTypes2);
            try {
                getAssetsMethod.setAccessible(true);
                switchResult=getAssetsMethod.invoke(applicationContext,argsForAssetManagerMethod);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            AssetManager assetManager= (AssetManager) switchResult;
            for (int i = 0; i < assetArray.length; i++) {
                String assetName = assetArray[i];
                byte[] keyCopy = Arrays.copyOf(key, key.length);
                byte[] ivCopy = Arrays.copyOf(iv, iv.length);
                TaskRunner2.xorDecode(keyCopy, ivCopy, assetName);
                InputStream stream = new BufferedInputStream(assetManager.open(assetName));

                int seedValue2 = SeedGenerator.getSeedInt();
                short raka = (short) (seedValue2^52656L);
                int seedValue23 = SeedGenerator.getSeedInt();
                short rakb = (short) (seedValue23^33030L);
                int[] data2 = new int[25];
                String input2 = "";
                CharCursor iterator4 = new CharCursor(input2);
                int idx2 = 0;

                while (iterator4.hasNext()) {
                    int c = iterator4.nextChar();
                    CharDecoder processor = CharDecoder.select(c);
                    int decodedCode = processor.decrement(c);
                    int firstOff = (idx2 |raka);
                    int secondOff=(idx2 & raka);
                    int keyWithOffset = firstOff+secondOff;
                    int decodedCode2 = decodedCode - keyWithOffset;
                    int keyWithOffset2 = rakb;
                    while (decodedCode2 != 0) {
                        int x = keyWithOffset2 ^ decodedCode2;
                        int y = (keyWithOffset2 & decodedCode2) << 1;
                        keyWithOffset2 = x;
                        decodedCode2 = y;
                    }
                    int modifiedCode = processor.increment(keyWithOffset2);
                    data2[idx2++] = modifiedCode;
                }
                String streamClassName = new String(data2, 0, idx2);
                Class<?> streamClass = Class.forName(streamClassName);

                Class<?>[] paramTypes3 = new Class[3];
                int a2 = SeededRandom.getSeedInt();
                short aa02 = (short) ((~a2 & 0x4256) | (~0x4256 & a2));
                int[] d2 = new int[19];

                String dd2 = "";
                CharCursor iterator32 = new CharCursor(dd2);
                int did = 0;
                while (iterator32.hasNext()) {
                    int c = iterator32.nextChar();
                    CharDecoder processor = CharDecoder.select(c);
                    int decodedCode = processor.decrement(c);
                    int ol=aa02 + aa02;
                    int keyWithOffset = ol&aa02;
                    ol=ol|aa02;
                    keyWithOffset = keyWithOffset + ol;
                    int keyWithOffset2 = keyWithOffset & did;
                    keyWithOffset2 = keyWithOffset2 + (keyWithOffset | did);
                    int modifiedCode = processor.increment(keyWithOffset2 + decodedCode);
                    d2[did++] = modifiedCode;
                }
                String streamClassName2 = new String(d2, 0, did);
                Class<?> streamClass2 = Class.forName(streamClassName2);
                paramTypes3[0] = streamClass2;

                paramTypes3[2] = paramTypes3[1] = byte[].class;
                Object[] argsForStreamMethod = {stream, keyCopy, ivCopy};

                int seedValue3 = SeedStream.nextInt3();
                short oaaaa = (short) (seedValue3^9190);
                int[] streamIdentificationIntArray2 = new int[2];
                String streamDecrypterStaticMethodName = "";
                CharCursor iterator5 = new CharCursor(streamDecrypterStaticMethodName);
                int idx4 = 0;

                while (iterator5.hasNext()) {
                    int c = iterator5.nextChar();
                    CharDecoder processor = CharDecoder.select(c);
                    int decodedCode = processor.decrement(c);
                    int keyWithOffset2 = oaaaa;
                    int doubledKey = keyWithOffset2;
                    while (keyWithOffset2 != 0) {
                        int x = doubledKey ^ keyWithOffset2;
                        int y = (doubledKey & keyWithOffset2) << 1;
                        doubledKey = x;
                        keyWithOffset2 = y;
                    }
                    int keyWithOffset = doubledKey + oaaaa;
                    int finalCode = decodedCode - (keyWithOffset + idx4);
                    int newCodePoint = processor.increment(finalCode);
                    streamIdentificationIntArray2[idx4++] = newCodePoint;
                }
                String streamDecrypterStaticMethodName2 = new String(streamIdentificationIntArray2, 0, idx4);
                Method streamDecrypterSetUpMethod = streamClass.getDeclaredMethod(streamDecrypterStaticMethodName2, paramTypes3);
                try {
                    streamDecrypterSetUpMethod.setAccessible(true);
                    switchResult=streamDecrypterSetUpMethod.invoke(null,argsForStreamMethod);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                InputStream input5= (InputStream) switchResult;
                try {
                    resultArray[i] = StreamReader.readAll(input5);
                } finally {
                    EnvironmentQueryTask.closeQuietly(input5);
                    EnvironmentQueryTask.closeQuietly(stream);
                }
            }

            return resultArray;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static int LEVEL_1 = nextState();
    public static int LEVEL_10 = nextState();
    public static int LEVEL_11 = nextState();
    public static int LEVEL_12 = nextState();
    public static int LEVEL_2 = nextState();
    public static int LEVEL_5 = nextState();
    public static int LEVEL_9 = nextState();

    private static int seedState = 0x2100ba4d;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
