/*
 * Looks up the device's first available NFC antenna through NfcManager. The constructor resolves a
 * class and a no-argument method by reflection from names built at runtime, calls the method on
 * the given Context and keeps the returned Context. getNfcAntennaInfo later uses that stored
 * Context to fetch the NFC service through a one-argument method, also resolved by reflection. It
 * then steps through NfcManager, the default NfcAdapter, NfcAntennaInfo and its antenna list,
 * logging under a runtime-built tag and returning null at the first missing link. Exceptions from
 * either member are rethrown unwrapped through sneakyThrow.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.nfc.AvailableNfcAntenna;
import android.nfc.NfcAdapter;
import android.nfc.NfcAntennaInfo;
import android.nfc.NfcManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NfcAntennaProvider {
    /**
     * This is the Context returned by the reflective call in the constructor. getNfcAntennaInfo
     * invokes the service lookup on it, not on the constructor argument.
     */
    private final Context appContext;

    public NfcAntennaProvider(Context context) {
        try {
            int shiftSeed = MersenneRandom.nextInt();
            // ~s & K | ~K & s equals s ^ K, so shift is the seed XOR 0x2c23 and step is the seed
            // XOR 0x61cc, both cut to 16 bits.
            short shift = (short) (~shiftSeed & 0x2c23 | ~0x2c23 & shiftSeed);
            int stepSeed = MersenneRandom.nextInt();
            short step = (short) (~stepSeed & 0x61cc | ~0x61cc & stepSeed);
            int[] classChars = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;

            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int raw = codec.decrement(ch);
                int scaled = classLength * step;
                // (~a | ~b) & (a | b) is a ^ b, so each class-name character is
                // codec.increment(raw + (index * step ^ shift)). At index 0 the key is just shift.
                int keyed = (~scaled | ~shift) & (scaled | shift);
                classChars[classLength] = codec.increment((keyed & raw) + (raw | keyed));
                classLength++;
            }

            Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
            Class[] parameterTypes = new Class[0];
            Object[] invokeArgs = new Object[0];
            short methodShift = (short) (SeededRandom.getSeedInt() ^ 22475);
            short methodStep = (short) (SeededRandom.getSeedInt() ^ 20275);
            int[] methodChars = new int[21];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;

            while (methodCursor.hasNext()) {
                int carry = 1;
                int ch = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int raw = codec.decrement(ch);
                short tableKey = KeyTable.keyTable[methodLength % KeyTable.keyTable.length];
                int addend = methodShift;
                int doubled = addend;

                // Doubles methodShift: the carry loop adds addend to itself, so a shift of 3 ends
                // as 6.
                while (addend != 0) {
                    int sum = doubled ^ addend;
                    addend = (addend & doubled) << 1;
                    doubled = sum;
                }

                int scaled = methodLength * methodStep;
                // offset is 2 * methodShift + index * methodStep, using (a & b) + (a | b) = a + b.
                // The key is then tableKey ^ offset, which is added to raw.
                int offset = (doubled & scaled) + (scaled | doubled);
                int keyed = ~tableKey & offset | ~offset & tableKey;
                methodChars[methodLength] = codec.increment((keyed & raw) + (raw | keyed));

                while (carry != 0) {
                    int sum = methodLength ^ carry;
                    carry = (methodLength & carry) << 1;
                    methodLength = sum;
                }
            }

            Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);

            Object result;
            try {
                method.setAccessible(true);
                // The no-argument method runs on the caller's Context. A failure inside it is
                // rethrown as its own cause. A result that is not a Context fails the cast below
                // with ClassCastException.
                result = method.invoke(context, invokeArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            this.appContext = (Context) result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public AvailableNfcAntenna getNfcAntennaInfo() {
        try {
            // NfcAdapter.getNfcAntennaInfo exists from API 34, so older platforms get null before
            // any reflection or service lookup.
            if (Build.VERSION.SDK_INT < 34) {
                return null;
            }

            Context context = this.appContext;
            int serviceSeed = SeededRandom.getSeedInt();
            // serviceName becomes the sole argument of the reflective call below.
            String serviceName = ApplicationInfo2.decodeString("", (short) (~serviceSeed & 0x2ffb | ~0x2ffb & serviceSeed));
            short classShift = (short) (SeededRandom.getSeedInt() ^ 28418);
            short classOffset = (short) (SeededRandom.getSeedInt() ^ 9420);
            int[] classChars = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;

            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int raw = codec.decrement(ch);
                int keyed = classShift;
                int index = classLength;

                while (index != 0) {
                    int sum = keyed ^ index;
                    index = (index & keyed) << 1;
                    keyed = sum;
                }

                while (raw != 0) {
                    int sum = keyed ^ raw;
                    raw = (raw & keyed) << 1;
                    keyed = sum;
                }

                // Three carry-loop additions make each class-name character codec.increment(raw +
                // classShift + index + classOffset).
                int addend = classOffset;
                while (addend != 0) {
                    int sum = keyed ^ addend;
                    addend = (addend & keyed) << 1;
                    keyed = sum;
                }

                classChars[classLength] = codec.increment(keyed);
                classLength++;
            }

            Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
            short parameterShift = (short) (StringDecryptor.getSeedInt() ^ 23864);
            int[] parameterChars = new int[16];
            CharCursor parameterCursor = new CharCursor("");
            int parameterLength = 0;

            while (parameterCursor.hasNext()) {
                int ch = parameterCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                // Each parameter-type character is codec.increment(parameterShift + index + raw).
                // The resulting name is loaded with Class.forName to form the one-element
                // signature.
                parameterChars[parameterLength] = codec.increment(parameterShift + parameterLength + codec.decrement(ch));
                parameterLength = (parameterLength | 1) + (parameterLength & 1);
            }

            Class[] parameterTypes = new Class[]{Class.forName(new String(parameterChars, 0, parameterLength))};
            Object[] invokeArgs = new Object[]{serviceName};
            int methodSeed = SeedSource.randomInt();
            int methodKeySeed = SeedSource.randomInt();
            // The method name comes from CacheClearTask.decodeString with two seed-derived keys.
            // The form (~s | K) & (s | ~K) yields the complement of s ^ K.
            Method method = contextClass.getMethod(CacheClearTask.decodeString("", (short) ((~methodSeed | 0x45a5) & (methodSeed | 0xffffba5a)),
                    (short) ((~methodKeySeed | 0x1e73) & (methodKeySeed | 0xffffe18c))), parameterTypes);

            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(context, invokeArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            // A null invocation result passes this cast and is handled by the manager check below.
            NfcManager manager = (NfcManager) result;
            int tagSeed = MersenneRandom.nextInt();
            // 0xffff91f0 is ~0x6e0f, so (~s | ~K) & (s | K) gives tagShift = s ^ 0x6e0f. Each tag
            // character is raw - (tagShift + index).
            short tagShift = (short) ((~tagSeed | 0xffff91f0) & (tagSeed | 0x6e0f));
            int[] tagChars = new int[8];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;

            while (tagCursor.hasNext()) {
                int ch = tagCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                tagChars[tagLength] = codec.increment(codec.decrement(ch) - ((tagShift & tagLength) + (tagShift | tagLength)));
                tagLength++;
            }

            String tag = new String(tagChars, 0, tagLength);
            // A missing NfcManager is logged as a warning under the shared tag and yields null.
            if (manager == null) {
                int messageSeed = SeedGenerator.getSeedInt();
                short messageShift = (short) ((~messageSeed | 0x30a2) & (messageSeed | 0xffffcf5d));
                int[] messageChars = new int[19];
                CharCursor messageCursor = new CharCursor("");
                int messageLength = 0;

                while (messageCursor.hasNext()) {
                    int ch = messageCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int raw = codec.decrement(ch);
                    // Each message character is raw minus (2 * messageShift + index).
                    int offset = messageShift + messageShift;
                    int index = messageLength;

                    while (index != 0) {
                        int sum = offset ^ index;
                        index = (offset & index) << 1;
                        offset = sum;
                    }

                    messageChars[messageLength] = codec.increment(raw - offset);
                    messageLength = (messageLength | 1) + (messageLength & 1);
                }

                Log.w(tag, new String(messageChars, 0, messageLength));
                return null;
            }

            NfcAdapter defaultAdapter = manager.getDefaultAdapter();
            // getDefaultAdapter returns null when the device has no NFC support; that case is
            // logged and yields null.
            if (defaultAdapter == null) {
                int adapterSeed = PcgRandom.nextInt();
                Log.w(tag, SessionController.decode("", (short) (~adapterSeed & 0x3385 | ~0x3385 & adapterSeed)));
                return null;
            }

            NfcAntennaInfo antennaInfo = defaultAdapter.getNfcAntennaInfo();
            if (antennaInfo == null) {
                int infoSeed = SeedGenerator.getSeedInt();
                short infoShift = (short) (~infoSeed & ~0x4c29 | 0x4c29 & infoSeed);
                short infoOffset = (short) (SeedGenerator.getSeedInt() ^ 0xffff9144);
                int[] infoChars = new int[29];
                CharCursor infoCursor = new CharCursor("");
                int infoLength = 0;

                while (infoCursor.hasNext()) {
                    int ch = infoCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // Each character is raw - (infoShift + index) - infoOffset. A null antenna
                    // info is logged as a warning and yields null.
                    infoChars[infoLength] = codec.increment(codec.decrement(ch) - (infoShift + infoLength) - infoOffset);
                    infoLength = (infoLength | 1) + (infoLength & 1);
                }

                Log.w(tag, new String(infoChars, 0, infoLength));
                return null;
            }

            List<AvailableNfcAntenna> antennas = antennaInfo.getAvailableNfcAntennas();
            // Only the first listed antenna is returned. A null list and an empty list are both
            // logged at info level and give null.
            if (antennas != null && !antennas.isEmpty()) {
                return antennas.get(0);
            }

            int emptySeed = SeedSource.randomInt();
            Log.i(tag, MessageDecoder.decode("", (short) (~emptySeed & ~0x72b2 | 0x72b2 & emptySeed), (short) (SeedSource.randomInt() ^ 0xffffc3bc)));
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Object execute(int code, Object... args) {
        throw null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows any Throwable unchanged. T is erased, so the cast does nothing at runtime, and
        // checked exceptions escape members that declare none.
        throw (T) thrown;
    }
}
