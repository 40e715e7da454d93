/*
 * Turns the PIN SDK's two result callbacks into calls on the owning task's listener. onSuccess and
 * onError both enter the single dispatch method with a fixed selector, and the remainder of that
 * selector modulo a derived divisor picks the success branch, the error branch or neither. On
 * success, each byte array is looked up in the output map under a key string built at run time,
 * turned into hex and copied into an EncryptedPinData and a PinKeyInfo. The key info is saved to a
 * store reached by reflection before the listener is given the PIN data. On error, the code and
 * description are logged and forwarded as an SDK error and also reported to SoftPosManager.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.softpos.pin.sdk.IPinSdkReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Handles one SDK result for one PinRequestTask. The only state is the task reference, so each
 * handler reports back to the listener of the task that created it.
 */
class PinResultHandler implements IPinSdkReceiver {
    /**
     * Supplies the listener that every branch reports to, and the session manager the success
     * branch reads the SD flag from; it is set once in the constructor.
     */
    final PinRequestTask task;

    PinResultHandler(final PinRequestTask task) {
        this.task = task;
    }

    // Both receiver callbacks are routed through here; the selector picks the branch.
    private Object dispatch(int selector, Object... args) {
        // Every Throwable thrown below, checked ones included, leaves through rethrow unchanged
        // and without wrapping, so callers of the void receiver methods can still see checked
        // exceptions.
        try {
            // Only a remainder of 1 (error arguments: int code, String description) or 2 (success
            // argument: the output map) does any work; any other remainder returns null. The
            // divisor is recomputed from PcgRandom on every call, so the branch depends on that
            // value together with the selector. A zero divisor would throw ArithmeticException,
            // which rethrow passes on.
            int branch = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // Declared before the branch split but read only by the error branch, where it counts
            // the label characters that have been built.
            int errorLabelLength = 0;
            if (branch != 1) {
                if (branch != 2) {
                    // A selector that reaches neither branch leaves the listener uncalled and
                    // returns null.
                    return null;
                }
                // The success argument is used as a raw Map; values are cast to byte[] as each one
                // is read.
                Map map = (Map) args[0];
                int statusKeySeed = SeedSource.randomInt();
                // The short cast keeps the low 16 bits of NOT(seed XOR 0x4a9a), and the value is
                // sign-extended again when it is used as an int below. The other key and label
                // builders derive their masks from other seed sources in the same way.
                short statusKeyMask = (short) (~statusKeySeed & ~0x4a9a | 0x4a9a & statusKeySeed);
                // Capacity of 9 limits the length of the status key string that the loop can
                // build.
                int[] statusKeyCodes = new int[9];
                CharCursor statusKeyCursor = new CharCursor("");
                int statusKeyLength = 0;
                // Builds the map key one character at a time: the codec picked for each character
                // turns it into an int, an offset is added, and the codec turns the result back.
                // Here the offset is the table entry for the position XOR (2·mask + index).
                while (statusKeyCursor.hasNext()) {
                    int ch = statusKeyCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    short tableKey = KeyTable.keyTable[statusKeyLength % KeyTable.keyTable.length];
                    int doubled = statusKeyMask + statusKeyMask;
                    // (a & b) + (a | b) equals a + b, because the AND counts the shared bits twice
                    // and the OR counts the rest once; for example, a = 5 and b = 3 give 1 + 7 =
                    // 8. So offset = 2·mask + index.
                    int offset = (doubled & statusKeyLength) + (doubled | statusKeyLength);
                    int sum = ~tableKey & offset | ~offset & tableKey;
                    // A carry-propagation add: XOR adds without carries and the shifted AND moves
                    // the carries up one place. With sum = 5 and value = 3 the pairs go (6,2),
                    // (4,4), (0,8), (8,0), so the loop ends with sum = 8.
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (value & sum) << 1;
                        sum = partial;
                    }
                    statusKeyCodes[statusKeyLength] = codec.increment(sum);
                    int carry = 1;
                    // The same carry loop with a carry of 1 adds one to the index, so each pass
                    // writes the next array slot.
                    while (carry != 0) {
                        int partial = statusKeyLength ^ carry;
                        carry = (statusKeyLength & carry) << 1;
                        statusKeyLength = partial;
                    }
                }
                // The hex form of the status bytes decides which path follows; it is logged next
                // and then compared.
                String status = ApiClient.toHex((byte[]) map.get(new String(statusKeyCodes, 0, statusKeyLength)));
                StringBuilder statusMessage = new StringBuilder();
                int statusLabelSeed = SeedTable.nextInt();
                // (~s | ~N) & (s | N) is s XOR N, so this mask is the seed XOR 0x1102, cut to 16
                // bits.
                short statusLabelMask = (short) ((~statusLabelSeed | 0xffffeefd) & (statusLabelSeed | 0x1102));
                int statusLabelOffsetSeed = SeedTable.nextInt();
                short statusLabelOffset = (short) ((~statusLabelOffsetSeed | 0xffffcac3) & (statusLabelOffsetSeed | 0x353c));
                int[] statusLabelCodes = new int[17];
                CharCursor statusLabelCursor = new CharCursor("");
                int statusLabelLength = 0;
                while (statusLabelCursor.hasNext()) {
                    int ch = statusLabelCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    // Each label character gets mask + index, then value through the carry loop,
                    // then the offset, so code = value + mask + index + offset.
                    int sum = (statusLabelMask & statusLabelLength) + (statusLabelMask | statusLabelLength);
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (sum & value) << 1;
                        sum = partial;
                    }
                    statusLabelCodes[statusLabelLength] = codec.increment((sum & statusLabelOffset) + (sum | statusLabelOffset));
                    int carry = 1;
                    while (carry != 0) {
                        int partial = statusLabelLength ^ carry;
                        carry = (statusLabelLength & carry) << 1;
                        statusLabelLength = partial;
                    }
                }
                // The debug log shows the built label followed by the status hex.
                SoftPosLogger.d(statusMessage.append(new String(statusLabelCodes, 0, statusLabelLength)).append(status).toString());
                int expectedSeed = SeedCounter.nextInt();
                short expectedMask = (short) (~expectedSeed & ~0x6603 | 0x6603 & expectedSeed);
                int[] expectedCodes = new int[2];
                CharCursor expectedCursor = new CharCursor("");
                int expectedLength = 0;
                while (expectedCursor.hasNext()) {
                    int ch = expectedCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    // Builds the expected status string as value + mask + index, using the
                    // two-slot buffer.
                    int sum = (expectedMask & expectedLength) + (expectedMask | expectedLength);
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (value & sum) << 1;
                        sum = partial;
                    }
                    expectedCodes[expectedLength] = codec.increment(sum);
                    int carry = 1;
                    while (carry != 0) {
                        int partial = expectedLength ^ carry;
                        carry = (expectedLength & carry) << 1;
                        expectedLength = partial;
                    }
                }
                // Success needs the status hex to match the expected string ignoring letter case.
                // Any other status skips all field extraction and ends in onFailure.
                if (status.equalsIgnoreCase(new String(expectedCodes, 0, expectedLength))) {
                    StringBuilder extraMessage = new StringBuilder();
                    int extraLabelSeed = SeedGenerator.getSeedInt();
                    int extraLabelOffsetSeed = SeedGenerator.getSeedInt();
                    // The label for the next field comes from StringDecoder with two derived
                    // 16-bit arguments. Each one uses the same XOR-with-constant form as the masks
                    // above.
                    StringBuilder extraLabel = extraMessage.append(StringDecoder.decode("",
                            (short) (~extraLabelSeed & ~0x3d1 | 0x3d1 & extraLabelSeed), (short) ((~extraLabelOffsetSeed | 0x7de6) & (extraLabelOffsetSeed | 0xffff8219))));
                    int extraKeySeed = SeedProvider.nextInt();
                    short extraKeyMask = (short) ((~extraKeySeed | 0xffffb4f8) & (extraKeySeed | 0x4b07));
                    int[] extraKeyCodes = new int[6];
                    CharCursor extraKeyCursor = new CharCursor("");
                    int extraKeyLength = 0;
                    while (extraKeyCursor.hasNext()) {
                        int ch = extraKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // sum starts at the mask and the carry loop adds the index, so each
                        // character becomes value − (mask + index).
                        int sum = extraKeyMask;
                        int addend = extraKeyLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        extraKeyCodes[extraKeyLength] = codec.increment(value - sum);
                        extraKeyLength++;
                    }
                    // This field is only logged as hex under the label and is not stored in either
                    // result object.
                    SoftPosLogger.d(extraLabel.append(ApiClient.toHex((byte[]) map.get(new String(extraKeyCodes, 0, extraKeyLength)))).toString());
                    EncryptedPinData pinData = new EncryptedPinData();
                    int pinBlockKeySeed = SeedRegister.nextInt();
                    short pinBlockKeyMask = (short) ((~pinBlockKeySeed | 0xffffdc2e) & (pinBlockKeySeed | 0x23d1));
                    int[] pinBlockKeyCodes = new int[8];
                    CharCursor pinBlockKeyCursor = new CharCursor("");
                    int pinBlockKeyLength = 0;
                    while (pinBlockKeyCursor.hasNext()) {
                        int ch = pinBlockKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        int doubled = pinBlockKeyMask + pinBlockKeyMask;
                        pinBlockKeyCodes[pinBlockKeyLength] = codec.increment(value - ((doubled & pinBlockKeyLength) + (doubled | pinBlockKeyLength)));
                        pinBlockKeyLength = (pinBlockKeyLength | 1) + (pinBlockKeyLength & 1);
                    }
                    // The hex pin block is the first field set on the EncryptedPinData.
                    pinData.setPinBlock(ApiClient.toHex((byte[]) map.get(new String(pinBlockKeyCodes, 0, pinBlockKeyLength))));
                    int pinBlockLabelSeed = SeedCounter.nextInt();
                    // Logs a decoded label alone; no field value is appended to it.
                    SoftPosLogger.d(SingleKeyDecoder.decode("", (short) (~pinBlockLabelSeed & ~0x56b1 | 0x56b1 & pinBlockLabelSeed)));
                    int ksnKeySeed = SeedCounter.nextInt();
                    short ksnKeyMask = (short) ((~ksnKeySeed | 0x47a3) & (ksnKeySeed | 0xffffb85c));
                    short ksnKeyOffset = (short) (SeedCounter.nextInt() ^ 0xffffbea5);
                    int[] ksnKeyCodes = new int[10];
                    CharCursor ksnKeyCursor = new CharCursor("");
                    int ksnKeyLength = 0;
                    while (ksnKeyCursor.hasNext()) {
                        int ch = ksnKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // Each KSN key character is value − (mask + index) − offset, all in one
                        // expression before the index step.
                        ksnKeyCodes[ksnKeyLength] = codec.increment(codec.decrement(ch) - ((ksnKeyMask & ksnKeyLength) + (ksnKeyMask | ksnKeyLength)) - ksnKeyOffset);
                        int carry = 1;
                        while (carry != 0) {
                            int partial = ksnKeyLength ^ carry;
                            carry = (ksnKeyLength & carry) << 1;
                            ksnKeyLength = partial;
                        }
                    }
                    // Stores the hex PIN KSN, read from the map under the key just built.
                    pinData.setPinKsn(ApiClient.toHex((byte[]) map.get(new String(ksnKeyCodes, 0, ksnKeyLength))));
                    StringBuilder ksnMessage = new StringBuilder();
                    int ksnLabelSeed = SeedSource.randomInt();
                    short ksnLabelMask = (short) (~ksnLabelSeed & ~0x47ce | 0x47ce & ksnLabelSeed);
                    int ksnLabelOffsetSeed = SeedSource.randomInt();
                    short ksnLabelOffset = (short) (~ksnLabelOffsetSeed & ~0x116b | 0x116b & ksnLabelOffsetSeed);
                    int[] ksnLabelCodes = new int[19];
                    CharCursor ksnLabelCursor = new CharCursor("");
                    int ksnLabelLength = 0;
                    while (ksnLabelCursor.hasNext()) {
                        int ch = ksnLabelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // Subtracts mask + index and then adds the offset through the carry loop,
                        // so the result is value − mask − index + offset.
                        int value = codec.decrement(ch) - ((ksnLabelMask & ksnLabelLength) + (ksnLabelMask | ksnLabelLength));
                        int addend = ksnLabelOffset;
                        while (addend != 0) {
                            int partial = value ^ addend;
                            addend = (value & addend) << 1;
                            value = partial;
                        }
                        ksnLabelCodes[ksnLabelLength] = codec.increment(value);
                        ksnLabelLength = (ksnLabelLength | 1) + (ksnLabelLength & 1);
                    }
                    // Only the label is logged here, not the KSN value.
                    SoftPosLogger.d(ksnMessage.append(new String(ksnLabelCodes, 0, ksnLabelLength)).toString());
                    int macKeySeed = SeedRegister.nextInt();
                    // ~s & K | ~K & s is s XOR K, so this mask is the seed XOR 0x24c0.
                    short macKeyMask = (short) (~macKeySeed & 0x24c0 | ~0x24c0 & macKeySeed);
                    int[] macKeyCodes = new int[6];
                    CharCursor macKeyCursor = new CharCursor("");
                    int macKeyLength = 0;
                    while (macKeyCursor.hasNext()) {
                        int ch = macKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        int doubled = macKeyMask + macKeyMask;
                        // (doubled & m) + (doubled | m) is 2m + m, so offset = 3·mask + index,
                        // which is then added to the character value.
                        int offset = (doubled & macKeyMask) + (doubled | macKeyMask) + macKeyLength;
                        macKeyCodes[macKeyLength] = codec.increment((offset & value) + (value | offset));
                        macKeyLength = (macKeyLength | 1) + (macKeyLength & 1);
                    }
                    // Stores the hex PIN MAC field.
                    pinData.setPinMac(ApiClient.toHex((byte[]) map.get(new String(macKeyCodes, 0, macKeyLength))));
                    StringBuilder macMessage = new StringBuilder();
                    short macLabelMask = (short) (SeedProvider.nextInt() ^ 0x770d);
                    int[] macLabelCodes = new int[16];
                    CharCursor macLabelCursor = new CharCursor("");
                    int macLabelLength = 0;
                    while (macLabelCursor.hasNext()) {
                        int ch = macLabelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // sum starts at 2·mask; the first carry loop adds the mask again and the
                        // second adds the index, so each character becomes value − (3·mask +
                        // index).
                        int sum = macLabelMask + macLabelMask;
                        int addend = macLabelMask;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        int indexAddend = macLabelLength;
                        while (indexAddend != 0) {
                            int partial = sum ^ indexAddend;
                            indexAddend = (sum & indexAddend) << 1;
                            sum = partial;
                        }
                        macLabelCodes[macLabelLength] = codec.increment(value - sum);
                        int carry = 1;
                        while (carry != 0) {
                            int partial = macLabelLength ^ carry;
                            carry = (macLabelLength & carry) << 1;
                            macLabelLength = partial;
                        }
                    }
                    SoftPosLogger.d(macMessage.append(new String(macLabelCodes, 0, macLabelLength)).toString());
                    int macKsnKeySeed = PcgRandom.nextInt();
                    short macKsnKeyMask = (short) ((~macKsnKeySeed | 0xffff94c4) & (macKsnKeySeed | 0x6b3b));
                    int[] macKsnKeyCodes = new int[13];
                    CharCursor macKsnKeyCursor = new CharCursor("");
                    int macKsnKeyLength = 0;
                    while (macKsnKeyCursor.hasNext()) {
                        int ch = macKsnKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        int addend = macKsnKeyMask;
                        // With sum and addend both equal to the mask, the first pass gives 0 and
                        // 2·mask, and the second pass ends with sum = 2·mask. For mask = 4: (0, 8)
                        // then (8, 0).
                        int sum = addend;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        // offset = 2·mask + index is added to the value through the (a & b) + (a |
                        // b) identity.
                        int offset = sum + macKsnKeyLength;
                        macKsnKeyCodes[macKsnKeyLength] = codec.increment((offset & value) + (offset | value));
                        macKsnKeyLength++;
                    }
                    // Stores the MAC KSN hex under the setIpekPekMacKsn field.
                    pinData.setIpekPekMacKsn(ApiClient.toHex((byte[]) map.get(new String(macKsnKeyCodes, 0, macKsnKeyLength))));
                    int macKsnLabelSeed = SeedStream.nextInt3();
                    SoftPosLogger.d(ShortKeyDecoder.decode("",
                            (short) ((~macKsnLabelSeed | 0xffffaf5e) & (macKsnLabelSeed | 0x50a1))));
                    // The SD flag does not come from the map; it is read from the task's session
                    // manager through PinSessionManager.access$47600.
                    pinData.setSdFlag(PinSessionManager.access$47600(task.sessionManager));
                    StringBuilder sdFlagMessage = new StringBuilder();
                    short sdFlagLabelMask = (short) (SeedProvider.nextInt() ^ 0x6f39);
                    int[] sdFlagLabelCodes = new int[22];
                    CharCursor sdFlagLabelCursor = new CharCursor("");
                    int sdFlagLabelLength = 0;
                    while (sdFlagLabelCursor.hasNext()) {
                        int ch = sdFlagLabelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // The key table entry for the position is XORed with mask + index, and the
                        // result is subtracted from the value.
                        short tableKey = KeyTable.keyTable[sdFlagLabelLength % KeyTable.keyTable.length];
                        int sum = sdFlagLabelMask;
                        int addend = sdFlagLabelLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        sdFlagLabelCodes[sdFlagLabelLength] = codec.increment(value - (tableKey ^ sum));
                        sdFlagLabelLength++;
                    }
                    // The log reads the flag back through getSdFlag after it has been set, so it
                    // shows the stored value.
                    SoftPosLogger.d(sdFlagMessage.append(new String(sdFlagLabelCodes, 0, sdFlagLabelLength)).append(pinData.getSdFlag()).toString());
                    int dummyPanKeySeed = SeedRegister.nextInt();
                    short dummyPanKeyMask = (short) (~dummyPanKeySeed & 0xec3 | ~0xec3 & dummyPanKeySeed);
                    int dummyPanKeyStepSeed = SeedRegister.nextInt();
                    short dummyPanKeyStep = (short) ((~dummyPanKeyStepSeed | 0xffffad16) & (dummyPanKeyStepSeed | 0x52e9));
                    int[] dummyPanKeyCodes = new int[15];
                    CharCursor dummyPanKeyCursor = new CharCursor("");
                    int dummyPanKeyLength = 0;
                    while (dummyPanKeyCursor.hasNext()) {
                        int ch = dummyPanKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // Java binds * tighter than ^, so the subtracted offset is (index·step)
                        // XOR mask. For index 0 it is just the mask.
                        dummyPanKeyCodes[dummyPanKeyLength] = codec.increment(codec.decrement(ch) - (dummyPanKeyLength * dummyPanKeyStep ^ dummyPanKeyMask));
                        dummyPanKeyLength = (dummyPanKeyLength | 1) + (dummyPanKeyLength & 1);
                    }
                    // Stores the dummy PAN index hex, which is the last field of the
                    // EncryptedPinData.
                    pinData.setDummyPanIndex(ApiClient.toHex((byte[]) map.get(new String(dummyPanKeyCodes, 0, dummyPanKeyLength))));
                    StringBuilder dummyPanMessage = new StringBuilder();
                    int dummyPanLabelSeed = SeedTable.nextInt();
                    short dummyPanLabelMask = (short) ((~dummyPanLabelSeed | 0xffffce29) & (dummyPanLabelSeed | 0x31d6));
                    int dummyPanLabelStepSeed = SeedTable.nextInt();
                    short dummyPanLabelStep = (short) ((~dummyPanLabelStepSeed | 0xffffaef8) & (dummyPanLabelStepSeed | 0x5107));
                    int[] dummyPanLabelCodes = new int[23];
                    CharCursor dummyPanLabelCursor = new CharCursor("");
                    int dummyPanLabelLength = 0;
                    while (dummyPanLabelCursor.hasNext()) {
                        int ch = dummyPanLabelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        short tableKey = KeyTable.keyTable[dummyPanLabelLength % KeyTable.keyTable.length];
                        int scaled = dummyPanLabelLength * dummyPanLabelStep;
                        int offset = (scaled & dummyPanLabelMask) + (scaled | dummyPanLabelMask);
                        // (t | o) & (~o | ~t) is t XOR o, so each character is value − (table
                        // entry XOR (index·step + mask)).
                        dummyPanLabelCodes[dummyPanLabelLength] = codec.increment(value - ((tableKey | offset) & (~offset | ~tableKey)));
                        int carry = 1;
                        while (carry != 0) {
                            int partial = dummyPanLabelLength ^ carry;
                            carry = (carry & dummyPanLabelLength) << 1;
                            dummyPanLabelLength = partial;
                        }
                    }
                    SoftPosLogger.d(dummyPanMessage.append(new String(dummyPanLabelCodes, 0, dummyPanLabelLength)).append(pinData.getDummyPanIndex()).toString());
                    // A second result object, holding the key material that is saved to the store
                    // rather than passed to the listener.
                    PinKeyInfo keyInfo = new PinKeyInfo();
                    int keyIdKeySeed = SeedRegister.nextInt();
                    short keyIdKeyMask = (short) (~keyIdKeySeed & 0x25cb | ~0x25cb & keyIdKeySeed);
                    int keyIdKeyStepSeed = SeedRegister.nextInt();
                    short keyIdKeyStep = (short) ((~keyIdKeyStepSeed | 0xffffc25c) & (keyIdKeyStepSeed | 0x3da3));
                    int[] keyIdKeyCodes = new int[19];
                    CharCursor keyIdKeyCursor = new CharCursor("");
                    int keyIdKeyLength = 0;
                    while (keyIdKeyCursor.hasNext()) {
                        int ch = keyIdKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // The offset (index·step) XOR mask is added to the value, the reverse of
                        // the subtraction used for the dummy PAN key.
                        int offset = keyIdKeyLength * keyIdKeyStep ^ keyIdKeyMask;
                        keyIdKeyCodes[keyIdKeyLength] = codec.increment((offset & value) + (value | offset));
                        int carry = 1;
                        while (carry != 0) {
                            int partial = keyIdKeyLength ^ carry;
                            carry = (keyIdKeyLength & carry) << 1;
                            keyIdKeyLength = partial;
                        }
                    }
                    keyInfo.setKeyId(ApiClient.toHex((byte[]) map.get(new String(keyIdKeyCodes, 0, keyIdKeyLength))));
                    short keyIdLabelMask = (short) (SeedProvider.nextInt() ^ 0x5015);
                    int keyIdLabelOffsetSeed = SeedProvider.nextInt();
                    // StringUnmasker builds the label, and the stored key id is appended to it
                    // with string concatenation.
                    SoftPosLogger.d(StringUnmasker.decode("", keyIdLabelMask,
                            (short) (~keyIdLabelOffsetSeed & 0x75c9 | ~0x75c9 & keyIdLabelOffsetSeed)) + keyInfo.getKeyId());
                    int keyIndexKeySeed = SeedGenerator.getSeedInt();
                    short keyIndexKeyMask = (short) (~keyIndexKeySeed & ~0x1534 | 0x1534 & keyIndexKeySeed);
                    int[] keyIndexKeyCodes = new int[13];
                    CharCursor keyIndexKeyCursor = new CharCursor("");
                    int keyIndexKeyLength = 0;
                    while (keyIndexKeyCursor.hasNext()) {
                        int ch = keyIndexKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        short tableKey = KeyTable.keyTable[keyIndexKeyLength % KeyTable.keyTable.length];
                        // sum = 2·mask + index through the carry loop; the code is (table entry
                        // XOR sum) + value.
                        int sum = keyIndexKeyMask + keyIndexKeyMask;
                        int addend = keyIndexKeyLength;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (sum & addend) << 1;
                            sum = partial;
                        }
                        keyIndexKeyCodes[keyIndexKeyLength] = codec.increment((tableKey ^ sum) + value);
                        keyIndexKeyLength++;
                    }
                    keyInfo.setKeyIndex(ApiClient.toHex((byte[]) map.get(new String(keyIndexKeyCodes, 0, keyIndexKeyLength))));
                    StringBuilder keyIndexMessage = new StringBuilder();
                    int keyIndexLabelSeed = SeedTable.nextInt();
                    short keyIndexLabelMask = (short) ((~keyIndexLabelSeed | 0xffff9665) & (keyIndexLabelSeed | 0x699a));
                    short keyIndexLabelOffset = (short) (SeedTable.nextInt() ^ 0x3b31);
                    int[] keyIndexLabelCodes = new int[22];
                    CharCursor keyIndexLabelCursor = new CharCursor("");
                    int keyIndexLabelLength = 0;
                    while (keyIndexLabelCursor.hasNext()) {
                        int ch = keyIndexLabelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // The carry loop uses the value as its addend, so sum ends as mask + index
                        // + value, and the offset is then added with the a + b identity.
                        int sum = (keyIndexLabelMask & keyIndexLabelLength) + (keyIndexLabelMask | keyIndexLabelLength);
                        while (value != 0) {
                            int partial = sum ^ value;
                            value = (value & sum) << 1;
                            sum = partial;
                        }
                        keyIndexLabelCodes[keyIndexLabelLength] = codec.increment((sum & keyIndexLabelOffset) + (sum | keyIndexLabelOffset));
                        keyIndexLabelLength = (keyIndexLabelLength | 1) + (keyIndexLabelLength & 1);
                    }
                    SoftPosLogger.d(keyIndexMessage.append(new String(keyIndexLabelCodes, 0, keyIndexLabelLength)).append(keyInfo.getKeyIndex()).toString());
                    int encryptedKeyKeySeed = SeedProvider.nextInt();
                    short encryptedKeyKeyMask = (short) (~encryptedKeyKeySeed & 0x5f2a | ~0x5f2a & encryptedKeyKeySeed);
                    int[] encryptedKeyKeyCodes = new int[9];
                    CharCursor encryptedKeyKeyCursor = new CharCursor("");
                    int encryptedKeyKeyLength = 0;
                    while (encryptedKeyKeyCursor.hasNext()) {
                        int ch = encryptedKeyKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // Each encrypted-key key character is value + mask + index.
                        int offset = encryptedKeyKeyMask + encryptedKeyKeyLength;
                        encryptedKeyKeyCodes[encryptedKeyKeyLength] = codec.increment((offset & value) + (value | offset));
                        encryptedKeyKeyLength++;
                    }
                    keyInfo.setEncryptedKey(ApiClient.toHex((byte[]) map.get(new String(encryptedKeyKeyCodes, 0, encryptedKeyKeyLength))));
                    short encryptedKeyLabelMask = (short) (SeedCounter.nextInt() ^ 0xffffb904);
                    int encryptedKeyLabelOffsetSeed = SeedCounter.nextInt();
                    SoftPosLogger.d(StringDecoder.decode("", encryptedKeyLabelMask,
                            (short) ((~encryptedKeyLabelOffsetSeed | 0x5ef0) & (encryptedKeyLabelOffsetSeed | 0xffffa10f))));
                    int checkValueKeySeed = SeedGenerator.getSeedInt();
                    short checkValueKeyMask = (short) (~checkValueKeySeed & ~0x10a3 | 0x10a3 & checkValueKeySeed);
                    int[] checkValueKeyCodes = new int[16];
                    CharCursor checkValueKeyCursor = new CharCursor("");
                    int checkValueKeyLength = 0;
                    while (checkValueKeyCursor.hasNext()) {
                        int ch = checkValueKeyCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // Each character is value − (mask + index), and then the carry loop moves
                        // to the next index.
                        checkValueKeyCodes[checkValueKeyLength] = codec.increment(codec.decrement(ch) - ((checkValueKeyMask & checkValueKeyLength) + (checkValueKeyMask | checkValueKeyLength)));
                        int carry = 1;
                        while (carry != 0) {
                            int partial = checkValueKeyLength ^ carry;
                            carry = (checkValueKeyLength & carry) << 1;
                            checkValueKeyLength = partial;
                        }
                    }
                    keyInfo.setKeyCheckValue(ApiClient.toHex((byte[]) map.get(new String(checkValueKeyCodes, 0, checkValueKeyLength))));
                    StringBuilder checkValueMessage = new StringBuilder();
                    short checkValueLabelMask = (short) (SeedCounter.nextInt() ^ 0xfffffbbc);
                    int[] checkValueLabelCodes = new int[26];
                    CharCursor checkValueLabelCursor = new CharCursor("");
                    int checkValueLabelLength = 0;
                    while (checkValueLabelCursor.hasNext()) {
                        int ch = checkValueLabelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int value = codec.decrement(ch);
                        // Same doubling as for the MAC KSN key: sum becomes 2·mask and then 2·mask
                        // + index, and that is subtracted from the value.
                        int addend = checkValueLabelMask;
                        int sum = addend;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        int indexAddend = checkValueLabelLength;
                        while (indexAddend != 0) {
                            int partial = sum ^ indexAddend;
                            indexAddend = (indexAddend & sum) << 1;
                            sum = partial;
                        }
                        checkValueLabelCodes[checkValueLabelLength] = codec.increment(value - sum);
                        checkValueLabelLength++;
                    }
                    // The key check value is the last field logged before the acquirer id is
                    // added.
                    SoftPosLogger.d(checkValueMessage.append(new String(checkValueLabelCodes, 0, checkValueLabelLength)).append(keyInfo.getKeyCheckValue()).toString());
                    // The acquirer id comes from SoftPosInfo rather than the SDK output map.
                    keyInfo.setAcquirerId(SoftPosInfo.getAcquirerId());
                    int storeClassSeed = SeedTable.nextInt();
                    short storeClassMask = (short) (~storeClassSeed & 0x5a7d | ~0x5a7d & storeClassSeed);
                    int[] storeClassCodes = new int[25];
                    CharCursor storeClassCursor = new CharCursor("");
                    int storeClassLength = 0;
                    while (storeClassCursor.hasNext()) {
                        int ch = storeClassCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        // Each character of the class name is (mask XOR index) + value. The
                        // 25-slot buffer limits the name length.
                        storeClassCodes[storeClassLength] = codec.increment((storeClassMask ^ storeClassLength) + codec.decrement(ch));
                        storeClassLength = (storeClassLength | 1) + (storeClassLength & 1);
                    }
                    // The key store instance comes from a static accessor looked up by reflection.
                    Class<?> storeClass = Class.forName(new String(storeClassCodes, 0, storeClassLength));
                    // The empty arrays make the lookup and the call take no arguments; invoke then
                    // gets null as receiver, so the method must be static.
                    Class[] parameterTypes = new Class[0];
                    Object[] noArgs = new Object[0];
                    int accessorNameSeed = SeedTable.nextInt();
                    int accessorNameOffsetSeed = SeedTable.nextInt();
                    // The accessor name is decoded by NameDecoder from two derived 16-bit
                    // arguments. getDeclaredMethod finds the method even when it is not public,
                    // and setAccessible then allows calling it.
                    Method accessor = storeClass.getDeclaredMethod(NameDecoder.decode("",
                            (short) ((~accessorNameSeed | 0xffffeee6) & (accessorNameSeed | 0x1119)), (short) (~accessorNameOffsetSeed & 0x5270 | ~0x5270 & accessorNameOffsetSeed)),
                            parameterTypes);
                    Object store;
                    try {
                        accessor.setAccessible(true);
                        store = accessor.invoke(null, noArgs);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so the outer catch sees the exception the
                        // accessor threw.
                        throw e.getCause();
                    }
                    ((PinKeyStore) store).save(keyInfo);
                    // The listener gets the PIN data only after the status matched and the key
                    // info was saved.
                    task.listener.onPinDataReady(pinData);
                    return null;
                }
                // Reached only on a status mismatch; it reports E123 with an empty description.
                task.listener.onFailure(InternalErrorCodes.E123, "");
                return null;
            }
            // The error branch expects args[0] to be an Integer code and args[1] a String
            // description, as onError supplies.
            int errorCode = (Integer) args[0];
            String errorDescription = (String) args[1];
            // This is the Class object's getSimpleName for the runtime class, used as the log tag.
            // The instance method getSimpleName declared below has no effect on it.
            String simpleName = getClass().getSimpleName();
            StringBuilder errorMessage = new StringBuilder();
            int errorLabelSeed = SeedStream.nextInt3();
            short errorLabelMask = (short) ((~errorLabelSeed | 0xffffde63) & (errorLabelSeed | 0x219c));
            int errorLabelStepSeed = SeedStream.nextInt3();
            short errorLabelStep = (short) ((~errorLabelStepSeed | 0xffffc900) & (errorLabelStepSeed | 0x36ff));
            int[] errorLabelCodes = new int[28];
            CharCursor errorLabelCursor = new CharCursor("");
            while (errorLabelCursor.hasNext()) {
                int ch = errorLabelCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int scaled = errorLabelLength * errorLabelStep;
                // (~m | ~s) & (s | m) is m XOR s, so each label character is value + (mask XOR
                // index·step).
                int sum = (~errorLabelMask | ~scaled) & (scaled | errorLabelMask);
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (sum & value) << 1;
                    sum = partial;
                }
                errorLabelCodes[errorLabelLength] = codec.increment(sum);
                errorLabelLength++;
            }
            // The message starts with the built label and the numeric code; the separator and the
            // description are appended later.
            StringBuilder errorPrefix = errorMessage.append(new String(errorLabelCodes, 0, errorLabelLength)).append(errorCode);
            short separatorMask = (short) (SeedGenerator.getSeedInt() ^ 0xffff82b9);
            int separatorStepSeed = SeedGenerator.getSeedInt();
            short separatorStep = (short) ((~separatorStepSeed | 0xae8) & (separatorStepSeed | 0xfffff517));
            int[] separatorCodes = new int[3];
            CharCursor separatorCursor = new CharCursor("");
            int separatorLength = 0;
            while (separatorCursor.hasNext()) {
                int ch = separatorCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short tableKey = KeyTable.keyTable[separatorLength % KeyTable.keyTable.length];
                // offset = 2·mask + index·step; the table entry XOR offset is then added to the
                // character value.
                int offset = separatorMask + separatorMask + separatorLength * separatorStep;
                int sum = ~tableKey & offset | ~offset & tableKey;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                separatorCodes[separatorLength] = codec.increment(sum);
                separatorLength = (separatorLength | 1) + (separatorLength & 1);
            }
            // Logged at error level, with the class simple name as tag, before the listener is
            // told.
            SoftPosLogger.e(simpleName, errorPrefix.append(new String(separatorCodes, 0, separatorLength)).append(errorDescription).toString());
            // Only a code equal to PinSessionManager.access$60900() is reported as E124; every
            // other code becomes E122. Apart from that, both paths do the same thing.
            if (errorCode == PinSessionManager.access$60900()) {
                task.listener.onSdkError(InternalErrorCodes.E124.getCode(), errorCode, errorDescription);
                // The SDK code is passed to reportError in both of its integer arguments, along
                // with the description.
                SoftPosManager.getInstance().reportError(errorCode, errorCode, errorDescription);
                return null;
            }
            task.listener.onSdkError(InternalErrorCodes.E122.getCode(), errorCode, errorDescription);
            SoftPosManager.getInstance().reportError(errorCode, errorCode, errorDescription);
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Public entry that forwards any selector and arguments to the same dispatch used by the
     * receiver callbacks.
     */
    public Object call(int selector, Object... args) {
        return dispatch(selector, args);
    }

    public void onError(final int errorCode, final String errorDesc) {
        // Boxes the code and passes it with the description, so the error branch can cast them
        // back.
        dispatch(39393, errorCode, errorDesc);
    }

    public void onSuccess(final Map<String, byte[]> output) {
        // Passes the output map as the single argument that the success branch reads as args[0].
        dispatch(109561, output);
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without being declared. The method
     * never returns normally, and callers write throw rethrow(...) so that the compiler treats the
     * path as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public String getSimpleName() {
        return "";
    }
}
