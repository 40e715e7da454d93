/*
 * Handles a PIN SDK's callbacks by logging them and reporting to a listener reached through
 * owner.owner.owner. onError and onSuccess pass a fixed code and their arguments to handleEvent,
 * which picks a branch by the code's remainder modulo a PcgRandom-derived value. The error branch
 * logs the code and description, then reports E124 if the code equals
 * PinSdkSettings.pinSdkErrorCode() and E122 otherwise. The success branch hex-encodes one map
 * entry and logs it. It then reports E123 if the entry matches a decoded value, and otherwise
 * delivers a null result with ErrorContext.NONE.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.softpos.pin.sdk.IPinSdkReceiver;

import java.util.Map;

class PinSdkCallback implements IPinSdkReceiver {
    final KeyVersionTask owner;

    PinSdkCallback(final KeyVersionTask outer) {
        owner = outer;
    }

    private Object handleEvent(int code, Object... args) {
        // Branch 1 expects an Integer code and a String description, and branch 2 expects a Map of
        // String to byte[]. Any other remainder does nothing and returns null.
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                int intValue = (Integer) args[0];
                String s = (String) args[1];
                // The log tag is the runtime class's simple name.
                String simpleName = PinSdkCallback.this.getClass().getSimpleName();
                StringBuilder builder = new StringBuilder();
                int seed = SeedSource.randomInt();
                // The message is a decoded prefix, the code, a decoded separator and the
                // description.
                builder.append(Bootstrapper.decodeText("", (short) ((~seed | 0x581f) & (seed | 0xffffa7e0))));
                builder.append(intValue);
                int seed2 = SeededRandom.getSeedInt();
                short it = (short) (~seed2 & 0x4c30 | ~0x4c30 & seed2);
                int[] iArr = new int[3];
                CharCursor iter = new CharCursor("");
                int index = 0;
                while (iter.hasNext()) {
                    int code3 = iter.nextChar();
                    IntCodec codec = IntCodec.select(code3);
                    int decrement = codec.decrement(code3);
                    int offset = it + it + index;
                    iArr[index] = codec.increment((offset & decrement) + (decrement | offset));
                    index++;
                }
                SoftPosLogger.e(simpleName, builder.append(new String(iArr, 0, index)).append(s).toString());
                // The log line is written regardless, but a report is made only when the listener
                // is set.
                if (owner.owner.owner != null) {
                    int intValue2 = PinSdkSettings.pinSdkErrorCode();
                    int seed3 = MersenneRandom.nextInt();
                    short it2 = (short) ((~seed3 | 0xffffd07c) & (seed3 | 0x2f83));
                    int[] iArr2 = new int[3];
                    CharCursor iter2 = new CharCursor("");
                    int index2 = 0;
                    while (iter2.hasNext()) {
                        int code4 = iter2.nextChar();
                        IntCodec codec2 = IntCodec.select(code4);
                        iArr2[index2] = codec2.increment(codec2.decrement(code4) - (~index2 & it2 | ~it2 & index2));
                        index2++;
                    }
                    String decoded2 = new String(iArr2, 0, index2);
                    // Example: if pinSdkErrorCode() returns 5, onError(5, d) reports E124 and
                    // onError(7, d) reports E122. Both messages join the code, the decoded
                    // separator and the description.
                    if (intValue == intValue2) {
                        owner.owner.owner.reportError(InternalErrorCodes.E124, intValue + decoded2 + s);
                    } else {
                        owner.owner.owner.reportError(InternalErrorCodes.E122, intValue + decoded2 + s);
                    }
                }
                return null;
            }
            case 2: {
                Map<String, byte[]> map = (Map<String, byte[]>) args[0];
                int keySeed = MersenneRandom.nextInt();
                short keyMask = (short) ((~keySeed | 0xffffc2dc) & (keySeed | 0x3d23));
                int[] keyChars = new int[6];
                CharCursor keyCursor = new CharCursor("");
                int keyIndex = 0;
                while (keyCursor.hasNext()) {
                    int keyCode = keyCursor.nextChar();
                    IntCodec keyCodec = IntCodec.select(keyCode);
                    int value = keyCodec.decrement(keyCode);
                    short tableValue = KeyTable.keyTable[keyIndex % KeyTable.keyTable.length];
                    int shifted = keyMask + keyIndex;
                    keyChars[keyIndex] = keyCodec.increment(value - ((~tableValue | ~shifted) & (tableValue | shifted)));
                    keyIndex++;
                }
                // Looks up the entry under a decoded key and turns its bytes into hex digits with
                // DataCodec.bytesToHexDigits.
                String decoded3 = DataCodec.bytesToHexDigits(map.get(new String(keyChars, 0, keyIndex)));
                StringBuilder builder3 = new StringBuilder();
                short seed4 = (short) (PcgRandom.nextInt() ^ 0x1cef);
                short seed5 = (short) (PcgRandom.nextInt() ^ 0x15d4);
                int[] iArr3 = new int[22];
                CharCursor iter3 = new CharCursor("");
                int index3 = 0;
                while (iter3.hasNext()) {
                    int code5 = iter3.nextChar();
                    IntCodec codec3 = IntCodec.select(code5);
                    iArr3[index3] = codec3.increment(codec3.decrement(code5) - (index3 * seed5 ^ seed4));
                    index3++;
                }
                // Logs a decoded label followed by the hex string at debug level.
                SoftPosLogger.d(builder3.append(new String(iArr3, 0, index3)).append(decoded3).toString());
                if (owner.owner.owner != null) {
                    short seed6 = (short) (MersenneRandom.nextInt() ^ 0x2ffb);
                    short seed7 = (short) (MersenneRandom.nextInt() ^ 0x516);
                    int[] iArr4 = new int[24];
                    CharCursor iter4 = new CharCursor("");
                    int index4 = 0;
                    while (iter4.hasNext()) {
                        int code6 = iter4.nextChar();
                        IntCodec codec4 = IntCodec.select(code6);
                        int value4 = codec4.decrement(code6);
                        short tableValue4 = KeyTable.keyTable[index4 % KeyTable.keyTable.length];
                        int step = index4 * seed7;
                        iArr4[index4] = codec4.increment(value4 - (tableValue4 ^ (step & seed6) + (step | seed6)));
                        index4++;
                    }
                    // The comparison ignores case, so hex digits of either case match. A match
                    // reports E123 with an empty message, and a mismatch delivers a null result
                    // with ErrorContext.NONE.
                    if (decoded3.equalsIgnoreCase(new String(iArr4, 0, index4))) {
                        owner.owner.owner.reportError(InternalErrorCodes.E123, "");
                    } else {
                        owner.owner.owner.deliverResult(null, ErrorContext.NONE);
                    }
                }
                break;
            }
        }
        return null;
    }

    public Object invoke(int i, Object... objArr) {
        return handleEvent(i, objArr);
    }

    public void onError(int errorCode, String errorDesc) {
        // The error code is boxed to Integer, which branch 1 unboxes.
        handleEvent(112022, errorCode, errorDesc);
    }

    public void onSuccess(Map<String, byte[]> map) {
        handleEvent(68938, map);
    }


}
