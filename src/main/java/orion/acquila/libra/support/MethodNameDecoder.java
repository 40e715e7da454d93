/*
 * Turns the three ResultListener2 callbacks (response, error, internal error) into a reported
 * TransactionResult by passing each through a key-driven switch in dispatch. Each working branch
 * stops if the manager is cancelled. Otherwise it scans the authorization task's EMV elements for
 * one whose value matches a label computed per element, parses that element's tag as
 * TransactionResult JSON with Moshi, and fills a missing amount or currency from the explicit app
 * selection listener. The result then goes to that listener's completion callback and to
 * SoftPosManager. The static decode routine rebuilds a string one character at a time, and the
 * remaining static helpers hand back their first argument or null.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class MethodNameDecoder implements ResultListener2 {
    /**
     * Supplies everything dispatch reads: the cancelled flag and app selection listener through
     * owner.manager, and the EMV element list through result.
     */
    final AuthorizationTask authorizationTask;

    MethodNameDecoder(final AuthorizationTask authorizationTask) {
        this.authorizationTask = authorizationTask;
    }

    // Decodes an obfuscated string using the given offset and shift
    public static String decode(String source, short offset, short shift) {
        // The buffer is sized to the source length, and only the first index entries become the
        // returned string.
        int[] data = new int[source.length()];
        CharCursor cursor = new CharCursor(source);
        int index = 0;
        while (cursor.hasNext()) {
            int original = cursor.nextChar();
            CharDecoder decoder = CharDecoder.select(original);
            int adjusted = decoder.decrement(original);
            // (a & b) + (a | b) equals a + b, so alignment starts at offset + index.
            int alignment = (offset & index) + (offset | index);
            // Adds adjusted into alignment without the + operator: XOR keeps the sum bits and AND
            // shifted left carries. For example, alignment 3 and adjusted 5 go to 6/2, then 4/4,
            // then 0/8, then 8/0, ending at 8.
            while (adjusted != 0) {
                int combination = alignment ^ adjusted;
                adjusted = (alignment & adjusted) << 1;
                alignment = combination;
            }
            // Each output character is therefore increment(decrement(c) + offset + index + shift).
            data[index] = decoder.increment(alignment + shift);
            // (i | 1) + (i & 1) equals i + 1. For example, 2 gives 3 + 0 and 3 gives 3 + 1.
            index = (index | 1) + (index & 1);
        }
        return new String(data, 0, index);
    }

    // Handles a listener callback selected by the obfuscated key
    private Object dispatch(int key, Object... params) {
        TransactionResult result;
        // The branch taken depends on both key and whatever PcgRandom.nextInt() returns at this
        // call. Any remainder other than 546, 1002 or 299 returns null, and nothing is reported.
        int objectId = key % (PcgRandom.nextInt() ^ 0xEAEA77F8);
        switch (objectId) {
            case 546: {
                Object response = params[0];
                // A cancelled manager returns before any element is read, so nothing is completed
                // or reported.
                if (this.authorizationTask.owner.manager.cancelled) {
                    return null;
                }
                // Assumes the task's result is an EmvElementList. Any other type throws
                // ClassCastException here.
                Iterable<DataField> fields = ((EmvElementList) this.authorizationTask.result).getEmvElements();
                String fieldTag = null;
                for (DataField field : fields) {
                    String fieldValue = field.getValue();
                    int keyMaterial = PcgRandom.nextInt();
                    // (~k & M | ~M & k) is k XOR M. The seed, and the step below, are drawn afresh
                    // for every element examined.
                    short seed = (short) (~keyMaterial & 0x775C | ~0x775C & keyMaterial);
                    short step = (short) (PcgRandom.nextInt() ^ 0x6F8C);
                    int[] data = new int[4];
                    CharCursor cursor = new CharCursor("Z3Q9");
                    int index = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        CharDecoder decoder = CharDecoder.select(ch);
                        // Multiplication binds before XOR, so the character is shifted down by
                        // (index * step) ^ seed.
                        data[index] = decoder.increment(decoder.decrement(ch) - (index * step ^ seed));
                        // This carry loop adds 1 to index.
                        int carry = 1;
                        while (carry != 0) {
                            int sum = index ^ carry;
                            carry = (carry & index) << 1;
                            index = sum;
                        }
                    }
                    // Matching ignores case, and the first matching element wins.
                    if (!fieldValue.equalsIgnoreCase(new String(data, 0, index))) continue;
                    // The matched element's tag, not its value, holds the JSON parsed below.
                    fieldTag = field.getTag();
                    break;
                }
                // With no match, or an empty tag, the branch returns null and reports nothing.
                if (fieldTag == null) return null;
                if (fieldTag.isEmpty()) return null;
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<TransactionResult> adapter = moshi.adapter(TransactionResult.class);
                try {
                    result = adapter.fromJson(fieldTag);
                }
                catch (IOException e) {
                    // Malformed JSON surfaces as an unchecked exception out of the listener
                    // callback.
                    throw new RuntimeException(e);
                }
                // An amount of -1 marks it as absent, so it is taken from the app selection
                // listener.
                if (result.getAmount() == -1L) {
                    result.setAmount(AppSelectionListener.access$67700(this.authorizationTask.owner.manager.explicitAppSelectionListener));
                }
                // Both exits from this branch break to the shared completion and reporting code
                // after the switch.
                if (result.getCurrencyCode() != null) break;
                result.setCurrencyCode(AppSelectionListener.access$64600(this.authorizationTask.owner.manager.explicitAppSelectionListener).getCode());
                break;
            }
            case 1002: {
                int errorCode = (Integer) params[0];
                int subErrorCode = (Integer) params[1];
                String errorMessage = (String) params[2];
                if (this.authorizationTask.owner.manager.cancelled) {
                    return null;
                }
                Iterable<DataField> fields = ((EmvElementList) this.authorizationTask.result).getEmvElements();
                String fieldTag = null;
                for (DataField field : fields) {
                    String fieldValue = field.getValue();
                    int keyMaterial = SeedSource.nextInt2();
                    // (k | M) & (~k | ~M) is k XOR M, because 0x76A8 is the low-16-bit complement
                    // of 0x8957.
                    short high = (short) ((keyMaterial | 0xFFFF8957) & (~keyMaterial | 0x76A8));
                    int[] data = new int[4];
                    CharCursor cursor = new CharCursor("m9BC");
                    int index = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        CharDecoder decoder = CharDecoder.select(ch);
                        int value = decoder.decrement(ch);
                        // (doubled & high) + (doubled | high) is 3 * high, so each character drops
                        // by 3 * high + index. For example, high 2 at index 1 subtracts 7.
                        int doubled = high + high;
                        value -= (doubled & high) + (doubled | high) + index;
                        data[index] = decoder.increment(value);
                        index = (index | 1) + (index & 1);
                    }
                    if (!fieldValue.equalsIgnoreCase(new String(data, 0, index))) continue;
                    fieldTag = field.getTag();
                    break;
                }
                if (fieldTag == null) return null;
                if (fieldTag.isEmpty()) return null;
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<TransactionResult> adapter = moshi.adapter(TransactionResult.class);
                try {
                    result = adapter.fromJson(fieldTag);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // A refusal code, built from the two-character input below, is set only when
                // parsing produced an object.
                if (result != null) {
                    short seed = (short) (Entropy.getSeedInt() ^ 0x4248);
                    int[] data = new int[2];
                    CharCursor cursor = new CharCursor("36");
                    int index = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        CharDecoder decoder = CharDecoder.select(ch);
                        int value = decoder.decrement(ch);
                        // alignment starts at 2 * seed + index, and the loop then adds the
                        // character value into it.
                        int alignment = seed + seed + index;
                        while (value != 0) {
                            int combination = alignment ^ value;
                            value = (alignment & value) << 1;
                            alignment = combination;
                        }
                        data[index] = decoder.increment(alignment);
                        index = (index | 1) + (index & 1);
                    }
                    result.setRefusalCode(new String(data, 0, index));
                }
                if (result.getAmount() == -1L) {
                    result.setAmount(AppSelectionListener.access$67700(this.authorizationTask.owner.manager.explicitAppSelectionListener));
                }
                if (result.getCurrencyCode() != null) break;
                result.setCurrencyCode(AppSelectionListener.access$64600(this.authorizationTask.owner.manager.explicitAppSelectionListener).getCode());
                break;
            }
            case 299: {
                InternalErrorCodes errorCodes = (InternalErrorCodes) params[0];
                String errorDetail = (String) params[1];
                if (this.authorizationTask.owner.manager.cancelled) {
                    return null;
                }
                Iterable<DataField> fields = ((EmvElementList) this.authorizationTask.result).getEmvElements();
                String fieldTag = null;
                for (DataField field : fields) {
                    String fieldValue = field.getValue();
                    // The target label is recomputed for every element, with a fresh PcgRandom
                    // draw each time.
                    String target = LabelCipher.decodeString("\037hsr", (short) (PcgRandom.nextInt() ^ 9786));
                    if (!fieldValue.equalsIgnoreCase(target)) continue;
                    fieldTag = field.getTag();
                    break;
                }
                if (fieldTag == null) return null;
                if (fieldTag.isEmpty()) return null;
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<TransactionResult> adapter = moshi.adapter(TransactionResult.class);
                try {
                    result = adapter.fromJson(fieldTag);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
                TransactionResult transactionResult = result;
                if (transactionResult != null) {
                    int keyMaterial = SeedSource.nextInt2();
                    // (~k & ~M | M & k) is the bitwise complement of k XOR M.
                    short seed = (short) (~keyMaterial & ~0x3923 | 0x3923 & keyMaterial);
                    int[] data = new int[2];
                    CharCursor cursor = new CharCursor("\u0016t");
                    int index = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        CharDecoder decoder = CharDecoder.select(ch);
                        int value = decoder.decrement(ch);
                        // The table index wraps by its length, so inputs longer than the table
                        // reuse keys.
                        short tableKey = KeyTable.keyTable[index % KeyTable.keyTable.length];
                        int mixed = (seed & index) + (seed | index);
                        // mask is tableKey XOR (seed + index), and it is subtracted from the
                        // character value.
                        int mask = ~tableKey & mixed | ~mixed & tableKey;
                        value -= mask;
                        data[index] = decoder.increment(value);
                        index = (index | 1) + (index & 1);
                    }
                    transactionResult.setRefusalCode(new String(data, 0, index));
                }
                // Same fallback as the other branches: a -1 amount and a null currency are filled
                // from the app selection listener.
                if (transactionResult.getAmount() == -1L) {
                    transactionResult.setAmount(AppSelectionListener.access$67700(this.authorizationTask.owner.manager.explicitAppSelectionListener));
                }
                if (transactionResult.getCurrencyCode() != null) break;
                transactionResult.setCurrencyCode(AppSelectionListener.access$64600(this.authorizationTask.owner.manager.explicitAppSelectionListener).getCode());
                break;
            }
            default: {
                return null;
            }
        }
        // Reached only by a break from one of the three branches. The listener is notified before
        // the manager singleton reports.
        AppSelectionListener.access$63400(this.authorizationTask.owner.manager.explicitAppSelectionListener).onCompleted(result);
        SoftPosManager.getInstance().reportResult(result);
        return null;
    }

    /**
     * Each callback passes its own fixed key and discards dispatch's return value.
     */
    @Override
    public void onInternalError(InternalErrorCodes errorCodes, String errorDetail) {
        this.dispatch(60618, errorCodes, errorDetail);
    }

    @Override
    public void onResponse(Object response) {
        this.dispatch(96564, response);
    }

    /**
     * Lets a caller drive dispatch with any key and arguments. The arguments must match the chosen
     * branch's casts.
     */
    public Object invoke(int key, Object... params) {
        return this.dispatch(key, params);
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String errorMessage) {
        this.dispatch(55166, errorCode, subErrorCode, errorMessage);
    }

    /**
     * Ignores the short argument and returns the input string unchanged.
     */
    public static String decode(String a0, short a1) {
        return a0;
    }

    public static String decodeName(String a0, short a1, short a2) {
        return a0;
    }

    public static String decodeString(String a0, short a1, short a2) {
        return a0;
    }

    /**
     * Ignores its arguments and always returns null.
     */
    public static Object padString(String a0, short a1, short a2) {
        return null;
    }


}
