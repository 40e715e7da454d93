/*
 * Turns transaction callbacks into TransactionResult objects for the owning manager's listener.
 * Every public callback funnels into handleCallback, which picks a branch from its seed. Two
 * branches wrap error codes in a SoftPosError. The success branch parses a JSON payload, extracts
 * an embedded transaction result and stores custom-message values in the session manager. It then
 * either reports the result or, for one refusal code, starts a follow-up transaction through an
 * adapter holding the parsed result, checking security after either path.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TransactionResultHandler implements ResultListener2 {
    public static int bufferSize = 8192;
    /**
     * Manager whose amount, currency, listener and request builder are used across the branches.
     */
    final TransactionManager2 owner;

    TransactionResultHandler(final TransactionManager2 this$0) {
        owner = this$0;
    }

    /**
     * Selects work by the seed modulo a seed-derived divisor; a remainder other than 1002, 299 or
     * 546 returns null with no callback. Arguments are read by position, so a wrong count or type
     * throws before any result is built.
     */
    private Object handleCallback(int seed, Object... a) {
        Map<String, String> customMessage;
        int selector = seed % (SeedProvider.getSeedInt() ^ 0xeaea77f8);
        if (selector == 1002) {
            int internalErrorCode = (Integer) a[0];
            int internalErrorSubCode = (Integer) a[1];
            String internalErrorMessage = (String) a[2];
            SoftPosError spe = new SoftPosError();
            // The internal code and subcode are mapped together to the public error code, while
            // the raw values are also kept on the error.
            spe.setErrorCode(ResponseErrorParser.toErrorCode(internalErrorCode, internalErrorSubCode));
            spe.setInternalErrorCode(internalErrorCode);
            spe.setInternalErrorSubCode(internalErrorSubCode);
            spe.setInternalErrorMessage(internalErrorMessage);
            TransactionResult textPart = new TransactionResult();
            textPart.setTransactionError(spe);
            // Error results carry the owner's current amount and currency code.
            textPart.setAmount(TransactionManager2.access$67700(owner));
            textPart.setCurrencyCode(TransactionManager2.access$64600(owner).getCode());
            TransactionManager2.access$63400(owner).onCompleted(textPart);
            return null;
        } else if (selector == 299) {
            // Here the public error code arrives directly, so no mapping or subcode is set.
            InternalErrorCodes internalErrorCodes = (InternalErrorCodes) a[0];
            String internalErrorMessage2 = (String) a[1];
            SoftPosError spe2 = new SoftPosError();
            spe2.setErrorCode(internalErrorCodes);
            spe2.setInternalErrorMessage(internalErrorMessage2);
            TransactionResult textPart2 = new TransactionResult();
            textPart2.setTransactionError(spe2);
            textPart2.setCurrencyCode(TransactionManager2.access$64600(owner).getCode());
            textPart2.setAmount(TransactionManager2.access$67700(owner));
            TransactionManager2.access$63400(owner).onCompleted(textPart2);
            return null;
        } else if (selector != 546) {
            return null;
        } else {
            // The payload is read through toString for logging and validation, and later cast to
            // String for one parse.
            Object encodedBitmap = a[0];
            int base2 = SeedProvider.getSeedInt();
            short mask = (short) ((~base2 | 0xffffb04e) & (base2 | 0x4fb1));
            int base3 = SeedProvider.getSeedInt();
            short offset = (short) ((~base3 | 0xffffb97e) & (base3 | 0x4681));
            int[] codes = new int[11];
            CharCursor cur = new CharCursor("");
            int len = 0;
            // Builds the field-list key by adding a seed-derived mask plus the index to each
            // cursor code point, then subtracting a seed-derived offset; (a & b) + (a | b) equals
            // a + b.
            while (cur.hasNext()) {
                int codePoint = cur.nextChar();
                IntCodec codec = IntCodec.select(codePoint);
                int converted = codec.decrement(codePoint);
                int shifted = mask + len;
                codes[len] = codec.toCodePoint((shifted & converted) + (converted | shifted) - offset);
                // (len | 1) + (len & 1) is len + 1: for 2 it gives 3 + 0 = 3, for 3 it gives 3 + 1
                // = 4.
                len = (len | 1) + (len & 1);
            }
            String listKey = new String(codes, 0, len);
            StringBuilder part = new StringBuilder();
            int salt = SeedStream.nextInt3();
            short maskBase = (short) ((~salt | 0xffff9939) & (salt | 0x66c6));
            int[] text = new int[18];
            CharCursor chars = new CharCursor("");
            int idx = 0;
            while (chars.hasNext()) {
                int codePoint2 = chars.nextChar();
                IntCodec codec2 = IntCodec.select(codePoint2);
                // Each code point is lowered by a seed-derived base plus its index.
                text[idx] = codec2.toCodePoint(codec2.decrement(codePoint2) - (maskBase + idx));
                int carry = 1;
                // Adds 1 to idx by ripple carry; for idx = 3: sum 2 carry 2, then sum 0 carry 4,
                // then sum 4 carry 0.
                while (carry != 0) {
                    int sum = idx ^ carry;
                    carry = (idx & carry) << 1;
                    idx = sum;
                }
            }
            String logPrefix = new String(text, 0, idx);
            // Logs the prefix and the raw payload at wtf level before any validation.
            SoftPosLogger.wtf(part.append(logPrefix).append(encodedBitmap.toString()).toString());
            try {
                // An empty payload, a JSON array, or invalid JSON ends the branch with no listener
                // callback; a whitespace-only payload throws on charAt(0) and is reported as E100
                // by the catch.
                if (encodedBitmap.toString().equals("") || encodedBitmap.toString().trim().charAt(0) == '[' || !SoftPosService.isJSONValid(encodedBitmap.toString())) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(encodedBitmap.toString());
                // The keyed value is parsed with Moshi as a list of tag/value fields; a null parse
                // result throws on iterator() and is reported as E100.
                JsonAdapter<List<DataField>> jsonAdapter = new Moshi.Builder().build().adapter(Types.newParameterizedType(List.class, DataField.class));
                String res = null;
                if (jsonObject.has(listKey)) {
                    Iterator<DataField> iterator = jsonAdapter.fromJson(jsonObject.get(listKey).toString()).iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        DataField dataField = (DataField) iterator.next();
                        String tag = dataField.getTag();
                        int tagSeed = SeedKeeper.getSeedInt();
                        short tagShift = (short) ((~tagSeed | 0xffffe201) & (tagSeed | 0x1dfe));
                        int[] tagText = new int[4];
                        CharCursor tagChars = new CharCursor("");
                        int tagLen = 0;
                        while (tagChars.hasNext()) {
                            int tagPoint = tagChars.nextChar();
                            IntCodec tagCodec = IntCodec.select(tagPoint);
                            // The wanted tag is rebuilt by subtracting twice a seed-derived shift
                            // plus the index from each code point.
                            tagText[tagLen] = tagCodec.toCodePoint(tagCodec.decrement(tagPoint) - (tagShift + tagShift + tagLen));
                            tagLen = (tagLen | 1) + (tagLen & 1);
                        }
                        // The first field whose tag matches, ignoring case, supplies the nested
                        // result JSON.
                        if (tag.equalsIgnoreCase(new String(tagText, 0, tagLen))) {
                            res = dataField.getValue();
                            break;
                        }
                    }
                }
                // No matching field or an empty value ends without a listener callback.
                if (res == null || res.equalsIgnoreCase("")) {
                    return null;
                }
                Moshi moshi = new Moshi.Builder().build();
                // The nested value becomes the TransactionResult, and the whole payload is parsed
                // again as the EMV element list used for any follow-up request. The String cast
                // throws, and leads to an E100 report, if the payload is another type.
                TransactionResult textPart3 = moshi.adapter(TransactionResult.class).fromJson(res);
                EmvElementList elements = moshi.adapter(EmvElementList.class).fromJson((String) encodedBitmap);
                if (elements == null || textPart3 == null) {
                    return null;
                }
                Map<String, String> customMessage2 = textPart3.getCustomMessage();
                // A missing custom-message map is replaced by an empty one, so the five lookups
                // below return null rather than throw.
                if (customMessage2 == null) {
                    customMessage = new HashMap<>();
                } else {
                    customMessage = customMessage2;
                }
                SessionManager sessionManager = SessionManager.getInstance();

                // Key one: each code point gains the seed value XOR its index, added by a carry
                // loop.
                short keySeed = (short) (SeedSource.randomInt() ^ 0xffffd6e2);
                int[] keyText = new int[4];
                CharCursor keyChars = new CharCursor("");
                int keyLen = 0;
                while (keyChars.hasNext()) {
                    int keyPoint = keyChars.nextChar();
                    IntCodec keyCodec = IntCodec.select(keyPoint);
                    int converted = keyCodec.decrement(keyPoint);
                    int shifted = keySeed ^ keyLen;
                    while (converted != 0) {
                        int sum = shifted ^ converted;
                        converted = (converted & shifted) << 1;
                        shifted = sum;
                    }
                    keyText[keyLen] = keyCodec.toCodePoint(shifted);
                    keyLen = (keyLen | 1) + (keyLen & 1);
                }
                String key1 = new String(keyText, 0, keyLen);
                String value1 = customMessage.get(key1);

                int base = SeedStream.nextInt3();
                short transactionListener = (short) ((~base | 0xffffbfec) & (base | 0x4013));
                int base5 = SeedStream.nextInt3();
                short amount = (short) ((~base5 | 0xffffe96f) & (base5 | 0x1690));
                int[] decodedText = new int[10];
                CharCursor chars2 = new CharCursor("");
                int rawChar = 0;
                while (chars2.hasNext()) {
                    int codePoint3 = chars2.nextChar();
                    IntCodec codec3 = IntCodec.select(codePoint3);
                    int offset2 = codec3.decrement(codePoint3);
                    // temp becomes transactionListener + rawChar through the carry loop, so each
                    // code point loses that sum and the seed-derived amount.
                    int temp = transactionListener;
                    int carry = rawChar;
                    while (carry != 0) {
                        int sum = temp ^ carry;
                        carry = (temp & carry) << 1;
                        temp = sum;
                    }
                    decodedText[rawChar] = codec3.toCodePoint(offset2 - temp - amount);
                    int step = 1;
                    while (step != 0) {
                        int next = rawChar ^ step;
                        step = (step & rawChar) << 1;
                        rawChar = next;
                    }
                }
                String key2 = new String(decodedText, 0, rawChar);
                String value2 = customMessage.get(key2);

                int seed3 = SeedProvider.getSeedInt();
                short keyShift3 = (short) ((~seed3 | 0xffff9ba3) & (seed3 | 0x645c));
                int seed4 = SeedProvider.getSeedInt();
                short keyAdd3 = (short) (~seed4 & 0x3649 | ~0x3649 & seed4);
                int[] decodedText3 = new int[10];
                CharCursor chars3 = new CharCursor("");
                int len3 = 0;
                while (chars3.hasNext()) {
                    int codePoint4 = chars3.nextChar();
                    IntCodec codec4 = IntCodec.select(codePoint4);
                    // Key three subtracts a seed-derived shift plus the index, then adds a
                    // seed-derived increment through the carry loop.
                    int total = codec4.decrement(codePoint4) - (keyShift3 + len3);
                    int carry = keyAdd3;
                    while (carry != 0) {
                        int sum = total ^ carry;
                        carry = (total & carry) << 1;
                        total = sum;
                    }
                    decodedText3[len3] = codec4.toCodePoint(total);
                    int step = 1;
                    while (step != 0) {
                        int next = len3 ^ step;
                        step = (step & len3) << 1;
                        len3 = next;
                    }
                }
                String key3 = new String(decodedText3, 0, len3);
                String value3 = customMessage.get(key3);

                int base6 = SeedGenerator.getSeedInt();
                short rate = (short) (~base6 & ~0x73b4 | 0x73b4 & base6);
                int[] decodedText2 = new int[15];
                CharCursor chars4 = new CharCursor("");
                int position = 0;
                while (chars4.hasNext()) {
                    int codePoint5 = chars4.nextChar();
                    IntCodec codec5 = IntCodec.select(codePoint5);
                    int converted = codec5.decrement(codePoint5);
                    // groupEncoding ends as rate + rate + rate; that plus the index is then added
                    // to each code point.
                    int groupEncoding = rate + rate;
                    int carry = rate;
                    while (carry != 0) {
                        int sum = groupEncoding ^ carry;
                        carry = (groupEncoding & carry) << 1;
                        groupEncoding = sum;
                    }
                    int shifted = (groupEncoding & position) + (groupEncoding | position);
                    decodedText2[position] = codec5.toCodePoint((shifted & converted) + (shifted | converted));
                    position++;
                }
                String key4 = new String(decodedText2, 0, position);
                String value4 = customMessage.get(key4);

                int base7 = SeedSupplier.getSeedInt();
                // Key five comes from the shared decryptor with a seed-derived short.
                String key5 = StringDecryptor.decrypt("", (short) (~base7 & 0x67c7 | ~0x67c7 & base7));
                String value5 = customMessage.get(key5);
                // The five values, any of which may be null, are stored as the session's
                // transaction history before the result is reported.
                sessionManager.setTransactionHistory(new TransactionInfo3(value1, value2, value3, value4, value5));
                // An amount of -1 is replaced with the owner's amount; a null currency likewise
                // takes the owner's code.
                if (textPart3.getAmount() == -1L) {
                    textPart3.setAmount(TransactionManager2.access$67700(owner));
                }
                if (textPart3.getCurrencyCode() == null) {
                    textPart3.setCurrencyCode(TransactionManager2.access$64600(owner).getCode());
                }
                String refusalCode = textPart3.getRefusalCode();
                short transactionId = (short) (SeededRandom.getSeedInt() ^ 0x5e0c);
                int[] rc = new int[2];
                CharCursor cur2 = new CharCursor("");
                int transactionListener2 = 0;
                while (cur2.hasNext()) {
                    int uniChar = cur2.nextChar();
                    IntCodec codec6 = IntCodec.select(uniChar);
                    int codecId2 = codec6.decrement(uniChar);
                    // Each code point is offset by twice a seed-derived id plus its index, summed
                    // through the (a & b) + (a | b) identity.
                    int doubled = transactionId + transactionId;
                    int combined = (doubled & transactionListener2) + (doubled | transactionListener2);
                    rc[transactionListener2] = codec6.toCodePoint((combined & codecId2) + (codecId2 | combined));
                    transactionListener2++;
                }
                String matchCode = new String(rc, 0, transactionListener2);
                // A null refusal code throws here and is reported as E100. A match starts a
                // follow-up transaction from the parsed EMV elements, handing the parsed result to
                // the callback adapter instead of the listener.
                if (refusalCode.equalsIgnoreCase(matchCode)) {
                    TransactionManager2.access$66200().startTransaction(TransactionManager2.access$66700(owner).buildRequest(elements), new TransactionCallbackAdapter(this, textPart3));
                    SessionManager.getInstance().checkSecurity();
                    return null;
                }
                // Otherwise the parsed result goes straight to the listener.
                TransactionManager2.access$63400(owner).onCompleted(textPart3);
                SessionManager.getInstance().checkSecurity();

            } catch (Exception e) {
                // Any failure in this branch becomes an E100 result carrying the exception message
                // and the owner's amount and currency.
                SoftPosLogger.logStackTrace(e, false);
                SoftPosError spe3 = new SoftPosError();
                spe3.setErrorCode(InternalErrorCodes.E100);
                spe3.setInternalErrorMessage(e.getLocalizedMessage());
                TransactionResult textPart4 = new TransactionResult();
                textPart4.setTransactionError(spe3);
                textPart4.setCurrencyCode(TransactionManager2.access$64600(owner).getCode());
                textPart4.setAmount(TransactionManager2.access$67700(owner));
                TransactionManager2.access$63400(owner).onCompleted(textPart4);
            }
            return null;
        }

    }

    /**
     * Swaps the 16-bit halves, passing each through mixShort; the low half is masked with 0xFFFF
     * because the returned short sign-extends and would otherwise overwrite the upper half.
     */
    public static int swapIntHalves(int a) {
        return RequestEncryptor.mixShort((short) a) << 16 |
                RequestEncryptor.mixShort((short) (a >>> 16)) & 0xFFFF;
    }

    /**
     * Passes the error code and message in the order the branch reading an InternalErrorCodes then
     * a String expects.
     */
    @Override
    public void onError(InternalErrorCodes ex, String errorMessage) {
        handleCallback(12609, ex, errorMessage);
    }

    @Override
    public void onSuccess(Object textPart) {
        // The payload is the only argument, as the JSON-parsing branch expects.
        handleCallback(44862, textPart);
    }


    /**
     * Lets callers choose the seed, and so the branch, directly.
     */
    public Object dispatch(int seed, Object... a) {
        return handleCallback(seed, a);
    }

    @Override
    public void onInternalError(int internalErrorCode, int internalErrorSubCode, String internalErrorMessage) {
        // Boxes the code and subcode so they match the three-argument branch that casts them back
        // to Integer.
        handleCallback(25622, Integer.valueOf(internalErrorCode), Integer.valueOf(internalErrorSubCode), internalErrorMessage);
    }


}
