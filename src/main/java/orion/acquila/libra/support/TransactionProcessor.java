/*
 * Builds, signs, encrypts and reads the payment messages of a card-reading terminal. EMV kernel
 * bytes and a custom tag map become an EmvTransactionResult, which is turned to JSON, hashed,
 * signed, padded and encrypted through the injected CryptoEngine. Response element lists are
 * searched for response codes, amounts, currency and JSON tag maps, and from these a
 * strong-customer-authentication type is chosen. Most public methods and the private build helpers
 * pass a fixed opcode and a positional operand array into dispatchMessageOps, which hands any code
 * it does not handle down a chain of four switch methods, the last returning null. The instance
 * field cachedValue carries a value from a PIN response to the next custom-message build, and
 * serialization rewrites many static holder fields that every instance and call shares.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.enums.SCAType;
import com.pelriren.softpos.interfaces.PinAppListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.request.FieldFormat;
import com.pelriren.softpos.results.CardInfo;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one CryptoEngine for every cryptographic step and one pending string. It has no other
 * instance state. Every operation is chosen by the opcode passed down the dispatch chain, so a new
 * case only becomes reachable from a caller whose opcode reduces to that case number under the
 * runtime modulus.
 */
public class TransactionProcessor {

    /**
     * Supplies payload loading and storing, hashing, signing with a key index, encryption and key
     * information to the cases below. The constructor stores it without a null check, so a null
     * engine only fails when a case first calls through it.
     */
    private CryptoEngine cryptoModule;

    /**
     * Written by case 2 of dispatchScaOps from the response tag map, where tags.get can leave it
     * null. Case 1 reads it, copies a non-null, non-empty value into a custom message map, and
     * then resets it to the empty string. If case 1 runs before case 2, or a second time after a
     * reset, it finds nothing to attach.
     */
    String cachedValue = "";

    /**
     * Keeps the engine reference as given and does nothing else, so every wrapper can be called as
     * soon as the object exists.
     */
    public TransactionProcessor(CryptoEngine cryptoModule) {
        this.cryptoModule = cryptoModule;
    }

    // Operation codes are reduced by a runtime modulus; codes not handled here fall through to the next dispatcher.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object dispatchMessageOps(int opCode, Object... operands) {
        // Java's % keeps the sign of opCode and throws ArithmeticException when the divisor is
        // zero. A non-negative opCode therefore gives an op from 0 up to one less than the
        // divisor's magnitude. Each later dispatcher evaluates the same expression again, with
        // fresh PcgRandom.nextInt() calls, on the op it is handed. No case anywhere in the chain
        // matches 0 or a negative value.
        int op = opCode % (PcgRandom.nextInt() ^ 0xeaea77f8);
        // Result flag used only by the store case. It starts true and is cleared only when
        // decrypting or storing throws.
        boolean saved = true;
        // Assigned in cases 23 and 24 before their logging steps and returned from inside those
        // cases, so nothing reads it after the switch.
        Object result;
        switch (op) {
            // Turns a response element list into bytes. The string starts as
            // ArrayConverter.authDataTag plus a decoded suffix. Each element tagged as the
            // response code adds the first four characters of its value, and each element whose
            // tag equals a second decoded tag adds its value converted by hexToText. All matching
            // elements are appended in list order, not only the first. The result is logged and
            // returned as DataCodec.hexToBytes of the whole string.
            case 22: {
                EmvElementList financialTxnResponse = (EmvElementList) operands[0];
                String tagPrefix = ArrayConverter.authDataTag;
                // The (short) cast keeps the low 16 bits, and the value is sign-extended again
                // whenever it takes part in int arithmetic.
                short key1 = (short) (EntropySource.getSeedInt() ^ 0xffff84b3);
                int seed1 = EntropySource.getSeedInt();
                // Here m = 0x380b and the second constant is its complement, so (~s | m) & (s |
                // ~m) keeps the bits where seed1 and m agree. That is the complement of seed1 ^ m,
                // cut to 16 bits.
                String output = tagPrefix + CharDecoder.decodeString("", key1, (short) ((~seed1 | 0x380b) & (seed1 | 0xffffc7f4)));
                for (DataField kernelField : financialTxnResponse.getEmvElements()) {
                    if (kernelField.getTag().equalsIgnoreCase(Constants2.responseCode)) {
                        // substring(0, 4) throws StringIndexOutOfBoundsException when a response
                        // code value is shorter than four characters, and nothing in this case
                        // catches it. A value of "00A1B2" adds "00A1".
                        output = output + kernelField.getValue().substring(0, 4);
                    }
                    String tag = kernelField.getTag();
                    // The comparison tag is rebuilt for every element of the list, with new
                    // EntropySource values each time. Its three-slot array limits the decoded tag
                    // to three code points, and a longer input would overflow the array.
                    short key2 = (short) (EntropySource.getSeedInt() ^ 0xffffad49);
                    int[] tagCodes = new int[3];
                    CodePointReader tagReader = new CodePointReader("");
                    int tagLength = 0;
                    while (tagReader.hasNext()) {
                        int codePoint = tagReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        // Each code point is turned into an index by its GlyphMapper, shifted by
                        // (2 × key2 + position) XOR a KeyTable entry, and turned back with
                        // fromIndex. The entry is chosen by position modulo the table length, so
                        // the table repeats once the position passes its size.
                        short mask = KeyTable.values[tagLength % KeyTable.values.length];
                        int addend = key2;
                        int sum = addend;
                        // Carry-propagating addition: XOR adds without carries and (a & b) << 1
                        // holds the carries, and the loop repeats until no carry is left. It ends
                        // with the ordinary wrapped int sum. Tracing 5 + 3: (6, carry 2), (4,
                        // carry 4), (0, carry 8), (8, carry 0), giving 8. Because addend starts
                        // equal to sum, the result here is 2 × key2.
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        // (a & b) + (a | b) equals a + b, because a + b = (a ^ b) + 2(a & b) and a
                        // | b = (a ^ b) + (a & b). With a = 6 and b = 3 this is 2 + 7 = 9.
                        int offset = (sum & tagLength) + (sum | tagLength);
                        // (m | o) & (~m | ~o) keeps the bits set in exactly one operand, so it
                        // equals m ^ o. With m = 12 and o = 10 the result is 6.
                        int shift = (mask | offset) & (~mask | ~offset);
                        while (index != 0) {
                            int partial = shift ^ index;
                            index = (shift & index) << 1;
                            shift = partial;
                        }
                        tagCodes[tagLength] = mapper.fromIndex(shift);
                        // Adds 1 to tagLength with the same carry loop. From 3 the steps give (2,
                        // carry 2), then (0, carry 4), then (4, no carry), so the next slot index
                        // is 4.
                        int carry = 1;
                        while (carry != 0) {
                            int next = tagLength ^ carry;
                            carry = (carry & tagLength) << 1;
                            tagLength = next;
                        }
                    }
                    // new String(int[], offset, count) builds from code points and uses only the
                    // filled slots. A matching element's value goes through DataCodec.hexToText
                    // before it is appended, unlike the response code above, which is appended as
                    // its raw characters.
                    if (tag.equalsIgnoreCase(new String(tagCodes, 0, tagLength))) {
                        output = output + DataCodec.hexToText(kernelField.getValue());
                    }
                }
                StringBuilder builder = new StringBuilder();
                // The label keys come from MersenneRandom instead of EntropySource, and they are
                // drawn once for the whole label, not per element.
                short key3 = (short) (MersenneRandom.nextInt() ^ 0xa23);
                int seed2 = MersenneRandom.nextInt();
                // 0xffffb8ce is the complement of 0x4731, so (~s | ~m) & (s | m) reduces to seed2
                // ^ 0x4731 before the cast keeps the low 16 bits.
                short key4 = (short) ((~seed2 | 0xffffb8ce) & (seed2 | 0x4731));
                int[] labelCodes = new int[29];
                CodePointReader labelReader = new CodePointReader("");
                int labelLength = 0;
                while (labelReader.hasNext()) {
                    int codePoint = labelReader.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    int index = mapper.toIndex(codePoint);
                    int sum = key3;
                    int addend = labelLength;
                    while (addend != 0) {
                        int partial = sum ^ addend;
                        addend = (addend & sum) << 1;
                        sum = partial;
                    }
                    int shifted = sum + index;
                    // Each label character is index + (key3 + position) + key4. The first addition
                    // is done by the carry loop and the last by the (x & y) + (x | y) form.
                    labelCodes[labelLength] = mapper.fromIndex((shifted & key4) + (shifted | key4));
                    int carry = 1;
                    while (carry != 0) {
                        int next = labelLength ^ carry;
                        carry = (labelLength & carry) << 1;
                        labelLength = next;
                    }
                }
                // The log line uses its own StringBuilder and leaves output untouched, so the
                // logged text after the label is exactly the string converted below.
                SoftPosLogger.d(builder.append(new String(labelCodes, 0, labelLength)).append(output).toString());
                // The bytes come from the full concatenated string, with the tag prefix and the
                // hexToText output included.
                return DataCodec.hexToBytes(output);
            }
            // Builds the final encrypted payload from seven operands: kernel bytes, CardType, MTI,
            // tag map, PinData, SCA flag and SCAType. The request comes from buildKernelRequest
            // and is stamped with the flag and the SCAType ordinal. It is then passed to a method
            // found by name and invoked on this object, and the returned String becomes the
            // payload data. The KSN, attestation data and optional PIN data are added to the
            // payload.
            case 23: {
                // These casts and the unboxing run before the try block, so a wrong operand type
                // or a null SCA flag throws out of this method instead of being logged.
                // buildFinalResult boxes a primitive boolean into the sixth slot, so the flag is
                // never null when it comes from there.
                final byte[] kernelData = (byte[]) operands[0];
                final CardType cardType = (CardType) operands[1];
                final String mti = (String) operands[2];
                final Map<String, String> tags = (Map<String, String>) operands[3];
                final PinData pinData = (PinData) operands[4];
                boolean sca = (Boolean) operands[5];
                SCAType scaType = (SCAType) operands[6];
                try {
                    EmvTransactionResult emvTransactionResult = buildKernelRequest(kernelData, cardType, mti, tags);
                    emvTransactionResult.setSca(sca);
                    // Only the ordinal of scaType is stored, so reordering the SCAType constants
                    // changes the number carried. A null scaType throws NullPointerException here,
                    // and the catch below turns it into a null result.
                    emvTransactionResult.setScaType(scaType.ordinal());

                    EncryptedPayload encryptedPayload = new EncryptedPayload();
                    result = encryptedPayload;
                    // The class name is built by shifting each mapped index by key1 + position, in
                    // the (a & b) + (a | b) form. The 25-slot array caps the name length.
                    short key1 = (short) (SeedGenerator.getSeedInt() ^ 0x6215);
                    int[] classCodes = new int[25];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        classCodes[classLength] = mapper.fromIndex((key1 & classLength) + (key1 | classLength) + mapper.toIndex(codePoint));
                        classLength++;
                    }
                    String className = new String(classCodes, 0, classLength);
                    // Class.forName throws ClassNotFoundException when no class of that name can
                    // be loaded. The catch below logs it and returns null.
                    Class targetClass = Class.forName(className);
                    short key2 = (short) (SeededRandom.getSeedInt() ^ 0xffffa3fc);
                    int seed2 = SeededRandom.getSeedInt();
                    // The single parameter type of the target method is also resolved by name.
                    // getMethod needs a public method whose parameter list is exactly this one
                    // type.
                    String parameterClassName = StringDecoder.decodeString("", key2,
                            (short) ((~seed2 | 0x37f5) & (seed2 | 0xffffc80a)));
                    Class[] parameterTypes = new Class[]{Class.forName(parameterClassName)};
                    Object[] arguments = new Object[]{emvTransactionResult};
                    int seed3 = SeedStream.nextInt();
                    short key3 = (short) ((~seed3 | 0x3896) & (seed3 | 0xffffc769));
                    int[] methodCodes = new int[2];
                    CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        int codePoint = methodReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key3;
                        int addend = methodLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        // Each method-name character is index − (key3 + position). The two-slot
                        // array allows a name of at most two code points.
                        methodCodes[methodLength] = mapper.fromIndex(index - sum);
                        // (n | 1) + (n & 1) is n + 1. For n = 2 it is 3 + 0, and for n = 3 it is 3
                        // + 1.
                        methodLength = (methodLength | 1) + (methodLength & 1);
                    }
                    String methodName = new String(methodCodes, 0, methodLength);
                    // getMethod searches public methods, inherited ones included, and throws
                    // NoSuchMethodException when none matches the name and parameter type.
                    Method method = targetClass.getMethod(methodName, parameterTypes);
                    Object message;
                    try {
                        method.setAccessible(true);
                        // A non-static method invoked on this requires the named class to be this
                        // object's class or one of its supertypes. Otherwise Method.invoke throws
                        // IllegalArgumentException, which is caught below.
                        message = method.invoke(this, arguments);
                    } catch (InvocationTargetException ex) {
                        // Unwrapping lets the catch below log the invoked method's own exception
                        // instead of the reflective wrapper around it.
                        throw ex.getCause();
                    }
                    // The invoked method must return a String or null. Any other type throws
                    // ClassCastException into the catch.
                    encryptedPayload.setData((String) message);
                    // getKsn goes back through dispatchMessageOps with its own opcode, so the KSN
                    // is read after the message has been produced.
                    encryptedPayload.setMacKSN(getKsn());
                    int seed4 = PcgRandom.nextInt();
                    short key4 = (short) ((~seed4 | 0xffffb9e9) & (seed4 | 0x4616));
                    int[] attestClassCodes = new int[25];
                    CodePointReader attestClassReader = new CodePointReader("");
                    int attestClassLength = 0;
                    while (attestClassReader.hasNext()) {
                        int codePoint = attestClassReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int addend = key4;
                        int sum = addend;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        attestClassCodes[attestClassLength] = mapper.fromIndex(index - ((sum & attestClassLength) + (sum | attestClassLength)));
                        attestClassLength++;
                    }
                    String attestClassName = new String(attestClassCodes, 0, attestClassLength);
                    // The attestation source is a second class found by decoded name, built with
                    // an index − (2 × key4 + position) shift.
                    Class attestClass = Class.forName(attestClassName);
                    Class[] noParameters = new Class[0];
                    Object[] noArguments = new Object[0];
                    int seed5 = SeedSource.randomInt();
                    // ~s & m | ~m & s is s ^ m, here seed5 ^ 0x27d0 cut to 16 bits. Each
                    // method-name character is then index + (key5 ^ position).
                    short key5 = (short) (~seed5 & 0x27d0 | ~0x27d0 & seed5);
                    int[] attestMethodCodes = new int[2];
                    CodePointReader attestMethodReader = new CodePointReader("");
                    int attestMethodLength = 0;
                    while (attestMethodReader.hasNext()) {
                        int codePoint = attestMethodReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        attestMethodCodes[attestMethodLength] = mapper.fromIndex((key5 ^ attestMethodLength) + mapper.toIndex(codePoint));
                        attestMethodLength = (attestMethodLength | 1) + (attestMethodLength & 1);
                    }
                    String attestMethodName = new String(attestMethodCodes, 0, attestMethodLength);
                    // getDeclaredMethod finds methods declared on that class itself, non-public
                    // ones included, but not inherited ones. setAccessible below allows a private
                    // one to be called.
                    Method declaredMethod = attestClass.getDeclaredMethod(attestMethodName, noParameters);
                    Object attestHolder;
                    try {
                        declaredMethod.setAccessible(true);
                        // invoke(null, ...) works only for a static method. An instance method
                        // throws NullPointerException here, which lands in the catch.
                        attestHolder = declaredMethod.invoke(null, noArguments);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    // The static method's result must be an AttestDataHolder, and its attest data
                    // is copied onto the payload.
                    encryptedPayload.setAttestData(((AttestDataHolder) attestHolder).getAttestData());
                    // PIN data is optional. With a null PinData the payload's PIN setter is simply
                    // not called.
                    if (pinData != null) encryptedPayload.setPinData(pinData);
                    return result;
                } catch (Throwable t) {
                    // Failures are logged twice. The stack trace comes first, then an error line
                    // tagged with the class name, in which a decoded prefix is followed by the
                    // exception message. StringBuilder writes a null message as the text "null".
                    SoftPosLogger.logStackTrace(t, false);
                    // This is Class.getSimpleName reached through getClass(), not this class's own
                    // getSimpleName method, so a subclass logs its own name.
                    String simpleName = getClass().getSimpleName();
                    StringBuilder builder = new StringBuilder();
                    int seed6 = SeedStream.nextInt();
                    short key6 = (short) (~seed6 & ~0x26d7 | 0x26d7 & seed6);
                    int seed7 = SeedStream.nextInt();
                    short key7 = (short) (~seed7 & ~0x5cff | 0x5cff & seed7);
                    int[] errorCodes = new int[28];
                    CodePointReader errorReader = new CodePointReader("");
                    int errorLength = 0;
                    while (errorReader.hasNext()) {
                        int codePoint = errorReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        // Each error-prefix character is index − (key6 + position) − key7.
                        errorCodes[errorLength] = mapper.fromIndex(mapper.toIndex(codePoint) - (key6 + errorLength) - key7);
                        errorLength = (errorLength | 1) + (errorLength & 1);
                    }
                    SoftPosLogger.e(simpleName, builder.append(new String(errorCodes, 0, errorLength)).append(t.getMessage()).toString());
                    // Exceptions raised inside the try do not escape this case; they turn into
                    // null, which callers of buildFinalResult must check for.
                    return null;
                }
            }
            // Reads the stored payload from the crypto engine, with the store timeout converted
            // from milliseconds to seconds. It logs the payload under a decoded label and returns
            // it. If anything throws, the stack trace is logged and an empty array is returned
            // instead.
            case 24: {
                try {
                    // Integer division truncates, so a 2500 ms timeout becomes 2 seconds and
                    // anything below 1000 ms becomes 0.
                    byte[] payload = cryptoModule.loadPayload(SoftPosInfo.getPayloadStoreTimeoutMs() / 1000);
                    result = payload;
                    int seed1 = EntropySource.getSeedInt();
                    short key1 = (short) ((~seed1 | 0x4d8d) & (seed1 | 0xffffb272));
                    int seed2 = EntropySource.getSeedInt();
                    short key2 = (short) ((~seed2 | 0x4745) & (seed2 | 0xffffb8ba));
                    int[] labelCodes = new int[22];
                    CodePointReader labelReader = new CodePointReader("");
                    int labelLength = 0;
                    while (labelReader.hasNext()) {
                        int codePoint = labelReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        // Each label character is index − (key1 + position) + key2, with the last
                        // addition done by the carry loop.
                        int shift = mapper.toIndex(codePoint) - (key1 + labelLength);
                        int addend = key2;
                        while (addend != 0) {
                            int partial = shift ^ addend;
                            addend = (shift & addend) << 1;
                            shift = partial;
                        }
                        labelCodes[labelLength] = mapper.fromIndex(shift);
                        labelLength = (labelLength | 1) + (labelLength & 1);
                    }
                    String label = new String(labelCodes, 0, labelLength);
                    SoftPosLogger.d(label, payload);
                    return result;
                } catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                }
                // Reached only after a failure, because the success path returns inside the try.
                return new byte[0];
            }
            // Decrypts the given bytes through decryptData, logs the plaintext under a decoded
            // label, and gives it to the crypto engine to store. The Boolean result is false only
            // when one of those steps throws.
            case 25: {
                byte[] content = (byte[]) operands[0];
                try {
                    // decryptData goes back through dispatchMessageOps with opcode 5, so what
                    // happens here depends on where that opcode lands in the chain.
                    byte[] decrypted = decryptData(content);
                    short key1 = (short) (SeededRandom.getSeedInt() ^ 0xffffbd1b);
                    int[] labelCodes = new int[20];
                    CodePointReader labelReader = new CodePointReader("");
                    int labelLength = 0;
                    while (labelReader.hasNext()) {
                        int codePoint = labelReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        // sum starts at 3 × key1 and the carry loop adds the position. The
                        // character is that sum plus the mapped index.
                        int sum = key1 + key1 + key1;
                        int addend = labelLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        labelCodes[labelLength] = mapper.fromIndex((sum & index) + (index | sum));
                        int carry = 1;
                        while (carry != 0) {
                            int next = labelLength ^ carry;
                            carry = (labelLength & carry) << 1;
                            labelLength = next;
                        }
                    }
                    String label = new String(labelCodes, 0, labelLength);
                    SoftPosLogger.d(label, decrypted);
                    // Storing comes after logging, so a logging failure skips the store and
                    // reports false.
                    cryptoModule.storePayload(decrypted);
                } catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                    saved = false;
                }
                return saved;
            }
            // Builds the card-type element: tag ContextLocator.secondaryKey, the int operand
            // formatted by a decoded pattern, and ANS format. The (int) cast unboxes an Integer
            // and throws ClassCastException for any other type. buildCardTypeField boxes its int
            // argument to meet this.
            case 27: {
                int cardType = (int) operands[0];
                DataField cardTypeField = new DataField();
                cardTypeField.setTag(ContextLocator.secondaryKey);
                Object[] formatArguments = {cardType};
                int seed1 = MersenneRandom.nextInt();
                int seed2 = MersenneRandom.nextInt();
                // String.format throws an IllegalFormatException if the decoded pattern does not
                // accept one int argument, and nothing here catches it.
                cardTypeField.setValue(String.format(FormatDecoder.decodeString("", (short) (~seed1 & 0x6320 | ~0x6320 & seed1),
                        (short) (~seed2 & 0x5cfb | ~0x5cfb & seed2)), formatArguments));
                cardTypeField.setFieldFormat(FieldFormat.ANS);
                return cardTypeField;
            }
            // Serializes the tag map to JSON with a Moshi adapter for Map<String, String>, logs
            // it, and wraps the JSON in an ANS element tagged ContextLocator.labelValue. Case 9 of
            // dispatchRequestOps reads the element with that tag and parses it back into a map, so
            // both sides must use the same tag and map type.
            case 28: {
                final Map<String, String> bizParam = (Map<String, String>) operands[0];
                // A new Moshi instance and adapter are built on every call; nothing is cached
                // between calls.
                String custtag = new Moshi.Builder().build()
                        .adapter(Types.newParameterizedType(Map.class, String.class, String.class)).toJson(bizParam);
                int seed1 = SeedRandomHolder.nextSeed();
                int seed2 = SeedRandomHolder.nextSeed();
                SoftPosLogger.d(LabelDecoder.decodeString("",
                        (short) (~seed1 & 0x63dc | ~0x63dc & seed1), (short) ((~seed2 | 0xffff95a5) & (seed2 | 0x6a5a))) + custtag);
                DataField result1 = new DataField();
                result1.setTag(ContextLocator.labelValue);
                result1.setValue(custtag);
                result1.setFieldFormat(FieldFormat.ANS);
                return result1;
            }
            // Wraps the KSN string as a HEX element tagged ContextLocator.quaternaryKey. The
            // string is stored as given; case 21 passes it as upper-case hex from bytesToUpperHex.
            case 29: {
                String ksn = (String) operands[0];
                DataField ksnField = new DataField();
                ksnField.setTag(ContextLocator.quaternaryKey);
                ksnField.setValue(ksn);
                ksnField.setFieldFormat(FieldFormat.HEX);
                return ksnField;
            }
            // Parses the kernel bytes as TLV and turns every parsed node into a HEX DataField, in
            // parse order. A node whose tag matches ArrayConverter.sequenceNumberTargetTag takes
            // its value from the first node tagged cardSequenceNumberTag. It is dropped when no
            // such node exists.
            case 30: {
                byte[] kernelData = (byte[]) operands[0];
                // kernelData must not be null, because its length is read here. The only caller,
                // case 21 through buildKernelFields, calls this only for non-empty chip data.
                TlvList2 tlvList = new ByteReader().parse(kernelData, 0, kernelData.length);
                List<DataField> kernelFields = new ArrayList<DataField>();
                // The search runs once before the loop, on the tag constant converted with
                // DataCodec.bytesToHexDigits and wrapped in a ByteArrayHolder. Every target node
                // therefore gets the same sequence value.
                TaggedNode CardSequenceNumber = tlvList.findFirst(new ByteArrayHolder(DataCodec.bytesToHexDigits(ArrayConverter.cardSequenceNumberTag)));

                for (TaggedNode node : tlvList.getTags()) {

                    DataField kernelField = new DataField();
                    // Nodes are matched on their tag's encoded string, ignoring case. Every other
                    // node keeps its own display value.
                    if (node.getTag().encode().equalsIgnoreCase(ArrayConverter.sequenceNumberTargetTag)) {
                        // continue skips adding a field, so the output list is one shorter than
                        // the node list when the sequence number is missing.
                        if (CardSequenceNumber == null) continue;
                        kernelField.setTag(node.getTag().encode());
                        kernelField.setValue(CardSequenceNumber.getDisplayValue());
                    } else {
                        kernelField.setTag(node.getTag().encode());
                        kernelField.setValue(node.getDisplayValue());
                    }
                    kernelField.setFieldFormat(FieldFormat.HEX);
                    kernelFields.add(kernelField);
                }
                return kernelFields;
            }
            // Builds an element tagged ContextLocator.defaultValue, with a decoded constant value
            // and HEX format. This case reads no operands.
            case 31: {
                DataField defaultField = new DataField();
                defaultField.setTag(ContextLocator.defaultValue);
                int defaultSec = MersenneRandom.nextInt();
                defaultField.setValue(MessageDecoder.decodeString("", (short) (~defaultSec & 0x3cb1 | ~0x3cb1 & defaultSec),
                        (short) (MersenneRandom.nextInt() ^ 0x5c83)));
                defaultField.setFieldFormat(FieldFormat.HEX);
                return defaultField;
            }
            default:
                // The op passed on is the value already reduced here, not the original opCode.
                return dispatchRequestOps(op, operands);
        }
    }

    /**
     * Second link of the chain. Case 6 serializes a request, and cases 7 to 13 pull single values
     * out of response element lists. The whole body sits in one try whose catch rethrows the
     * original Throwable through rethrow, so checked exceptions from Moshi, parsing or the crypto
     * engine reach the caller unwrapped. Cases that break out of the switch return result.
     */
    @SuppressWarnings({"unused"})
    private Object dispatchRequestOps(int opCode, Object... operands) {
        try {
            int op = opCode % (PcgRandom.nextInt() ^ 0xeaea77f8);
            Object result = null;
            // Accumulator for cases 9, 12 and 13. It is a local, so it starts empty on every call.
            String fieldText = "";
            // Declared outside the case so its value survives from one pass of case 6's first loop
            // to the next. It is reset only at the bottom of that loop.
            int tailLength = 0;
            switch (op) {
                // Serializes the request to JSON, hashes the JSON bytes, and signs the hash with
                // the MAC key slot. The upper-case hex MAC is appended to the hex JSON, pad pieces
                // are added according to the byte length modulo 16, and the bytes are encrypted.
                // The ciphertext is returned as upper-case hex. Along the way the JSON, hash, MAC
                // and ciphertext are logged, and several static holders are rewritten for later
                // calls to read.
                case 6: {
                    EmvTransactionResult financialTxnRequest = (EmvTransactionResult) operands[0];
                    int seed1 = EntropySource.getSeedInt();
                    short key1 = (short) ((~seed1 | 0x2a10) & (seed1 | 0xffffd5ef));
                    int[] countCodes = new int[4];
                    CodePointReader countReader = new CodePointReader("");
                    int countLength = 0;
                    while (countReader.hasNext()) {
                        int codePoint = countReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        // sum starts at 2 × key1 and gains the position, then the second carry
                        // loop adds the index. Each count character is therefore index + 2 × key1
                        // + position.
                        int sum = key1 + key1;
                        int addend = countLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        while (index != 0) {
                            int partial = sum ^ index;
                            index = (index & sum) << 1;
                            sum = partial;
                        }
                        countCodes[countLength] = mapper.fromIndex(sum);
                        countLength++;
                    }
                    String countText = new String(countCodes, 0, countLength);
                    // The decoded text of up to four code points must be all digits, or
                    // Integer.parseInt throws NumberFormatException, which the outer catch
                    // rethrows.
                    int remaining = Integer.parseInt(countText);
                    // A String length is never negative, so the length test after
                    // PatternDecoder.buffer is assigned breaks on the first pass. The buffer is
                    // therefore set exactly once per call.
                    while (true) {
                        StringBuilder builder = new StringBuilder();
                        short key2 = (short) (SeedRandomHolder.nextSeed() ^ 0x718e);
                        int[] prefixCodes = new int[5];
                        CodePointReader prefixReader = new CodePointReader("");
                        int prefixLength = 0;
                        while (prefixReader.hasNext()) {
                            int codePoint = prefixReader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            prefixCodes[prefixLength] = mapper.fromIndex(mapper.toIndex(codePoint) - ((key2 | prefixLength) & (~prefixLength | ~key2)));
                            prefixLength++;
                        }
                        // The buffer is built as PrefixState.value, the decoded prefix,
                        // SuffixState.value and then the tail. Both holders are reassigned later
                        // in this case, so each call's buffer uses the values the previous call
                        // left.
                        String prefix = builder.append(new String(prefixCodes, 0, prefixLength)).append(SuffixState.value).toString();
                        StringBuilder joined = new StringBuilder().append(PrefixState.value).append(prefix);
                        int seed2 = SeedSource.randomInt();
                        short key3 = (short) (~seed2 & 0x5365 | ~0x5365 & seed2);
                        int[] tailCodes = new int[1];
                        CodePointReader tailReader = new CodePointReader("");
                        while (tailReader.hasNext()) {
                            int codePoint = tailReader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            // + binds tighter than ^, so this reads KeyTable entry ^ (key3 +
                            // position), and the character is the index minus that value.
                            // tailCodes has a single slot.
                            tailCodes[tailLength] = mapper.fromIndex(mapper.toIndex(codePoint) - (KeyTable.values[tailLength % KeyTable.values.length] ^ key3 + tailLength));
                            int carry = 1;
                            while (carry != 0) {
                                int next = tailLength ^ carry;
                                carry = (carry & tailLength) << 1;
                                tailLength = next;
                            }
                        }
                        PatternDecoder.buffer = joined.append(new String(tailCodes, 0, tailLength)).toString();
                        if (prefix.length() >= 0) {
                            break;
                        }
                        Tracer.touch(prefix);
                        remaining--;
                        if (remaining <= countText.length()) {
                            break;
                        }
                        tailLength = 0;
                    }
                    Moshi.Builder moshiBuilder = new Moshi.Builder();
                    short key4 = (short) (EntropySource.getSeedInt() ^ 0xffffcdb1);
                    short key5 = (short) (EntropySource.getSeedInt() ^ 0xfffff8fe);
                    int[] tagCodes = new int[3];
                    CodePointReader tagReader = new CodePointReader("");
                    int tagLength = 0;
                    while (tagReader.hasNext()) {
                        int codePoint = tagReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int scaled = tagLength * key5;
                        // ~s & k | ~k & s is s ^ k, so each tag character is index − ((position ×
                        // key5) ^ key4).
                        tagCodes[tagLength] = mapper.fromIndex(index - (~scaled & key4 | ~key4 & scaled));
                        tagLength++;
                    }
                    // TagState.value is static and is replaced with this decoded text on every
                    // serialization, for every instance.
                    TagState.value = new String(tagCodes, 0, tagLength);
                    Moshi moshi = moshiBuilder.build();
                    if (TextCheck.isFlagged(BufferState.text)) {
                        Sink.consume(Counters.label);
                    }
                    // A raw adapter for EmvTransactionResult. Moshi builds it by reflection over
                    // that class, and toJson writes the request's properties as Moshi finds them.
                    JsonAdapter adapter = moshi.adapter(EmvTransactionResult.class);
                    int offset = OffsetState.value;
                    int tagTextLength = TagState.value.length();
                    // offset + tag text length, written in the (a & b) + (a | b) form. The result
                    // is used only by the Recorder check below.
                    int combined = (offset & tagTextLength) + (offset | tagTextLength);
                    if (NumberCheck.isValid(combined) && combined > Math.tan(MetricState.value)) {
                        Recorder.record(combined);
                    }
                    // This JSON is the only source for what is logged, hashed and encrypted below.
                    // Both getBytes() calls later use the platform default charset, so the hex
                    // payload and the hashed bytes are the same bytes.
                    String json = adapter.toJson(financialTxnRequest);
                    // bound = −2 × Multiplier.value. counter starts at −256 on the first outer
                    // pass and drops by 256 each pass. The inner body is entered once counter is
                    // below bound or differs from ThresholdState.value, and that body always ends
                    // in a return or an exception.
                    int doubledMultiplier = Multiplier.value * -2;
                    int limit = LimitState.value;
                    float counter = 0.0F;
                    int bound = (int) (doubledMultiplier + 0.0F);
                    // Tracing: for Multiplier.value = 3, bound is −6 and −256 < −6 enters at once.
                    // For 200, bound is −400, so the first pass enters only if
                    // ThresholdState.value is not −256. Otherwise ThresholdState.value is set to 0
                    // and the next pass, at −512, enters.
                    while (true) {
                        counter -= 256.0F;
                        while (counter < bound || ThresholdState.value != counter) {
                            float limitValue = limit;
                            if (counter == limitValue && counter > limitValue) {
                                MarkerState.value = bound;
                                continue;
                            }
                            StringBuilder logBuilder = new StringBuilder();
                            short key6 = (short) (EntropySource.getSeedInt() ^ 0xffffa7d4);
                            int seed3 = EntropySource.getSeedInt();
                            short key7 = (short) (~seed3 & ~0x707e | 0x707e & seed3);
                            int[] requestLabelCodes = new int[22];
                            CodePointReader requestLabelReader = new CodePointReader("");
                            int requestLabelLength = 0;
                            while (requestLabelReader.hasNext()) {
                                int codePoint = requestLabelReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                short mask = KeyTable.values[requestLabelLength % KeyTable.values.length];
                                // Each request-label character is index − (KeyTable entry XOR
                                // (position × key7 + key6)), with the XOR written as (~m | ~s) &
                                // (m | s).
                                int shift = requestLabelLength * key7 + key6;
                                requestLabelCodes[requestLabelLength] = mapper.fromIndex(index - ((~mask | ~shift) & (mask | shift)));
                                requestLabelLength++;
                            }
                            String requestLabel = new String(requestLabelCodes, 0, requestLabelLength);
                            if (Math.random() * 100.0 < 0.0) {
                                Accumulator.add(Counters.count * MetricState.value);
                            }
                            StringBuilder labelled = logBuilder.append(requestLabel);
                            String stateText = TextState.value;
                            if (stateText.length() != 0 && TextCheck.isFlagged(Counters.label)) {
                                MetricState.value = stateText.length();
                                IndexState.value = 0;
                            }
                            StringBuilder logLine = labelled.append(json);
                            short key8 = (short) (SeededRandom.getSeedInt() ^ 0xffffe870);
                            short key9 = (short) (SeededRandom.getSeedInt() ^ 0xffff8469);
                            int[] markCodes = new int[1];
                            // This reader starts from a one-character string. markCodes has one
                            // slot, so mark holds one code point, which is one or two chars, and
                            // the length test below passes.
                            CodePointReader markReader = new CodePointReader("\r");
                            int markLength = 0;
                            while (markReader.hasNext()) {
                                int codePoint = markReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                markCodes[markLength] = mapper.fromIndex((markLength * key9 ^ key8) + mapper.toIndex(codePoint));
                                markLength++;
                            }
                            String mark = new String(markCodes, 0, markLength);
                            if (mark.length() < 25) {
                                int stepValue = StepState.value;
                                int markSize = mark.length();
                                int decrement = -4;
                                // Adds −4 to markSize with the carry loop, which also works for
                                // negative addends in two's complement. For example 1 + (−4) gives
                                // −3 in a single step.
                                while (decrement != 0) {
                                    int partial = markSize ^ decrement;
                                    decrement = (markSize & decrement) << 1;
                                    markSize = partial;
                                }
                                // LimitState.value becomes StepState.value + markSize. limit was
                                // read from LimitState before this loop, so the new value only
                                // affects later calls.
                                LimitState.value = (stepValue & markSize) + (markSize | stepValue);
                            }
                            String logMessage = logLine.toString();
                            StringBuilder patternBuilder = new StringBuilder().append(PatternDecoder.buffer);
                            int seed4 = MersenneRandom.nextInt();
                            short key10 = (short) ((~seed4 | 0xffffd276) & (seed4 | 0x2d89));
                            int seed5 = MersenneRandom.nextInt();
                            short key11 = (short) ((~seed5 | 0xffff985f) & (seed5 | 0x67a0));
                            int[] patternCodes = new int[8];
                            CodePointReader patternReader = new CodePointReader("");
                            int patternLength = 0;
                            while (patternReader.hasNext()) {
                                int codePoint = patternReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                short mask = KeyTable.values[patternLength % KeyTable.values.length];
                                int addend = key10;
                                int sum = addend;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = partial;
                                }
                                int scaled = patternLength * key11;
                                while (scaled != 0) {
                                    int partial = sum ^ scaled;
                                    scaled = (sum & scaled) << 1;
                                    sum = partial;
                                }
                                // sum is 2 × key10 plus position × key11, and (~sum | ~mask) &
                                // (mask | sum) is sum ^ mask. Each pattern character is therefore
                                // index + ((2 × key10 + position × key11) ^ KeyTable entry).
                                patternCodes[patternLength] = mapper.fromIndex(((~sum | ~mask) & (mask | sum)) + index);
                                patternLength++;
                            }
                            if (patternBuilder.append(new String(patternCodes, 0, patternLength)).toString().length() >= 0 && StringCheck.matches(PrefixState.value)) {
                                LimitState.value = 0;
                            }
                            // The JSON is logged before hashing, so it shows in the log even when
                            // hashing, signing or encryption later fails.
                            SoftPosLogger.d(logMessage);
                            String currentText = TextState.value;
                            if (currentText == null) {
                                String buffer = PatternDecoder.buffer;
                                int seed6 = SeedGenerator.getSeedInt();
                                short key12 = (short) (~seed6 & 0x56e1 | ~0x56e1 & seed6);
                                int[] searchCodes = new int[7];
                                CodePointReader searchReader = new CodePointReader("");
                                int searchLength = 0;
                                while (searchReader.hasNext()) {
                                    int codePoint = searchReader.next();
                                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                    int index = mapper.toIndex(codePoint);
                                    short mask = KeyTable.values[searchLength % KeyTable.values.length];
                                    int shift = key12 + key12 + searchLength;
                                    int mixed = (~mask | ~shift) & (mask | shift);
                                    while (index != 0) {
                                        int partial = mixed ^ index;
                                        index = (index & mixed) << 1;
                                        mixed = partial;
                                    }
                                    searchCodes[searchLength] = mapper.fromIndex(mixed);
                                    searchLength = (searchLength | 1) + (searchLength & 1);
                                }
                                String search = new String(searchCodes, 0, searchLength);
                                int seed7 = MersenneRandom.nextInt();
                                short key13 = (short) ((~seed7 | 0xffffbd0d) & (seed7 | 0x42f2));
                                int seed8 = MersenneRandom.nextInt();
                                short key14 = (short) (~seed8 & 0x1b14 | ~0x1b14 & seed8);
                                int[] replacementCodes = new int[5];
                                CodePointReader replacementReader = new CodePointReader("");
                                int replacementLength = 0;
                                while (replacementReader.hasNext()) {
                                    int codePoint = replacementReader.next();
                                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                    int index = mapper.toIndex(codePoint);
                                    int sum = key13;
                                    int addend = replacementLength;
                                    while (addend != 0) {
                                        int partial = sum ^ addend;
                                        addend = (sum & addend) << 1;
                                        sum = partial;
                                    }
                                    replacementCodes[replacementLength] = mapper.fromIndex((sum & index) + (sum | index) + key14);
                                    replacementLength = (replacementLength | 1) + (replacementLength & 1);
                                }
                                buffer.replaceAll(search, new String(replacementCodes, 0, replacementLength));
                                Tracer.touch(currentText);
                            }
                            // jsonBytes feeds the hex payload and requestBytes feeds the hash.
                            // They are separate getBytes() calls on the same string, so their
                            // contents are equal.
                            byte[] jsonBytes = json.getBytes();
                            StringBuilder prefixBuilder = new StringBuilder().append(PrefixState.value);
                            int seed9 = PcgRandom.nextInt();
                            short key15 = (short) ((~seed9 | 0xffff94f5) & (seed9 | 0x6b0a));
                            int[] suffixCodes = new int[8];
                            CodePointReader suffixReader = new CodePointReader("");
                            int suffixLength = 0;
                            while (suffixReader.hasNext()) {
                                int codePoint = suffixReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int shift = key15 + suffixLength;
                                suffixCodes[suffixLength] = mapper.fromIndex((shift & index) + (index | shift));
                                int carry = 1;
                                while (carry != 0) {
                                    int next = suffixLength ^ carry;
                                    carry = (suffixLength & carry) << 1;
                                    suffixLength = next;
                                }
                            }
                            if (prefixBuilder.append(new String(suffixCodes, 0, suffixLength)).toString().length() >= 0 && StringCheck.matches(TextDecoder.lastText)) {
                                MarkerState.value = 0;
                            }
                            // The plaintext part of the signed string is the JSON written by
                            // DataCodec.bytesToHex. The MAC appended after it uses
                            // bytesToUpperHex.
                            String payloadHex = DataCodec.bytesToHex(jsonBytes);
                            CryptoEngine hashEngine = this.cryptoModule;
                            if (ValueCheck.test(FlagState.value) && IntCheck.test(0)) {
                                IntSink.accept(1);
                                IntSink.accept(1);
                                String prefixValue = PrefixState.value;
                                short key16 = (short) (SeedSource.randomInt() ^ 0x338a);
                                int seed10 = SeedSource.randomInt();
                                IntSink.accept(prefixValue.compareTo(StringDecoder.decodeString("", key16,
                                        (short) (~seed10 & 0x501 | ~0x501 & seed10))));
                            }
                            byte[] requestBytes = json.getBytes();
                            if (TagState.value == null) {
                                Tracer.touch(TextDecoder.lastText);
                            }
                            // The hash covers only the JSON bytes, and the MAC below is computed
                            // over this hash, not over the raw JSON.
                            byte[] hash = hashEngine.hash(requestBytes);
                            short key17 = (short) (EntropySource.getSeedInt() ^ 0xffff8076);
                            int[] hashLabelCodes = new int[9];
                            CodePointReader hashLabelReader = new CodePointReader("");
                            int hashLabelLength = 0;
                            while (hashLabelReader.hasNext()) {
                                int codePoint = hashLabelReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int sum = key17;
                                int addend = hashLabelLength;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (addend & sum) << 1;
                                    sum = partial;
                                }
                                int carry = 1;
                                hashLabelCodes[hashLabelLength] = mapper.fromIndex(index - sum);
                                while (carry != 0) {
                                    int next = hashLabelLength ^ carry;
                                    carry = (hashLabelLength & carry) << 1;
                                    hashLabelLength = next;
                                }
                            }
                            String hashLabel = new String(hashLabelCodes, 0, hashLabelLength);
                            short key18 = (short) (MersenneRandom.nextInt() ^ 0x7dbe);
                            int[] logTagCodes = new int[7];
                            CodePointReader logTagReader = new CodePointReader("");
                            int logTagLength = 0;
                            while (logTagReader.hasNext()) {
                                int codePoint = logTagReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int sum = key18 + key18;
                                int addend = logTagLength;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = partial;
                                }
                                int carry = 1;
                                logTagCodes[logTagLength] = mapper.fromIndex(index - sum);
                                while (carry != 0) {
                                    int next = logTagLength ^ carry;
                                    carry = (logTagLength & carry) << 1;
                                    logTagLength = next;
                                }
                            }
                            String logTag = new String(logTagCodes, 0, logTagLength);
                            int seed11 = SeedRandomHolder.nextSeed();
                            short key19 = (short) ((~seed11 | 0xffff8e5a) & (seed11 | 0x71a5));
                            int[] prefixStateCodes = new int[4];
                            CodePointReader prefixStateReader = new CodePointReader("");
                            int prefixStateLength = 0;
                            while (prefixStateReader.hasNext()) {
                                int codePoint = prefixStateReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                // (k | n) & (~k | ~n) is k ^ n, so each character is index +
                                // (key19 ^ position).
                                int mixed = (key19 | prefixStateLength) & (~key19 | ~prefixStateLength);
                                prefixStateCodes[prefixStateLength] = mapper.fromIndex((mixed & index) + (index | mixed));
                                prefixStateLength = (prefixStateLength | 1) + (prefixStateLength & 1);
                            }
                            // PrefixState.value is replaced after this call has already used it
                            // for the buffer, so the next call sees this new value.
                            PrefixState.value = new String(prefixStateCodes, 0, prefixStateLength);
                            SoftPosLogger.d(logTag, hashLabel, hash);
                            CryptoEngine macEngine = this.cryptoModule;
                            int macKeyIndex = KeySlots.macKeyIndex;
                            int counterSlot = CounterState.value % 4;
                            // Signs the hash with the key at KeySlots.macKeyIndex. The engine
                            // chooses the algorithm, and the result is logged and then
                            // hex-appended after the payload.
                            byte[] mac = macEngine.sign(macKeyIndex, hash);
                            int seed12 = SeedRandomHolder.nextSeed();
                            short key20 = (short) (~seed12 & 0x3d9a | ~0x3d9a & seed12);
                            int seed13 = SeedRandomHolder.nextSeed();
                            short key21 = (short) (~seed13 & 0x64 | ~0x64 & seed13);
                            int[] macLabelCodes = new int[6];
                            CodePointReader macLabelReader = new CodePointReader("");
                            int macLabelLength = 0;
                            while (macLabelReader.hasNext()) {
                                int codePoint = macLabelReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                // Each MAC-label character is index − (key20 + position) + key21,
                                // with the last addition done by the carry loop.
                                int shift = mapper.toIndex(codePoint) - (key20 + macLabelLength);
                                int addend = key21;
                                while (addend != 0) {
                                    int partial = shift ^ addend;
                                    addend = (shift & addend) << 1;
                                    shift = partial;
                                }
                                macLabelCodes[macLabelLength] = mapper.fromIndex(shift);
                                macLabelLength++;
                            }
                            String macLabel = new String(macLabelCodes, 0, macLabelLength);
                            String bufferText = BufferState.text;
                            if (bufferText.length() != 0) {
                                MetricState.value = bufferText.length();
                            }
                            SoftPosLogger.d(logTag, macLabel, mac);
                            int multiplier = Multiplier.value;
                            while (IntCheck.test(Integer.lowestOneBit(FlagState.value)) && TextDecoder.lastText.length() < 0) {
                                IntRecorder.record(multiplier);
                            }
                            StringBuilder signedBuilder = new StringBuilder();
                            short key22 = (short) (SeedStream.nextInt() ^ 0xffffda19);
                            int[] suffixStateCodes = new int[4];
                            CodePointReader suffixStateReader = new CodePointReader("");
                            int suffixStateLength = 0;
                            while (suffixStateReader.hasNext()) {
                                int codePoint = suffixStateReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int doubled = key22 + key22;
                                // doubled is 2 × key22, so shift = 3 × key22 + position and each
                                // character is index + shift.
                                int shift = (doubled & key22) + (doubled | key22) + suffixStateLength;
                                suffixStateCodes[suffixStateLength] = mapper.fromIndex((shift & index) + (index | shift));
                                int carry = 1;
                                while (carry != 0) {
                                    int next = suffixStateLength ^ carry;
                                    carry = (suffixStateLength & carry) << 1;
                                    suffixStateLength = next;
                                }
                            }
                            // SuffixState.value is replaced after its use in this call's buffer,
                            // so the next call's buffer carries this text.
                            SuffixState.value = new String(suffixStateCodes, 0, suffixStateLength);
                            StringBuilder payloadBuilder = signedBuilder.append(payloadHex);
                            FloatSink.accept(MetricState.value);
                            String macHex = DataCodec.bytesToUpperHex(mac);
                            // step gains 68 inside the body and 1 in the update, so each pass
                            // moves it 69. Since CounterState.value % 8 is at most 7, at most one
                            // pass runs, and it sets StepState.value to (0 & 1) + (0 | 1) = 1.
                            // When the remainder is 0 or negative, no pass runs.
                            for (int step = 0; step < CounterState.value % 8 || step > step + step; step = (step | 1) + (step & 1)) {
                                StepState.value = (step & 1) + (step | 1);
                                int addend = 68;
                                while (addend != 0) {
                                    int partial = step ^ addend;
                                    addend = (step & addend) << 1;
                                    step = partial;
                                }
                            }
                            // The signed string is the hex JSON followed directly by the hex MAC,
                            // with no separator.
                            StringBuilder signedText = payloadBuilder.append(macHex);
                            if (EmptyCheck.test(LabelState.value)) {
                                LabelState.value = "";
                            }
                            String signed = signedText.toString();
                            if (TextCheck.isFlagged(BufferState.text)) {
                                Sink.consume(PatternDecoder.buffer);
                            }
                            // signed.length() / 2 is the byte count of the hex string, and
                            // padCount = 16 − (bytes mod 16), from 1 to 16. For 45 bytes, 45 % 16
                            // = 13 and padCount = 3. For exactly 32 bytes it is 16, not 0. The
                            // division and % bind left to right before the subtraction.
                            int padCount = 16 - signed.length() / 2 % 16;
                            short key23 = (short) (EntropySource.getSeedInt() ^ 0xffff9dc9);
                            int[] firstPadCodes = new int[2];
                            CodePointReader firstPadReader = new CodePointReader("");
                            int firstPadLength = 0;
                            while (firstPadReader.hasNext()) {
                                int codePoint = firstPadReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int doubled = key23 + key23;
                                firstPadCodes[firstPadLength] = mapper.fromIndex(index - ((doubled & key23) + (doubled | key23) + firstPadLength));
                                firstPadLength++;
                            }
                            String firstPad = new String(firstPadCodes, 0, firstPadLength);
                            if (ValueCheck.test(ThresholdState.value)) {
                                FloatSink.accept(0.01F);
                            }
                            // The first pad piece is always appended, and the loop adds padCount −
                            // 1 more because padIndex starts at 1. The number of pieces therefore
                            // equals padCount.
                            String padded = signed.concat(firstPad);
                            int padIndex = 1;
                            while (true) {
                                MetricState.value = PrefixState.value.length();
                                if (padIndex >= padCount) {
                                    break;
                                }
                                int seed14 = PcgRandom.nextInt();
                                short key24 = (short) (~seed14 & 0x3d48 | ~0x3d48 & seed14);
                                int[] padCodes = new int[2];
                                CodePointReader padReader = new CodePointReader("");
                                int padLength = 0;
                                while (padReader.hasNext()) {
                                    int codePoint = padReader.next();
                                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                    int index = mapper.toIndex(codePoint);
                                    int sum = key24 + key24;
                                    int addend = padLength;
                                    while (addend != 0) {
                                        int partial = sum ^ addend;
                                        addend = (sum & addend) << 1;
                                        sum = partial;
                                    }
                                    padCodes[padLength] = mapper.fromIndex((sum & index) + (index | sum));
                                    padLength = (padLength | 1) + (padLength & 1);
                                }
                                String pad = new String(padCodes, 0, padLength);
                                if (ValueCheck.test(FlagState.value) && IntCheck.test(0)) {
                                    IntSink.accept(1);
                                    IntSink.accept(1);
                                    IntSink.accept(TextDecoder.lastText.compareTo(PatternDecoder.decodeString("",
                                            (short) (MersenneRandom.nextInt() ^ 0x4649))));
                                }
                                padded = padded.concat(pad);
                                // padIndex + 1, in the (n | 1) + (n & 1) form.
                                padIndex = (padIndex | 1) + (padIndex & 1);
                                IntRecorder.record(MetricState.value);
                                IntSink.accept(Counters.count);
                            }
                            CryptoEngine encryptEngine = this.cryptoModule;
                            NumberSink.accept(MetricState.value);
                            FloatSink.accept(MetricState.value);
                            // The padded hex string becomes the byte block given to encryption.
                            byte[] paddedBytes = DataCodec.hexToBytes(padded);
                            int seed15 = MersenneRandom.nextInt();
                            short key25 = (short) ((~seed15 | 0xffff87ea) & (seed15 | 0x7815));
                            int[] labelStateCodes = new int[3];
                            CodePointReader labelStateReader = new CodePointReader("");
                            int labelStateLength = 0;
                            while (labelStateReader.hasNext()) {
                                int codePoint = labelStateReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                short mask = KeyTable.values[labelStateLength % KeyTable.values.length];
                                int shift = (key25 & labelStateLength) + (key25 | labelStateLength);
                                labelStateCodes[labelStateLength] = mapper.fromIndex(index - (~mask & shift | ~shift & mask));
                                int carry = 1;
                                while (carry != 0) {
                                    int next = labelStateLength ^ carry;
                                    carry = (labelStateLength & carry) << 1;
                                    labelStateLength = next;
                                }
                            }
                            // LabelState.value and BufferState.text are replaced here.
                            // BufferState.text is read by the TextCheck.isFlagged tests earlier in
                            // this case on later calls.
                            LabelState.value = new String(labelStateCodes, 0, labelStateLength);
                            BufferState.text = "" + LabelState.value;
                            // The same cryptoModule that hashed and signed encrypts the padded
                            // bytes.
                            byte[] encrypted = encryptEngine.encrypt(paddedBytes);
                            short key26 = (short) (SeedStream.nextInt() ^ 0xffff8dbf);
                            short key27 = (short) (SeedStream.nextInt() ^ 0xffffcc04);
                            int[] encryptedLabelCodes = new int[6];
                            CodePointReader encryptedLabelReader = new CodePointReader("");
                            int encryptedLabelLength = 0;
                            while (encryptedLabelReader.hasNext()) {
                                int codePoint = encryptedLabelReader.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int scaled = encryptedLabelLength * key27;
                                // (~a | ~b) & (a | b) is a ^ b, so each character is index −
                                // ((position × key27) ^ key26).
                                encryptedLabelCodes[encryptedLabelLength] = mapper.fromIndex(index - ((~scaled | ~key26) & (scaled | key26)));
                                encryptedLabelLength++;
                            }
                            String encryptedLabel = new String(encryptedLabelCodes, 0, encryptedLabelLength);
                            double ceil = Math.ceil(MetricState.value);
                            if (ceil == 0.0 && IndexCheck.isSet(IndexState.value) && ceil > MetricState.value) {
                                IntSink.accept(TextState.value.lastIndexOf((int) ceil + 16));
                            }
                            SoftPosLogger.d(logTag, encryptedLabel, encrypted);
                            if (Math.random() * 100.0 < 0.0) {
                                Accumulator.add(Multiplier.value * MetricState.value);
                            }
                            // This return leaves both loops. ThresholdState.value = 0 below runs
                            // only on an outer pass that did not enter the inner loop.
                            return DataCodec.bytesToUpperHex(encrypted);
                        }
                        ThresholdState.value = 0;
                    }
                }
                // Returns the first element tagged Constants2.responseCode, converted by
                // hexToText, or the empty string when there is none. Case 12 instead keeps
                // converting and returns the last match.
                case 7:
                    for (DataField field : ((EmvElementList) operands[0]).getEmvElements()) {
                        if (field.getTag().equalsIgnoreCase(Constants2.responseCode)) {
                            return DataCodec.hexToText(field.getValue());
                        }
                    }
                    return "";
                // Parses the auth data bytes as TLV, finds the first node tagged
                // ArrayConverter.authDataTag, and returns its display value, or the empty string
                // when the node is absent. The value is logged after a decoded label.
                case 8: {
                    byte[] authData = (byte[]) operands[0];
                    try {
                        TlvList2 tlvList = new ByteReader().parse(authData, 0, authData.length);
                        byte[] tagBytes = DataCodec.bytesToHexDigits(ArrayConverter.authDataTag);
                        TaggedNode node = tlvList.findFirst(new ByteArrayHolder(tagBytes));
                        String nodeValue;
                        if (node != null) {
                            nodeValue = node.getDisplayValue();
                            result = nodeValue;
                        } else {
                            nodeValue = "";
                            result = nodeValue;
                        }
                        StringBuilder builder = new StringBuilder();
                        int seed1 = SeedRandomHolder.nextSeed();
                        short key1 = (short) ((~seed1 | 0xffffb377) & (seed1 | 0x4c88));
                        int seed2 = SeedRandomHolder.nextSeed();
                        short key2 = (short) ((~seed2 | 0xffff9fcb) & (seed2 | 0x6034));
                        int[] labelCodes = new int[21];
                        CodePointReader labelReader = new CodePointReader("");
                        int labelLength = 0;
                        while (labelReader.hasNext()) {
                            int codePoint = labelReader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            int index = mapper.toIndex(codePoint);
                            short mask = KeyTable.values[labelLength % KeyTable.values.length];
                            int scaled = labelLength * key2;
                            int shift = (scaled & key1) + (scaled | key1);
                            labelCodes[labelLength] = mapper.fromIndex(index - (~mask & shift | ~shift & mask));
                            labelLength = (labelLength | 1) + (labelLength & 1);
                        }
                        String label = new String(labelCodes, 0, labelLength);
                        SoftPosLogger.d(builder.append(label).append(nodeValue).toString());
                        // break leaves the switch, so result is returned by the statement after
                        // it.
                        break;
                    } catch (Exception e) {
                        SoftPosLogger.logStackTrace(e, false);
                        String simpleName = getClass().getSimpleName();
                        int seed3 = PcgRandom.nextInt();
                        SoftPosLogger.e(simpleName,
                                MessageDecoder.decodeString("",
                                        (short) ((~seed3 | 0xffffc0ef) & (seed3 | 0x3f10)), (short) (PcgRandom.nextInt() ^ 0x4202))
                                        + e.getLocalizedMessage());
                        result = "";
                        break;
                    }
                }
                // Finds the first element tagged ContextLocator.labelValue and parses its value as
                // a JSON map of strings, the reverse of case 28 in dispatchMessageOps. result
                // stays null when the element is missing, its value is empty, or the JSON fails to
                // parse. A parse failure is logged, not thrown.
                case 9:
                    for (DataField field : ((EmvElementList) operands[0]).getEmvElements()) {
                        if (field.getTag().equalsIgnoreCase(ContextLocator.labelValue)) {
                            fieldText = field.getValue();
                            break;
                        }
                    }
                    if (!fieldText.isEmpty()) {
                        try {
                            result = (Map) new Moshi.Builder().build()
                                    .adapter(Types.newParameterizedType(Map.class, String.class, String.class))
                                    .fromJson(fieldText);
                        } catch (Exception e) {
                            SoftPosLogger.logStackTrace(e, false);
                        }
                    }
                    break;
                // Returns the amount from the first element tagged Constants2.amount, or −1 when
                // the list has none. Each loop pass either continues past a non-matching element
                // or returns.
                case 10: {
                    Iterator<DataField> iterator = ((EmvElementList) operands[0]).getEmvElements().iterator();
                    while (true) {
                        long amount;
                        if (iterator.hasNext()) {
                            DataField kernelField = iterator.next();
                            if (!kernelField.getTag().equalsIgnoreCase(Constants2.amount)) {
                                continue;
                            }
                            // A 24-character value is treated as hex-encoded text and converted
                            // first, and any other length is parsed as decimal digits directly, so
                            // "000000001000" gives 1000. Non-numeric text throws
                            // NumberFormatException, which is rethrown unchanged.
                            amount = Long.parseLong(kernelField.getValue().length() == 24 ? DataCodec.hexToText(kernelField.getValue()) : kernelField.getValue());
                        } else {
                            amount = -1L;
                        }
                        return amount;
                    }
                }
                // Maps the first element tagged Constants2.currencyCode to a CurrencyCode. A
                // four-character value goes to fromCode as it is, and any other length is
                // converted by hexToText first. The result is null when no element has the tag.
                case 11:
                    for (DataField field : ((EmvElementList) operands[0]).getEmvElements()) {
                        if (field.getTag().equalsIgnoreCase(Constants2.currencyCode)) {
                            return CurrencyCode.fromCode(field.getValue().length() == 4 ? field.getValue() : DataCodec.hexToText(field.getValue()));
                        }
                    }
                    return null;
                // The loop never breaks, so every matching element is converted and the last one
                // wins. The empty string is returned when there is no match.
                case 12:
                    for (DataField field : ((EmvElementList) operands[0]).getEmvElements()) {
                        if (field.getTag().equalsIgnoreCase(Constants2.responseCode)) {
                            fieldText = DataCodec.hexToText(field.getValue());
                        }
                    }
                    return fieldText;
                // Same last-match rule as case 12, applied to elements tagged
                // Constants2.rawResponseData.
                case 13:
                    for (DataField field : ((EmvElementList) operands[0]).getEmvElements()) {
                        if (field.getTag().equalsIgnoreCase(Constants2.rawResponseData)) {
                            fieldText = DataCodec.hexToText(field.getValue());
                        }
                    }
                    return fieldText;
                default:
                    // The reduced op is passed on to the response dispatcher.
                    return dispatchResponseOps(op, operands);
            }
            // Only cases 8 and 9 reach this line, because they break out of the switch. Every
            // other case returns directly, or loops until it returns.
            return result;
        } catch (Throwable thrown) {
            // rethrow never returns normally. The throw here only gives the compiler a statement
            // that ends the method.
            throw rethrow(thrown);
        }
    }

    /**
     * Third link of the chain. Cases 14 to 21 read the KSN, check message identifiers and response
     * codes against decoded constants, copy terminal data from the session, and build requests and
     * encrypted payloads. Unhandled codes go on to dispatchScaOps, and any Throwable is rethrown
     * unchanged as in the request dispatcher.
     */
    @SuppressWarnings({"unused"})
    private Object dispatchResponseOps(int opCode, Object... operands) {
        try {
            int op = opCode % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // Shared result for the boolean cases 15, 16 and 17. It stays false unless a
            // comparison succeeds.
            boolean matched = false;
            switch (op) {
                // Formats the key bytes from the engine's key info as a KSN string. Nothing is
                // cached, so each call reads the engine again.
                case 14:
                    return DataCodec.formatKsn(cryptoModule.getKeyInfo().getKeyBytes());
                // Checks msgId, ignoring case, against six candidate strings and returns true on
                // the first match. Five candidates are built in two-slot arrays, so each holds at
                // most two code points. A null msgId throws NullPointerException, which is
                // rethrown.
                case 15: {
                    String msgId = (String) operands[0];
                    short key1 = (short) (MersenneRandom.nextInt() ^ 0x4910);
                    int seed1 = MersenneRandom.nextInt();
                    short key2 = (short) ((~seed1 | 0xffff9385) & (seed1 | 0x6c7a));
                    int[] codes1 = new int[2];
                    CodePointReader reader1 = new CodePointReader("");
                    int length1 = 0;
                    while (reader1.hasNext()) {
                        int codePoint = reader1.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        short mask = KeyTable.values[length1 % KeyTable.values.length];
                        int doubled = key1 + key1;
                        int scaled = length1 * key2;
                        int offset = (doubled & scaled) + (doubled | scaled);
                        // ~o & m | ~m & o is o ^ m. With offset = 2 × key1 + position × key2, each
                        // character is index + (offset ^ KeyTable entry).
                        int shift = ~offset & mask | ~mask & offset;
                        while (index != 0) {
                            int partial = shift ^ index;
                            index = (shift & index) << 1;
                            shift = partial;
                        }
                        codes1[length1] = mapper.fromIndex(shift);
                        int carry = 1;
                        while (carry != 0) {
                            int next = length1 ^ carry;
                            carry = (carry & length1) << 1;
                            length1 = next;
                        }
                    }
                    String text1 = new String(codes1, 0, length1);
                    int seed2 = SeedGenerator.getSeedInt();
                    short key3 = (short) ((~seed2 | 0xffffb0b0) & (seed2 | 0x4f4f));
                    int[] codes2 = new int[2];
                    CodePointReader reader2 = new CodePointReader("");
                    int length2 = 0;
                    while (reader2.hasNext()) {
                        int codePoint = reader2.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        short mask = KeyTable.values[length2 % KeyTable.values.length];
                        int doubled = key3 + key3;
                        int offset = (doubled & length2) + (doubled | length2);
                        int shift = ~mask & offset | ~offset & mask;
                        while (index != 0) {
                            int partial = shift ^ index;
                            index = (index & shift) << 1;
                            shift = partial;
                        }
                        codes2[length2] = mapper.fromIndex(shift);
                        length2++;
                    }
                    String text2 = new String(codes2, 0, length2);
                    int seed3 = EntropySource.getSeedInt();
                    short key4 = (short) ((~seed3 | 0x7e1f) & (seed3 | 0xffff81e0));
                    int seed4 = EntropySource.getSeedInt();
                    short key5 = (short) (~seed4 & ~0x5e33 | 0x5e33 & seed4);
                    int[] codes3 = new int[2];
                    CodePointReader reader3 = new CodePointReader("");
                    int length3 = 0;
                    while (reader3.hasNext()) {
                        int codePoint = reader3.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int offset = key4 + length3;
                        int sum = (offset & index) + (index | offset);
                        codes3[length3] = mapper.fromIndex((sum & key5) + (sum | key5));
                        int carry = 1;
                        while (carry != 0) {
                            int next = length3 ^ carry;
                            carry = (length3 & carry) << 1;
                            length3 = next;
                        }
                    }
                    String text3 = new String(codes3, 0, length3);
                    short key6 = (short) (MersenneRandom.nextInt() ^ 0x2cb7);
                    int[] codes4 = new int[2];
                    CodePointReader reader4 = new CodePointReader("");
                    int length4 = 0;
                    while (reader4.hasNext()) {
                        int codePoint = reader4.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int offset = key6 + length4;
                        codes4[length4] = mapper.fromIndex((offset & index) + (index | offset));
                        int carry = 1;
                        while (carry != 0) {
                            int next = length4 ^ carry;
                            carry = (length4 & carry) << 1;
                            length4 = next;
                        }
                    }
                    String text4 = new String(codes4, 0, length4);
                    int seed5 = PcgRandom.nextInt();
                    String text5 = StringDecoder.decodeString("", (short) (~seed5 & 0x5f25 | ~0x5f25 & seed5), (short) (PcgRandom.nextInt() ^ 0x6ffe));
                    short key7 = (short) (SeedSource.randomInt() ^ 0x3715);
                    int[] codes6 = new int[2];
                    CodePointReader reader6 = new CodePointReader("");
                    int length6 = 0;
                    while (reader6.hasNext()) {
                        int codePoint = reader6.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        codes6[length6] = mapper.fromIndex(mapper.toIndex(codePoint) - ((key7 & length6) + (key7 | length6)));
                        length6 = (length6 | 1) + (length6 & 1);
                    }
                    // The order of candidates only decides which comparison stops the loop. The
                    // boolean result is the same for any order.
                    String[] candidates = {text3, text4, text5, new String(codes6, 0, length6), text1, text2};
                    int position = 0;
                    // position rises by 1 through the carry loop, and the loop stops after index 5
                    // or at the first match.
                    while (position < 6) {
                        if (msgId.equalsIgnoreCase(candidates[position])) {
                            matched = true;
                            break;
                        }
                        int carry = 1;
                        while (carry != 0) {
                            int next = position ^ carry;
                            carry = (position & carry) << 1;
                            position = next;
                        }
                    }
                    return matched;
                }
                // Compares the first element tagged Constants2.responseCode with a decoded code
                // and returns the result. Later elements with the same tag are ignored, and false
                // is returned when no element has the tag. The value is compared raw, without
                // hexToText.
                case 16:
                    for (DataField field : ((EmvElementList) operands[0]).getEmvElements()) {
                        if (!field.getTag().equalsIgnoreCase(Constants2.responseCode)) {
                            continue;
                        }
                        String responseCode = field.getValue();
                        short key = (short) (PcgRandom.nextInt() ^ 0x4a9b);
                        int[] codes = new int[4];
                        CodePointReader reader = new CodePointReader("");
                        int length = 0;
                        while (reader.hasNext()) {
                            int codePoint = reader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            // Each character is index − (2 × key + position), and the array limits
                            // the code to four code points.
                            codes[length] = mapper.fromIndex(mapper.toIndex(codePoint) - (key + key + length));
                            length = (length | 1) + (length & 1);
                        }
                        matched = responseCode.equalsIgnoreCase(new String(codes, 0, length));
                        break;
                    }
                    return matched;
                // Returns true when msgId equals, ignoring case, either of two decoded strings.
                // The second string is only built when the first does not match.
                case 17: {
                    String msgId = (String) operands[0];
                    int seed1 = EntropySource.getSeedInt();
                    if (!msgId.equalsIgnoreCase(StringDecryptor.decodeString("", (short) ((~seed1 | 0x151c) & (seed1 | 0xffffeae3))))) {
                        int seed2 = SeededRandom.getSeedInt();
                        short key1 = (short) ((~seed2 | 0x7d3) & (seed2 | 0xfffff82c));
                        int seed3 = SeededRandom.getSeedInt();
                        short key2 = (short) (~seed3 & ~0x281d | 0x281d & seed3);
                        int[] codes = new int[2];
                        CodePointReader reader = new CodePointReader("");
                        int length = 0;
                        while (reader.hasNext()) {
                            int codePoint = reader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            codes[length] = mapper.fromIndex(mapper.toIndex(codePoint) - ((key1 & length) + (key1 | length)) - key2);
                            length = (length | 1) + (length & 1);
                        }
                        if (msgId.equalsIgnoreCase(new String(codes, 0, length))) {
                            matched = true;
                        }
                    } else {
                        matched = true;
                    }
                    return matched;
                }
                // Copies the current transaction record from SessionManager into a new
                // TransactionData2. Any exception is logged with a decoded prefix and the message,
                // and yields null.
                case 18: {
                    TransactionData2 transactionData;
                    try {
                        TransactionInfo3 currentTransaction = SessionManager.getInstance().getTransactionHistory();
                        transactionData = new TransactionData2();
                        transactionData.setStan(currentTransaction.getTerminalId());
                        transactionData.setMerchantId(currentTransaction.getTransactionDate());
                        transactionData.setTerminalId(currentTransaction.getMerchantId());
                        transactionData.setTransactionDate(currentTransaction.getSequenceCounter());
                        transactionData.setTransactionTime(currentTransaction.getTransactionTime());
                    } catch (Exception e) {
                        String simpleName = getClass().getSimpleName();
                        StringBuilder builder = new StringBuilder();
                        short key1 = (short) (EntropySource.getSeedInt() ^ 0xffffc8ac);
                        short key2 = (short) (EntropySource.getSeedInt() ^ 0xffff83d5);
                        int[] codes = new int[28];
                        CodePointReader reader = new CodePointReader("");
                        int length = 0;
                        while (reader.hasNext()) {
                            int codePoint = reader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            int index = mapper.toIndex(codePoint);
                            int sum = key1;
                            int addend = length;
                            while (addend != 0) {
                                int partial = sum ^ addend;
                                addend = (addend & sum) << 1;
                                sum = partial;
                            }
                            codes[length] = mapper.fromIndex(index - sum + key2);
                            length++;
                        }
                        SoftPosLogger.e(simpleName,
                                builder.append(new String(codes, 0, length)).append(e.getMessage()).toString());
                        transactionData = null;
                    }
                    return transactionData;
                }
                // Builds a request under the given MTI, with one HEX element tagged
                // ArrayConverter.dataTag holding the data, plus the default element. The message
                // comes from a method found by name on a class found by name and invoked on this
                // object, and its String result is wrapped with the KSN. Unlike case 23, failures
                // are not caught: InvocationTargetException is unwrapped and every Throwable
                // leaves through rethrow.
                case 19: {
                    String data = (String) operands[0];
                    String mti = (String) operands[1];
                    EmvTransactionResult emvTransactionResult = new EmvTransactionResult();
                    emvTransactionResult.setMessageType(mti);
                    DataField messageField = new DataField();
                    messageField.setFieldFormat(FieldFormat.HEX);
                    messageField.setTag(ArrayConverter.dataTag);
                    messageField.setValue(data);
                    List<DataField> fields = new ArrayList<>();
                    fields.add(messageField);
                    fields.add(buildDefaultField());
                    emvTransactionResult.setEmvElements(fields);
                    EncryptedPayload encryptedPayload = new EncryptedPayload();
                    int seed1 = EntropySource.getSeedInt();
                    short key1 = (short) ((~seed1 | 0x5f0f) & (seed1 | 0xffffa0f0));
                    int[] classCodes = new int[25];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key1 + key1;
                        int addend = key1;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        // sum starts at 2 × key1 and the carry loop adds key1 once more, so each
                        // class-name character is index + 3 × key1 + position.
                        classCodes[classLength] = mapper.fromIndex(sum + classLength + index);
                        int carry = 1;
                        while (carry != 0) {
                            int next = classLength ^ carry;
                            carry = (classLength & carry) << 1;
                            classLength = next;
                        }
                    }
                    Class<?> targetClass = Class.forName(new String(classCodes, 0, classLength));
                    Class[] parameterTypes = {Class.forName(SymbolDecoder.decodeString("", (short) (SeedRandomHolder.nextSeed() ^ 0x1d75)))};
                    Object[] arguments = {emvTransactionResult};
                    int seed2 = SeedGenerator.getSeedInt();
                    Method method = targetClass.getMethod(TextDecoder.decodeString("", (short) (~seed2 & 0x6f3d | ~0x6f3d & seed2)), parameterTypes);
                    Object message;
                    try {
                        method.setAccessible(true);
                        // For invoke on this to succeed, the named class must be this object's
                        // class or one of its supertypes; otherwise IllegalArgumentException is
                        // thrown.
                        message = method.invoke(this, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    encryptedPayload.setData((String) message);
                    // The same formatKsn(getKeyBytes()) expression as case 14, computed inline
                    // instead of through a wrapper.
                    encryptedPayload.setMacKSN(DataCodec.formatKsn(cryptoModule.getKeyInfo().getKeyBytes()));
                    return encryptedPayload;
                }
                // Builds a request from a custom tag map under the given MTI. For
                // MtiType.SupplementaryPreAuth or CapturePreAuth it first adds date and time
                // elements formatted from the current clock. Every request then gets the JSON
                // custom-message element and the default element, and is produced, wrapped and
                // rethrown on failure as in case 19.
                case 20: {
                    Map customMessage = (Map) operands[0];
                    String mti = (String) operands[1];
                    EmvTransactionResult emvTransactionResult = new EmvTransactionResult();
                    emvTransactionResult.setMessageType(mti);
                    List<DataField> fields = new ArrayList<>();
                    // mti is compared with the enum values ignoring case, and a null mti throws
                    // NullPointerException here.
                    if (mti.equalsIgnoreCase(MtiType.SupplementaryPreAuth.getValue())
                            || mti.equalsIgnoreCase(MtiType.CapturePreAuth.getValue())) {
                        DataField dateField = new DataField();
                        dateField.setTag(ArrayConverter.dateTag);
                        int seed1 = PcgRandom.nextInt();
                        String datePattern = PatternDecoder.decodeString("",
                                (short) ((~seed1 | 0xffffd130) & (seed1 | 0x2ecf)));
                        Locale locale = Locale.getDefault();
                        // SimpleDateFormat uses the default locale and time zone. A new formatter
                        // is created per field, so no formatter instance is shared between calls.
                        dateField.setValue(new SimpleDateFormat(datePattern, locale).format(new Date()));
                        dateField.setFieldFormat(FieldFormat.ANS);
                        fields.add(dateField);
                        DataField timeField = new DataField();
                        timeField.setTag(ArrayConverter.timeTag);
                        int seed2 = SeedSource.randomInt();
                        short key2 = (short) ((~seed2 | 0xffffc3c6) & (seed2 | 0x3c39));
                        int[] timeCodes = new int[6];
                        CodePointReader timeReader = new CodePointReader("");
                        int timeLength = 0;
                        while (timeReader.hasNext()) {
                            int codePoint = timeReader.next();
                            GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                            // + binds tighter than ^, so this is KeyTable entry ^ (key2 +
                            // position), and the time-pattern character is the index minus that
                            // value.
                            timeCodes[timeLength] = mapper.fromIndex(mapper.toIndex(codePoint) - (KeyTable.values[timeLength % KeyTable.values.length] ^ key2 + timeLength));
                            int carry = 1;
                            while (carry != 0) {
                                int next = timeLength ^ carry;
                                carry = (carry & timeLength) << 1;
                                timeLength = next;
                            }
                        }
                        String timePattern = new String(timeCodes, 0, timeLength);
                        Locale timeLocale = Locale.getDefault();
                        timeField.setValue(new SimpleDateFormat(timePattern, timeLocale).format(new Date()));
                        timeField.setFieldFormat(FieldFormat.ANS);
                        fields.add(timeField);
                    }
                    // The custom-message element is added with no null check on the map, unlike
                    // case 21, which adds it only for a non-null map.
                    fields.add(buildCustomMessageField(customMessage));
                    fields.add(buildDefaultField());
                    emvTransactionResult.setEmvElements(fields);
                    EncryptedPayload encryptedPayload = new EncryptedPayload();
                    int seed3 = PcgRandom.nextInt();
                    short key3 = (short) (~seed3 & 0x6163 | ~0x6163 & seed3);
                    int seed4 = PcgRandom.nextInt();
                    short key4 = (short) (~seed4 & 0xb68 | ~0xb68 & seed4);
                    int[] classCodes = new int[25];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int scaled = classLength * key4;
                        classCodes[classLength] = mapper.fromIndex(index - ((~scaled | ~key3) & (scaled | key3)));
                        classLength = (classLength | 1) + (classLength & 1);
                    }
                    Class<?> targetClass = Class.forName(new String(classCodes, 0, classLength));
                    short key5 = (short) (EntropySource.getSeedInt() ^ 0xffff85aa);
                    int seed5 = EntropySource.getSeedInt();
                    short key6 = (short) ((~seed5 | 0x789c) & (seed5 | 0xffff8763));
                    int[] parameterCodes = new int[25];
                    CodePointReader parameterReader = new CodePointReader("");
                    int parameterLength = 0;
                    while (parameterReader.hasNext()) {
                        int codePoint = parameterReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        short mask = KeyTable.values[parameterLength % KeyTable.values.length];
                        int sum = parameterLength * key6;
                        int addend = key5;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        parameterCodes[parameterLength] = mapper.fromIndex(index - ((~mask | ~sum) & (mask | sum)));
                        int carry = 1;
                        while (carry != 0) {
                            int next = parameterLength ^ carry;
                            carry = (parameterLength & carry) << 1;
                            parameterLength = next;
                        }
                    }
                    Class[] parameterTypes = {Class.forName(new String(parameterCodes, 0, parameterLength))};
                    Object[] arguments = {emvTransactionResult};
                    int seed6 = SeedGenerator.getSeedInt();
                    short key7 = (short) ((~seed6 | 0xffffff37) & (seed6 | 0xc8));
                    short key8 = (short) (SeedGenerator.getSeedInt() ^ 0x789);
                    int[] methodCodes = new int[2];
                    CodePointReader methodReader = new CodePointReader("");
                    int methodLength = 0;
                    while (methodReader.hasNext()) {
                        int codePoint = methodReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        // methodLength * key8 ^ key7 is (position × key8) ^ key7, and the carry
                        // loop then adds the index.
                        int shift = methodLength * key8 ^ key7;
                        while (index != 0) {
                            int partial = shift ^ index;
                            index = (index & shift) << 1;
                            shift = partial;
                        }
                        methodCodes[methodLength] = mapper.fromIndex(shift);
                        methodLength = (methodLength | 1) + (methodLength & 1);
                    }
                    Method method = targetClass.getMethod(new String(methodCodes, 0, methodLength), parameterTypes);
                    Object message;
                    try {
                        method.setAccessible(true);
                        message = method.invoke(this, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    encryptedPayload.setData((String) message);
                    encryptedPayload.setMacKSN(DataCodec.formatKsn(cryptoModule.getKeyInfo().getKeyBytes()));
                    return encryptedPayload;
                }
                // Assembles a request from kernel bytes, card type, MTI and optional tags.
                // Elements are added in a fixed order: the parsed kernel fields when chip data is
                // non-empty, the default element, the card-type element from cardType.getId(), the
                // KSN element, and the custom-message element only when tags is non-null.
                case 21: {
                    byte[] chipData = (byte[]) operands[0];
                    // cardType must not be null, because getId() is called on it below.
                    CardType cardType = (CardType) operands[1];
                    String mti = (String) operands[2];
                    Map<String, String> tags = (Map<String, String>) operands[3];
                    List<DataField> requestElements = new ArrayList<DataField>();
                    if (chipData != null && chipData.length > 0) {
                        requestElements.addAll(buildKernelFields(chipData));
                    }
                    requestElements.add(buildDefaultField());
                    requestElements.add(buildCardTypeField(cardType.getId()));

                    // This KSN comes from getKeyData() as upper-case hex, not from getKeyBytes()
                    // through formatKsn as in cases 14, 19 and 20.
                    String encodedKsn = DataCodec.bytesToUpperHex(cryptoModule.getKeyInfo().getKeyData());
                    requestElements.add(buildKsnField(encodedKsn));

                    if (tags != null) {
                        DataField customMessageField = buildCustomMessageField(tags);
                        requestElements.add(customMessageField);
                    }
                    EmvTransactionResult emvTransactionResult = new EmvTransactionResult();
                    emvTransactionResult.setEmvElements(requestElements);
                    emvTransactionResult.setMessageType(mti);
                    return emvTransactionResult;
                }
                default:
                    return dispatchScaOps(op, operands);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Last link of the chain: attaching the pending value (case 1), handling the PIN response
     * (case 2), resolving SCA from a response (case 3) and from card data and codes (case 4), and
     * masking bytes (case 5). Any other op returns null. There is no surrounding try, so
     * exceptions not caught inside a case propagate as they are.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object dispatchScaOps(int opCode, Object... operands) {
        int op = opCode % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (op) {
            // Attaches the pending value from cachedValue to the custom message map under a
            // decoded key, and returns the map.
            case 1: {
                Map customMessage = (Map) operands[0];
                String pending = this.cachedValue;
                if (pending != null && !pending.isEmpty()) {
                    if (customMessage == null) {
                        // A null map is replaced with a new HashMap only when there is a value to
                        // add. With nothing pending, a null map is returned as null.
                        customMessage = new HashMap<>();
                    }
                    int seed1 = MersenneRandom.nextInt();
                    int seed2 = MersenneRandom.nextInt();
                    customMessage.put(CharDecoder.decodeString("", (short) (~seed1 & 0x3393 | ~0x3393 & seed1), (short) (~seed2 & 0x3d36 | ~0x3d36 & seed2)),
                            this.cachedValue);
                }
                // The reset runs on every call, whether or not a value was attached, so a pending
                // value is used at most once.
                this.cachedValue = "";
                return customMessage;
            }
            // Reads the PIN result from the response tag map, stores a second tag value as the
            // pending value, and maps the result to an SCAType, telling the listener when the PIN
            // was wrong.
            case 2: {
                EmvElementList financialTxnResponse = (EmvElementList) operands[0];
                PinAppListener pinAppListener = (PinAppListener) operands[1];
                String pinResponse = "";
                // Cleared before reading the response, so a response without a tag map leaves
                // nothing pending from an earlier call.
                this.cachedValue = "";
                Map<String, String> tags = getResponseFieldMap(financialTxnResponse);
                if (tags != null) {
                    // pinResponse becomes null when the key is absent from the map. When the map
                    // itself is null it stays the empty string it started as.
                    pinResponse = tags.get(FieldNameDecoder.decodeString("", (short) (SeedRandomHolder.nextSeed() ^ 0x5a1d)));
                    int seed1 = PcgRandom.nextInt();
                    short key1 = (short) ((~seed1 | 0xffffc385) & (seed1 | 0x3c7a));
                    int seed2 = PcgRandom.nextInt();
                    short key2 = (short) ((~seed2 | 0xfffff87f) & (seed2 | 0x780));
                    int[] keyCodes = new int[4];
                    CodePointReader keyReader = new CodePointReader("");
                    int keyLength = 0;
                    while (keyReader.hasNext()) {
                        int codePoint = keyReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int shift = key1 + keyLength;
                        while (index != 0) {
                            int partial = shift ^ index;
                            index = (index & shift) << 1;
                            shift = partial;
                        }
                        int carry = 1;
                        // Each key character is (index + key1 + position) + key2. The carry loop
                        // does the first addition.
                        keyCodes[keyLength] = mapper.fromIndex(shift + key2);
                        while (carry != 0) {
                            int next = keyLength ^ carry;
                            carry = (keyLength & carry) << 1;
                            keyLength = next;
                        }
                    }
                    // The pending value comes from a second decoded key and may be null; case 1
                    // checks for null before using it.
                    this.cachedValue = tags.get(new String(keyCodes, 0, keyLength));
                }
                StringBuilder builder = new StringBuilder();
                int seed3 = SeededRandom.getSeedInt();
                short key3 = (short) (~seed3 & ~0x109b | 0x109b & seed3);
                int[] logCodes = new int[44];
                CodePointReader logReader = new CodePointReader("");
                int logLength = 0;
                while (logReader.hasNext()) {
                    int codePoint = logReader.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    int index = mapper.toIndex(codePoint);
                    int shift = key3 + logLength;
                    logCodes[logLength] = mapper.fromIndex((shift & index) + (index | shift));
                    int carry = 1;
                    while (carry != 0) {
                        int next = logLength ^ carry;
                        carry = (logLength & carry) << 1;
                        logLength = next;
                    }
                }
                // StringBuilder writes a null pinResponse as the text "null".
                SoftPosLogger.i(builder.append(new String(logCodes, 0, logLength)).append(pinResponse).toString());
                if (pinResponse != null) {
                    int seed4 = SeedSource.randomInt();
                    short key4 = (short) (~seed4 & 0x76c6 | ~0x76c6 & seed4);
                    short key5 = (short) (SeedSource.randomInt() ^ 0x23e3);
                    int[] wrongPinCodes = new int[3];
                    CodePointReader wrongPinReader = new CodePointReader("");
                    int wrongPinLength = 0;
                    while (wrongPinReader.hasNext()) {
                        int codePoint = wrongPinReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key4;
                        int addend = wrongPinLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        wrongPinCodes[wrongPinLength] = mapper.fromIndex(sum + index - key5);
                        wrongPinLength++;
                    }
                    String wrongPinCode = new String(wrongPinCodes, 0, wrongPinLength);
                    // Two responses count as a wrong PIN: the decoded wrongPinCode and a second
                    // decoded status. The listener is told in both cases, but only the first
                    // returns SCAType.PIN; the second returns SCAType.noSCA.
                    if (pinResponse.equalsIgnoreCase(wrongPinCode) || pinResponse.equalsIgnoreCase(StatusDecoder.decodeString("", (short) (MersenneRandom.nextInt() ^ 0x3951)))) {
                        // The listener is optional, and a null one just skips the callback.
                        if (pinAppListener != null) {
                            pinAppListener.onPinWrong();
                        }
                        if (pinResponse.equalsIgnoreCase(wrongPinCode)) {
                            return SCAType.PIN;
                        }
                        return SCAType.noSCA;
                    }
                    int seed5 = SeedGenerator.getSeedInt();
                    short key6 = (short) ((~seed5 | 0xffffd2c8) & (seed5 | 0x2d37));
                    int[] pinCodes = new int[3];
                    CodePointReader pinReader = new CodePointReader("");
                    int pinLength = 0;
                    while (pinReader.hasNext()) {
                        int codePoint = pinReader.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key6 + key6;
                        int addend = pinLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        pinCodes[pinLength] = mapper.fromIndex(index - sum);
                        pinLength = (pinLength & 1) + (pinLength | 1);
                    }
                    // A third decoded code returns PIN without the wrong-PIN callback. Any other
                    // value, and a null pinResponse, ends as noSCA.
                    if (pinResponse.equalsIgnoreCase(new String(pinCodes, 0, pinLength))) {
                        return SCAType.PIN;
                    }
                }
                return SCAType.noSCA;
            }
            // Chooses the SCA type for a response. It takes the response code from
            // describeTransaction, and the acquirer response code and two yes/no flags from the
            // response's tag map, and logs them. resolveScaFromCardInfo then decides, and the
            // chosen type's name and ordinal are logged before returning.
            case 3: {
                CardInfo cardInfo = (CardInfo) operands[0];
                EmvElementList financialTxnResponse = (EmvElementList) operands[1];
                String responseCode = describeTransaction(financialTxnResponse);
                StringBuilder builder = new StringBuilder();
                int seed1 = SeedStream.nextInt();
                short key1 = (short) ((~seed1 | 0x72c3) & (seed1 | 0xffff8d3c));
                int[] codes1 = new int[22];
                CodePointReader reader1 = new CodePointReader("");
                int length1 = 0;
                while (reader1.hasNext()) {
                    int codePoint = reader1.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    int index = mapper.toIndex(codePoint);
                    int mixed = ~key1 & length1 | ~length1 & key1;
                    codes1[length1] = mapper.fromIndex((mixed & index) + (mixed | index));
                    length1 = (length1 | 1) + (length1 & 1);
                }
                SoftPosLogger.i(builder.append(new String(codes1, 0, length1)).append(responseCode).toString());
                Map<String, String> tags = getResponseFieldMap(financialTxnResponse);
                String acquirerResponseCode = "";
                boolean isPlasticCard;
                boolean isCDCVMSupported;
                if (tags != null) {
                    // acquirerResponseCode becomes null if the map lacks Constants2.responseCode.
                    // Case 4 returns noSCA for a null acquirer code.
                    acquirerResponseCode = tags.get(Constants2.responseCode);
                    short key2 = (short) (SeedGenerator.getSeedInt() ^ 0x4c8a);
                    int seed2 = SeedGenerator.getSeedInt();
                    short key3 = (short) (~seed2 & 0x1d53 | ~0x1d53 & seed2);
                    int[] codes2 = new int[7];
                    CodePointReader reader2 = new CodePointReader("");
                    int length2 = 0;
                    while (reader2.hasNext()) {
                        int codePoint = reader2.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        codes2[length2] = mapper.fromIndex(mapper.toIndex(codePoint) - ((key2 & length2) + (key2 | length2)) - key3);
                        int carry = 1;
                        while (carry != 0) {
                            int next = length2 ^ carry;
                            carry = (length2 & carry) << 1;
                            length2 = next;
                        }
                    }
                    String plasticFlag = tags.get(new String(codes2, 0, length2));
                    short key4 = (short) (PcgRandom.nextInt() ^ 0x15e5);
                    int seed3 = PcgRandom.nextInt();
                    // Both flags are compared with the same decoded enabledValue. A missing key,
                    // which gives null, or any other value gives false.
                    String enabledValue = FlagDecoder.decodeString("", key4, (short) (~seed3 & 0x2dbc | ~0x2dbc & seed3));
                    if (plasticFlag != null && plasticFlag.equalsIgnoreCase(enabledValue)) {
                        isPlasticCard = true;
                    } else {
                        isPlasticCard = false;
                    }
                    int seed4 = SeededRandom.getSeedInt();
                    short key5 = (short) (~seed4 & ~0x4953 | 0x4953 & seed4);
                    int[] codes3 = new int[12];
                    CodePointReader reader3 = new CodePointReader("");
                    int length3 = 0;
                    while (reader3.hasNext()) {
                        int codePoint = reader3.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key5 + key5 + key5;
                        int addend = length3;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        int carry = 1;
                        codes3[length3] = mapper.fromIndex((sum & index) + (index | sum));
                        while (carry != 0) {
                            int next = length3 ^ carry;
                            carry = (length3 & carry) << 1;
                            length3 = next;
                        }
                    }
                    String cdcvmFlag = tags.get(new String(codes3, 0, length3));
                    if (cdcvmFlag != null && cdcvmFlag.equalsIgnoreCase(enabledValue)) {
                        isCDCVMSupported = true;
                    } else {
                        isCDCVMSupported = false;
                    }
                } else {
                    // Without a tag map both flags are false and the acquirer code stays the empty
                    // string.
                    isPlasticCard = false;
                    isCDCVMSupported = false;
                }
                StringBuilder acquirerLog = new StringBuilder();
                int seed5 = SeedRandomHolder.nextSeed();
                short key6 = (short) ((~seed5 | 0xffffef79) & (seed5 | 0x1086));
                int[] codes4 = new int[31];
                CodePointReader reader4 = new CodePointReader("");
                int length4 = 0;
                while (reader4.hasNext()) {
                    int codePoint = reader4.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    int index = mapper.toIndex(codePoint);
                    int sum = key6 + key6 + key6;
                    int addend = length4;
                    while (addend != 0) {
                        int partial = sum ^ addend;
                        addend = (sum & addend) << 1;
                        sum = partial;
                    }
                    int carry = 1;
                    codes4[length4] = mapper.fromIndex(index - sum);
                    while (carry != 0) {
                        int next = length4 ^ carry;
                        carry = (length4 & carry) << 1;
                        length4 = next;
                    }
                }
                SoftPosLogger.i(acquirerLog.append(new String(codes4, 0, length4)).append(acquirerResponseCode).toString());
                StringBuilder plasticLog = new StringBuilder()
                        .append(TextDecoder.decodeString("",
                                (short) (SeededRandom.getSeedInt() ^ 0xffffb48a)));
                short key7 = (short) (SeedRandomHolder.nextSeed() ^ 0x3761);
                int[] codes5 = new int[5];
                CodePointReader reader5 = new CodePointReader("");
                int length5 = 0;
                while (reader5.hasNext()) {
                    int codePoint = reader5.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    codes5[length5] = mapper.fromIndex(mapper.toIndex(codePoint) - (~length5 & key7 | ~key7 & length5));
                    int carry = 1;
                    while (carry != 0) {
                        int next = length5 ^ carry;
                        carry = (length5 & carry) << 1;
                        length5 = next;
                    }
                }
                String falseText = new String(codes5, 0, length5);
                int seed6 = PcgRandom.nextInt();
                short key8 = (short) (~seed6 & 0x1d89 | ~0x1d89 & seed6);
                int[] codes6 = new int[4];
                CodePointReader reader6 = new CodePointReader("");
                int length6 = 0;
                while (reader6.hasNext()) {
                    int codePoint = reader6.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    int index = mapper.toIndex(codePoint);
                    short mask = KeyTable.values[length6 % KeyTable.values.length];
                    int shift = (key8 & length6) + (key8 | length6);
                    codes6[length6] = mapper.fromIndex(index - (~shift & mask | ~mask & shift));
                    int carry = 1;
                    while (carry != 0) {
                        int next = length6 ^ carry;
                        carry = (carry & length6) << 1;
                        length6 = next;
                    }
                }
                String trueText = new String(codes6, 0, length6);
                // The same true and false texts are reused for both flag log lines.
                SoftPosLogger.i(plasticLog.append(isPlasticCard ? trueText : falseText).toString());
                StringBuilder cdcvmLog = new StringBuilder();
                int seed7 = SeedSource.randomInt();
                int seed8 = SeedSource.randomInt();
                SoftPosLogger.i(cdcvmLog.append(FormatDecoder.decodeString("",
                        (short) (~seed7 & 0xc07 | ~0xc07 & seed7), (short) (~seed8 & 0x63c6 | ~0x63c6 & seed8)))
                        .append(!isCDCVMSupported ? falseText : trueText).toString());
                // The operands are cardInfo, the response code, the acquirer code and both flags,
                // in the order case 4 reads them.
                SCAType scaType = resolveScaFromCardInfo(cardInfo, responseCode, acquirerResponseCode, isPlasticCard, isCDCVMSupported);
                StringBuilder typeLog = new StringBuilder();
                int seed9 = EntropySource.getSeedInt();
                short key9 = (short) (~seed9 & ~0x613f | 0x613f & seed9);
                short key10 = (short) (EntropySource.getSeedInt() ^ 0xffff93d9);
                int[] codes7 = new int[12];
                CodePointReader reader7 = new CodePointReader("");
                int length7 = 0;
                while (reader7.hasNext()) {
                    int codePoint = reader7.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    codes7[length7] = mapper.fromIndex(mapper.toIndex(codePoint) - (KeyTable.values[length7 % KeyTable.values.length] ^ length7 * key10 + key9));
                    int carry = 1;
                    while (carry != 0) {
                        int next = length7 ^ carry;
                        carry = (length7 & carry) << 1;
                        length7 = next;
                    }
                }
                StringBuilder typeLine = typeLog.append(new String(codes7, 0, length7)).append(scaType.name());
                int seed10 = EntropySource.getSeedInt();
                short key11 = (short) (~seed10 & ~0x4a36 | 0x4a36 & seed10);
                int seed11 = EntropySource.getSeedInt();
                short key12 = (short) (~seed11 & ~0x5921 | 0x5921 & seed11);
                int[] codes8 = new int[3];
                CodePointReader reader8 = new CodePointReader("");
                int length8 = 0;
                while (reader8.hasNext()) {
                    int codePoint = reader8.next();
                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                    int index = mapper.toIndex(codePoint);
                    int scaled = length8 * key12;
                    int mixed = (~scaled | ~key11) & (scaled | key11);
                    codes8[length8] = mapper.fromIndex((mixed & index) + (index | mixed));
                    int carry = 1;
                    while (carry != 0) {
                        int next = length8 ^ carry;
                        carry = (length8 & carry) << 1;
                        length8 = next;
                    }
                }
                SoftPosLogger.i(typeLine.append(new String(codes8, 0, length8)).append(scaType.ordinal()).toString());
                return scaType;
            }
            // Decides the SCA type from card data and codes. A null cardInfo or acquirer code
            // returns noSCA at once. A plastic card whose codes match one decoded pair gets PIN
            // first. Otherwise the CardType ordinal picks a rule set (3, 2, 10, 4, 11 or 6)
            // comparing responseCode and acquirerResponseCode with decoded codes, and every path
            // without a match ends in noSCA.
            case 4: {
                CardInfo cardInfo = (CardInfo) operands[0];
                String responseCode = (String) operands[1];
                String acquirerResponseCode = (String) operands[2];
                // These casts unbox. resolveScaFromCardInfo boxes primitive booleans, so the flags
                // are never null when they come from there.
                boolean isPlasticCard = (Boolean) operands[3];
                boolean isCDCVMSupported = (Boolean) operands[4];
                if (cardInfo != null && acquirerResponseCode != null) {
                    StringBuilder builder = new StringBuilder();
                    int seed1 = SeedSource.randomInt();
                    short key1 = (short) (~seed1 & 0x2409 | ~0x2409 & seed1);
                    int seed2 = SeedSource.randomInt();
                    short key2 = (short) (~seed2 & 0x62a2 | ~0x62a2 & seed2);
                    int[] codes1 = new int[12];
                    CodePointReader reader1 = new CodePointReader("");
                    int length1 = 0;
                    while (reader1.hasNext()) {
                        int codePoint = reader1.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        short mask = KeyTable.values[length1 % KeyTable.values.length];
                        int doubled = key1 + key1;
                        int scaled = length1 * key2;
                        int shift = mask ^ (doubled & scaled) + (doubled | scaled);
                        codes1[length1] = mapper.fromIndex((shift & index) + (index | shift));
                        int carry = 1;
                        while (carry != 0) {
                            int next = length1 ^ carry;
                            carry = (carry & length1) << 1;
                            length1 = next;
                        }
                    }
                    StringBuilder typeLine = builder.append(new String(codes1, 0, length1)).append(cardInfo.getCardType().name());
                    int seed3 = SeedSource.randomInt();
                    short key3 = (short) ((~seed3 | 0xffff8a0e) & (seed3 | 0x75f1));
                    int[] codes2 = new int[3];
                    CodePointReader reader2 = new CodePointReader("");
                    int length2 = 0;
                    while (reader2.hasNext()) {
                        int codePoint = reader2.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        short mask = KeyTable.values[length2 % KeyTable.values.length];
                        int doubled = key3 + key3;
                        int shift = mask ^ (doubled & length2) + (doubled | length2);
                        while (index != 0) {
                            int partial = shift ^ index;
                            index = (index & shift) << 1;
                            shift = partial;
                        }
                        codes2[length2] = mapper.fromIndex(shift);
                        int carry = 1;
                        while (carry != 0) {
                            int next = length2 ^ carry;
                            carry = (length2 & carry) << 1;
                            length2 = next;
                        }
                    }
                    SoftPosLogger.i(typeLine.append(new String(codes2, 0, length2)).append(cardInfo.getCardType().getId())
                            .toString());
                    // responseCode is only dereferenced from here on. A null responseCode
                    // therefore throws NullPointerException in this branch or in the listed rule
                    // sets, but not for other ordinals of a non-plastic card.
                    if (isPlasticCard) {
                        int seed4 = SeedRandomHolder.nextSeed();
                        if (responseCode.equalsIgnoreCase(CodeDecoder.decodeString("", (short) (~seed4 & 0x2d04 | ~0x2d04 & seed4),
                                (short) (SeedRandomHolder.nextSeed() ^ 0x5097)))) {
                            int seed5 = SeededRandom.getSeedInt();
                            short key4 = (short) ((~seed5 | 0x6589) & (seed5 | 0xffff9a76));
                            int[] codes3 = new int[3];
                            CodePointReader reader3 = new CodePointReader("");
                            int length3 = 0;
                            while (reader3.hasNext()) {
                                int codePoint = reader3.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                codes3[length3] = mapper.fromIndex(key4 + length3 + mapper.toIndex(codePoint));
                                int carry = 1;
                                while (carry != 0) {
                                    int next = length3 ^ carry;
                                    carry = (length3 & carry) << 1;
                                    length3 = next;
                                }
                            }
                            if (acquirerResponseCode.equalsIgnoreCase(new String(codes3, 0, length3))) {
                                return SCAType.PIN;
                            }
                        }
                    }
                    // The switch uses the enum ordinal, so adding, removing or reordering CardType
                    // constants moves cards between rule sets.
                    int cardTypeOrdinal = cardInfo.getCardType().ordinal();
                    short key5 = (short) (SeededRandom.getSeedInt() ^ 0xfffff033);
                    int seed6 = SeededRandom.getSeedInt();
                    short key6 = (short) (~seed6 & ~0xaf3 | 0xaf3 & seed6);
                    int[] codes4 = new int[2];
                    CodePointReader reader4 = new CodePointReader("");
                    int length4 = 0;
                    while (reader4.hasNext()) {
                        int codePoint = reader4.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key5;
                        int addend = length4;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        codes4[length4] = mapper.fromIndex(sum + index - key6);
                        int carry = 1;
                        while (carry != 0) {
                            int next = length4 ^ carry;
                            carry = (length4 & carry) << 1;
                            length4 = next;
                        }
                    }
                    // All five codes used by the rule sets are built before the switch, whatever
                    // the card type.
                    String primaryResponseCode = new String(codes4, 0, length4);
                    short key7 = (short) (EntropySource.getSeedInt() ^ 0xffffad96);
                    int[] codes5 = new int[3];
                    CodePointReader reader5 = new CodePointReader("");
                    int length5 = 0;
                    while (reader5.hasNext()) {
                        int codePoint = reader5.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int sum = key7;
                        int addend = length5;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        codes5[length5] = mapper.fromIndex(index - sum);
                        int carry = 1;
                        while (carry != 0) {
                            int next = length5 ^ carry;
                            carry = (length5 & carry) << 1;
                            length5 = next;
                        }
                    }
                    String noPinAcquirerCode = new String(codes5, 0, length5);
                    int seed7 = EntropySource.getSeedInt();
                    short key8 = (short) (~seed7 & ~0x59c0 | 0x59c0 & seed7);
                    int[] codes6 = new int[2];
                    CodePointReader reader6 = new CodePointReader("");
                    int length6 = 0;
                    while (reader6.hasNext()) {
                        int codePoint = reader6.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        int index = mapper.toIndex(codePoint);
                        int addend = key8;
                        int sum = addend;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        // sum is 2 × key8, so each character is index − (2 × key8 + position).
                        codes6[length6] = mapper.fromIndex(index - (sum + length6));
                        length6++;
                    }
                    String secondaryResponseCode = new String(codes6, 0, length6);
                    int seed8 = SeededRandom.getSeedInt();
                    short key9 = (short) (~seed8 & ~0x4661 | 0x4661 & seed8);
                    int[] codes7 = new int[2];
                    CodePointReader reader7 = new CodePointReader("");
                    int length7 = 0;
                    while (reader7.hasNext()) {
                        int codePoint = reader7.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        codes7[length7] = mapper.fromIndex(((key9 | length7) & (~key9 | ~length7)) + mapper.toIndex(codePoint));
                        length7++;
                    }
                    String alternateResponseCode = new String(codes7, 0, length7);
                    int seed9 = MersenneRandom.nextInt();
                    short key10 = (short) ((~seed9 | 0xffffbb41) & (seed9 | 0x44be));
                    int seed10 = MersenneRandom.nextInt();
                    short key11 = (short) (~seed10 & 0x3d9c | ~0x3d9c & seed10);
                    int[] codes8 = new int[3];
                    CodePointReader reader8 = new CodePointReader("");
                    int length8 = 0;
                    while (reader8.hasNext()) {
                        int codePoint = reader8.next();
                        GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                        codes8[length8] = mapper.fromIndex(mapper.toIndex(codePoint) - ((key10 & length8) + (key10 | length8)) - key11);
                        length8++;
                    }
                    String pinAcquirerCode = new String(codes8, 0, length8);
                    switch (cardTypeOrdinal) {
                        // Ordinal 3: the primary response with the PIN acquirer code gives PIN for
                        // any card. The secondary response with the no-PIN code gives noSCA for
                        // plastic, and for a non-plastic card reTAP when CDCVM is supported, else
                        // noSCA. Trace: non-plastic, CDCVM on, responseCode equal to secondary and
                        // not primary, acquirer equal to the no-PIN code. The first two tests fail
                        // and the third returns reTAP.
                        case 3:
                            if (responseCode.equalsIgnoreCase(primaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                return SCAType.PIN;
                            }
                            if (isPlasticCard && responseCode.equalsIgnoreCase(secondaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(noPinAcquirerCode)) {
                                return SCAType.noSCA;
                            }
                            if (!isPlasticCard && responseCode.equalsIgnoreCase(secondaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(noPinAcquirerCode)
                                    && isCDCVMSupported) {
                                return SCAType.reTAP;
                            }
                            if (!isPlasticCard && responseCode.equalsIgnoreCase(secondaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(noPinAcquirerCode)
                                    && !isCDCVMSupported) {
                                return SCAType.noSCA;
                            }
                            break;
                        // Ordinal 2 uses the alternate response code. A plastic card gives noSCA
                        // with the alternate acquirer code and PIN with the PIN acquirer code. A
                        // non-plastic card with the alternate acquirer code gives reTAP if CDCVM
                        // is supported, else noSCA. The alternate acquirer code is built only on
                        // this path.
                        case 2: {
                            short key12 = (short) (SeedRandomHolder.nextSeed() ^ 0x62ad);
                            int[] codes9 = new int[3];
                            CodePointReader reader9 = new CodePointReader("");
                            int length9 = 0;
                            while (reader9.hasNext()) {
                                int codePoint = reader9.next();
                                GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                int index = mapper.toIndex(codePoint);
                                int sum = key12 + key12;
                                int addend = key12;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = partial;
                                }
                                codes9[length9] = mapper.fromIndex(index - ((sum & length9) + (sum | length9)));
                                length9++;
                            }
                            String alternateAcquirerCode = new String(codes9, 0, length9);
                            if (isPlasticCard && responseCode.equalsIgnoreCase(alternateResponseCode) && acquirerResponseCode.equalsIgnoreCase(alternateAcquirerCode)) {
                                return SCAType.noSCA;
                            }
                            if (isPlasticCard && responseCode.equalsIgnoreCase(alternateResponseCode) && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                return SCAType.PIN;
                            }
                            if (!isPlasticCard && responseCode.equalsIgnoreCase(alternateResponseCode) && acquirerResponseCode.equalsIgnoreCase(alternateAcquirerCode)
                                    && isCDCVMSupported) {
                                return SCAType.reTAP;
                            }
                            if (!isPlasticCard && responseCode.equalsIgnoreCase(alternateResponseCode) && acquirerResponseCode.equalsIgnoreCase(alternateAcquirerCode)
                                    && !isCDCVMSupported) {
                                return SCAType.noSCA;
                            }
                            break;
                        }
                        // Ordinal 10 applies only to plastic cards with the secondary response:
                        // the PIN acquirer code gives PIN and the no-PIN code gives reTAP.
                        // Non-plastic cards fall through to noSCA.
                        case 10:
                            if (isPlasticCard && responseCode.equalsIgnoreCase(secondaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                return SCAType.PIN;
                            }
                            if (isPlasticCard && responseCode.equalsIgnoreCase(secondaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(noPinAcquirerCode)) {
                                return SCAType.reTAP;
                            }
                            break;
                        // Ordinal 4 needs the PIN acquirer code. A plastic card with one decoded
                        // response gives PIN, and a non-plastic card with another decoded response
                        // gives reTAP.
                        case 4:
                            if (isPlasticCard) {
                                int seed11 = SeedGenerator.getSeedInt();
                                short key13 = (short) (~seed11 & 0x7d8a | ~0x7d8a & seed11);
                                int seed12 = SeedGenerator.getSeedInt();
                                short key14 = (short) ((~seed12 | 0xffffa2bd) & (seed12 | 0x5d42));
                                int[] codes10 = new int[2];
                                CodePointReader reader10 = new CodePointReader("");
                                int length10 = 0;
                                while (reader10.hasNext()) {
                                    int codePoint = reader10.next();
                                    GlyphMapper mapper = GlyphMapper.forCodePoint(codePoint);
                                    codes10[length10] = mapper.fromIndex(mapper.toIndex(codePoint) - (key13 + length10) + key14);
                                    int carry = 1;
                                    while (carry != 0) {
                                        int next = length10 ^ carry;
                                        carry = (length10 & carry) << 1;
                                        length10 = next;
                                    }
                                }
                                if (responseCode.equalsIgnoreCase(new String(codes10, 0, length10)) && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                    return SCAType.PIN;
                                }
                            }
                            if (!isPlasticCard) {
                                int seed13 = SeedGenerator.getSeedInt();
                                if (responseCode.equalsIgnoreCase(KeyDecoder.decodeString("", (short) (~seed13 & 0x1160 | ~0x1160 & seed13)))
                                        && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                    return SCAType.reTAP;
                                }
                            }
                            break;
                        // Ordinal 11 gives PIN only for a plastic card with the primary response
                        // and the PIN acquirer code.
                        case 11:
                            if (isPlasticCard && responseCode.equalsIgnoreCase(primaryResponseCode) && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                return SCAType.PIN;
                            }
                            break;
                        // Ordinal 6 gives PIN only for a plastic card with the alternate response
                        // and the PIN acquirer code.
                        case 6:
                            if (isPlasticCard && responseCode.equalsIgnoreCase(alternateResponseCode) && acquirerResponseCode.equalsIgnoreCase(pinAcquirerCode)) {
                                return SCAType.PIN;
                            }
                            break;
                        default:
                            break;
                    }
                    // Also reached by break from every rule set that found no match.
                    return SCAType.noSCA;
                }
                // Reached for a null cardInfo or a null acquirer code.
                return SCAType.noSCA;
            }
            // Applies DataCodec.applyMask with the eight 0xFF bytes from maskBytes. If masking
            // throws, the stack trace is logged and the input array is returned as it is, so the
            // result alone does not show whether masking happened.
            case 5: {
                byte[] data = (byte[]) operands[0];
                try {
                    return DataCodec.applyMask(data, maskBytes());
                } catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                    return data;
                }
            }
            default:
                // Unhandled op. Wrappers that unbox a Boolean or Long throw NullPointerException
                // on this null; the others return it.
                return null;
        }
    }

    /**
     * Passes the map as the single operand. The cast requires the case reached to return a
     * DataField.
     */
    private DataField buildCustomMessageField(final Map<String, String> customMessage) {
        return (DataField) dispatchMessageOps(84967, customMessage);
    }

    /**
     * Returns a new eight-byte array of 0xFF, which is −1 as a signed byte, on each call, so a
     * caller may change its array without affecting others.
     */
    public static byte[] maskBytes() {
        return new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};
    }

    /**
     * The explicit Object[] makes the byte array one operand. A bare byte[] would be wrapped the
     * same way, since it is not an Object[].
     */
    private List<DataField> buildKernelFields(byte[] kernelData) {
        return (List) dispatchMessageOps(112051, new Object[]{kernelData});
    }

    /**
     * The KSN string becomes the single operand.
     */
    private DataField buildKsnField(String ksn) {
        return (DataField) dispatchMessageOps(119436, ksn);
    }

    /**
     * The int is boxed to Integer, which the card-type case unboxes with its (int) cast.
     */
    private DataField buildCardTypeField(int cardType) {
        return (DataField) dispatchMessageOps(56653, cardType);
    }

    /**
     * Passes no operands, so the case reached must not read operands[0].
     */
    private DataField buildDefaultField() {
        return (DataField) dispatchMessageOps(94818);
    }

    /**
     * Passes cardInfo, then the response, the order that case 3 of dispatchScaOps reads.
     */
    public SCAType resolveScaType(CardInfo cardInfo, EmvElementList financialTxnResponse) {
        return (SCAType) dispatchMessageOps(44319, cardInfo, financialTxnResponse);
    }

    /**
     * Passes the response, then the listener, the order that case 2 of dispatchScaOps reads.
     */
    public SCAType handlePinResponse(EmvElementList financialTxnResponse, PinAppListener pinAppListener) {
        return (SCAType) dispatchMessageOps(3695, financialTxnResponse, pinAppListener);
    }

    /**
     * Unboxes a Boolean, so a null from the dispatch chain throws NullPointerException.
     */
    public boolean isMessageSupported(String msgId) {
        return (Boolean) dispatchMessageOps(44333, msgId);
    }

    /**
     * Casts to String, so a case returning any other type throws ClassCastException.
     */
    public String getRawResponseData(EmvElementList financialTxnResponse) {
        return (String) dispatchMessageOps(71411, financialTxnResponse);
    }

    /**
     * Passes no operands, and the cast expects a TransactionData2 or null.
     */
    public TransactionData2 getTerminalInfo() {
        return (TransactionData2) dispatchMessageOps(32024);
    }

    /**
     * The auth data array is wrapped so that it arrives as operands[0].
     */
    public String formatAuthData(byte[] authData) {
        return (String) dispatchMessageOps(80023, new Object[]{authData});
    }

    public String getAcquirerResponseCode(EmvElementList financialTxnResponse) {
        return (String) dispatchMessageOps(52945, financialTxnResponse);
    }

    /**
     * Unboxes a Boolean, so a null result throws NullPointerException.
     */
    public boolean isMessageAllowed(String msgId) {
        return (Boolean) dispatchMessageOps(119422, msgId);
    }

    /**
     * Passes no operands. Case 23 calls this to set the payload's MAC KSN.
     */
    public String getKsn() {
        return (String) dispatchMessageOps(30789);
    }

    /**
     * Unboxes a Long into a long, so a null result throws NullPointerException.
     */
    public long getAmountValue(EmvElementList financialTxnResponse) {
        return (Long) dispatchMessageOps(102183, financialTxnResponse);
    }

    /**
     * Passes no operands and expects a byte array back.
     */
    public byte[] fetchPayload() {
        return (byte[]) dispatchMessageOps(29568);
    }

    /**
     * Declares Throwable because the dispatch chain rethrows checked exceptions unchanged through
     * rethrow.
     */
    public EncryptedPayload buildMessageResult(final Map<String, String> customMessage, String mti) throws Throwable {
        return (EncryptedPayload) dispatchMessageOps(50491, customMessage, mti);
    }

    /**
     * Passes the response list as the single operand and expects a byte array back.
     */
    public byte[] encodeResponseBytes(EmvElementList financialTxnResponse) {
        return (byte[]) dispatchMessageOps(24642, financialTxnResponse);
    }

    /**
     * Declares Throwable for the same reason as buildMessageResult: Moshi, parsing and engine
     * exceptions arrive unwrapped.
     */
    public String serializeRequest(EmvTransactionResult financialTxnRequest) throws Throwable {
        return (String) dispatchMessageOps(6161, financialTxnRequest);
    }

    /**
     * Unboxes a Boolean; the content array is wrapped so it arrives as operands[0].
     */
    public boolean saveContent(byte[] content) {
        return (Boolean) dispatchMessageOps(89888, new Object[]{content});
    }

    /**
     * Boxes both flags and passes five operands in the order case 4 of dispatchScaOps reads.
     */
    public SCAType resolveScaFromCardInfo(CardInfo cardInfo, String responseCode, String acquirerResponseCode,
                                          boolean isPlasticCard, boolean isCDCVMSupported) {
        return (SCAType) dispatchMessageOps(29548, cardInfo, responseCode, acquirerResponseCode, isPlasticCard, isCDCVMSupported);
    }

    /**
     * Public entry for any opcode. The caller must place operands in the positions and types the
     * reached case casts, or ClassCastException or ArrayIndexOutOfBoundsException follows.
     */
    public Object dispatchOperation(int opCode, Object... operands) {
        return dispatchMessageOps(opCode, operands);
    }

    /**
     * Uses opcode 5, far smaller than the other wrappers' codes, and wraps the data as one
     * operand.
     */
    public byte[] decryptData(byte[] data) {
        return (byte[]) dispatchMessageOps(5, new Object[]{data});
    }

    /**
     * Unboxes a Boolean, so a null result throws NullPointerException.
     */
    public boolean isTransactionApproved(EmvElementList financialTxnResponse) {
        return (Boolean) dispatchMessageOps(88648, financialTxnResponse);
    }

    /**
     * Raw Map cast, unchecked, so the key and value types are only enforced when entries are used.
     */
    public Map<String, String> getResponseFieldMap(EmvElementList financialTxnResponse) {
        return (Map) dispatchMessageOps(14781, financialTxnResponse);
    }

    /**
     * Declares Throwable because failures in building and invoking are rethrown unchanged.
     */
    public EncryptedPayload buildMessageFromData(String data, String mti) throws Throwable {
        return (EncryptedPayload) dispatchMessageOps(102192, data, mti);
    }

    /**
     * Passes the map as one operand, which may be null.
     */
    public Map<String, String> attachPendingValue(Map<String, String> customMessage) {
        return (Map) dispatchMessageOps(55396, customMessage);
    }

    /**
     * The cast expects a CurrencyCode or null.
     */
    public CurrencyCode getCurrencyCode(EmvElementList financialTxnResponse) {
        return (CurrencyCode) dispatchMessageOps(110801, financialTxnResponse);
    }

    /**
     * Kernel bytes, card type, MTI and tags, the order case 21 reads. Case 23 calls this to build
     * its request.
     */
    public EmvTransactionResult buildKernelRequest(byte[] kernelData, final CardType cardType, final String mti, final Map<String, String> customMessage) {
        return (EmvTransactionResult) dispatchMessageOps(14793, kernelData, cardType, mti, customMessage);
    }

    /**
     * Case 3 of dispatchScaOps uses this result as the response code.
     */
    public String describeTransaction(EmvElementList financialTxnResponse) {
        return (String) dispatchMessageOps(41861, financialTxnResponse);
    }

    /**
     * Passes seven operands with isSCA boxed to Boolean, in the order case 23 reads.
     */
    public EncryptedPayload buildFinalResult(final byte[] kernelData, final CardType cardType, final String mti,
                                             final Map<String, String> customMessage, final PinData pinData, final boolean isSCA, final SCAType scaType) {
        return (EncryptedPayload) dispatchMessageOps(80038, kernelData, cardType, mti, customMessage, pinData, isSCA, scaType);
    }

    /**
     * The cast is to a type variable erased to Throwable, so the JVM throws the original object
     * without checking it. Call sites infer T as RuntimeException, so checked exceptions need no
     * throws clause. The method never returns; the RuntimeException return type lets callers write
     * throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public Object createAuthRequest(EmvElementList a0) {
        return null;
    }


    /**
     * An instance method of this class, separate from Class.getSimpleName, which the error logging
     * reaches through getClass().
     */
    public String getSimpleName() {
        return "";
    }
}
