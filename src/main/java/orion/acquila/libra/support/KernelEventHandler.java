/*
 * Turns the payment kernel's listener callbacks into state changes and host callbacks for one card
 * transaction owned by a StartTransactionTask. Each listener method passes a fixed integer to
 * dispatchEvent, which reduces it modulo a divisor taken from PcgRandom. Two reduced ids are
 * handled there, and every other id goes to handleEvent, which reduces the code again and tests it
 * against its own handler ids. All state is read and written through owner.handler, so a result
 * branch relies on earlier callbacks having stored the card data, L2 outcome and message id before
 * it copies them into a TransactionResult. Static helpers supply EMV tag bytes and invoke a static
 * long method found by reflection.
 */
package orion.acquila.libra.support;

import android.util.Log;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.constants.TransactionType;
import com.pelriren.softpos.interfaces.L2KernelListener;
import com.pelriren.softpos.kernel.BeepType;
import com.pelriren.softpos.kernel.KernelResultType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.outcome.CVMType;
import com.pelriren.softpos.outcome.L2Outcome;
import com.pelriren.softpos.outcome.UIRequest;
import com.pelriren.softpos.results.PinResult;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.google.android.gms.common.util.Hex;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Receives L2 kernel callbacks and routes each of them through a numeric dispatch code.
 */
public class KernelEventHandler implements L2KernelListener {

    /**
     * The only link to the transaction. Every branch reads and mutates owner.handler,
     * owner.parameters or owner.activity; this class keeps no state of its own.
     */
    final StartTransactionTask owner;

    /**
     * Package-private, so only code in this package can attach the listener to a task. The owner
     * is fixed for the listener's lifetime.
     */
    KernelEventHandler(final StartTransactionTask owner) {
        this.owner = owner;
    }

    /**
     * Public entry that runs the same routing as the listener methods. It returns null in every
     * shown branch, or throws whatever handleEvent rethrows.
     */
    public Object dispatch(int code, Object... args) {
        return dispatchEvent(code, args);
    }

    /**
     * Takes the raw listener code plus the callback's arguments unchanged. args is indexed without
     * length checks, so each branch relies on the listener method having passed the right count
     * and types.
     */
    private Object dispatchEvent(int code, Object... args) {
        // The modulus reduces each callback code to its handler id.
        int eventCode = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        // Ids 837 and 842 are handled inline below. Any other id goes to handleEvent, whose return
        // value is passed straight back.
        if (eventCode != 837) {
            if (eventCode != 842) {
                return handleEvent(eventCode, args);
            }
            // This branch takes no arguments. It logs, reports a timeout to the host and may
            // restart card detection.
            String simpleName = getClass().getSimpleName();
            int seed = SeedGenerator.getSeedInt();
            // The expression equals ~(seed ^ 0x3d66), because 0xffffc299 is the bitwise complement
            // of 0x3d66, and the result is cut to 16 bits.
            short key = (short) ((~seed | 0x3d66) & (seed | 0xffffc299));
            int[] decoded = new int[19];
            CodePointReader reader = new CodePointReader("");
            int length = 0;
            // Builds a log message one code point at a time: each unit the reader yields is
            // decoded by its CharMapper, shifted by a key-derived offset and encoded back into the
            // buffer.
            while (reader.hasNext()) {
                int unit = reader.next();
                CharMapper mapper = CharMapper.of(unit);
                int symbol = mapper.decode(unit);
                // The carry loop below adds carry into sum without using +, so sum ends as 3 *
                // key. For example, sum 6 and carry 3 pass through 5 and 1 and finish at 9. Each
                // pass shifts the carry left, so the loop ends within 32 passes.
                int sum = key + key;
                int carry = key;
                while (carry != 0) {
                    int next = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = next;
                }
                // (sum & length) + (sum | length) equals sum + length, so each character is
                // shifted by 3 * key plus its position.
                decoded[length] = mapper.encode(symbol - ((sum & length) + (sum | length)));
                // (length | 1) + (length & 1) equals length + 1. For length 4 this is 5 + 0, and
                // for length 5 it is 5 + 1.
                length = (length | 1) + (length & 1);
            }
            SoftPosLogger.i(simpleName, new String(decoded, 0, length));
            // The host hears about the timeout before any restart, so it gets onTimeout even when
            // detection restarts right after.
            owner.handler.getTransactionCallback().onTimeout();
            try {
                // When the app store asks for auto-restart, card detection restarts and the branch
                // returns at once.
                if (CardAppStore.getInstance().isAutoRestart()) {
                    owner.handler.restartCardDetection();
                    return null;
                }
            } catch (Exception e) {
                // Any exception from the auto-restart check or the restart is printed and
                // swallowed, and the branch falls through to return null.
                e.printStackTrace();
            }
        } else {
            // Success-style branch. args[0] must be a TransactionResult; any other type throws
            // ClassCastException before any state changes.
            TransactionResult rr = (TransactionResult) args[0];
            // The transaction is marked inactive and the reader is stopped before any Rupay or
            // result handling, so both happen even on the early Rupay returns below.
            owner.handler.updateTransactionActive(false);
            owner.handler.stopCardReader();
            // A card type may be overridden from the transaction's custom message map only when
            // card data exists, its type is unset or None, and a map was supplied.
            if (owner.handler.getCardData() != null && (owner.handler.getCardData().getCardType() == null
                    || owner.handler.getCardData().getCardType() == CardType.None)
                    && owner.handler.getTrxCustomMsg() != null) {
                Map map = owner.handler.getTrxCustomMsg();
                // This key is the seed XOR 0x3318, cut to 16 bits. It is combined with each
                // position to build the map key.
                short key = (short) (SeededRandom.getSeedInt() ^ 0x3318);
                int[] keyChars = new int[8];
                CodePointReader keyReader = new CodePointReader("");
                int keyLength = 0;
                while (keyReader.hasNext()) {
                    int unit = keyReader.next();
                    CharMapper mapper = CharMapper.of(unit);
                    int symbol = mapper.decode(unit);
                    // The loop computes key + keyLength through carries, so the character at
                    // position n is shifted by key + n.
                    int sum = key;
                    int carry = keyLength;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    keyChars[keyLength] = mapper.encode(sum + symbol);
                    // Adds 1 to keyLength with the same carry loop. For keyLength 3 it passes
                    // through 2 and 0 and ends at 4.
                    int increment = 1;
                    while (increment != 0) {
                        int next = keyLength ^ increment;
                        increment = (keyLength & increment) << 1;
                        keyLength = next;
                    }
                }
                String cardTypeKey = new String(keyChars, 0, keyLength);
                // The override happens only if the built key is present. An absent key leaves the
                // card type unset or None.
                if (map.containsKey(cardTypeKey)) {
                    try {
                        // The map value must be a String holding a decimal id. Any other value
                        // type throws ClassCastException, which the NumberFormatException catch
                        // does not handle.
                        int typeId = Integer.parseInt((String) owner.handler.getTrxCustomMsg().get(cardTypeKey));
                        owner.handler.getCardData().setCardType(CardType.fromId(typeId));
                    } catch (NumberFormatException e) {
                        // A non-numeric value is logged with the parser's message, and the card
                        // type stays as it was.
                        short key2 = (short) (StringDecryptor.getSeedInt() ^ 0x69b3);
                        int seed = StringDecryptor.getSeedInt();
                        Log.d("", ParseErrorDecoder.decode("", key2, (short) (~seed & 0x2f2c | ~0x2f2c & seed))
                                + e.getMessage());
                    }
                }
            }

            // Strong-customer-authentication transactions get their completion notice before Rupay
            // routing or result building.
            if (owner.scaTransaction) {
                owner.handler.notifyComplete();
            }

            // Rupay cards may leave the result unfinished here: the result is either deferred or
            // passed to the proceed-to-PIN flow instead of being completed.
            if (owner.handler.getCardData() != null && owner.handler.getCardData().getCardType() == CardType.Rupay) {
                short key = (short) (SeedGenerator.getSeedInt() ^ 0xffff84a6);
                int[] decoded = new int[17];
                CodePointReader reader = new CodePointReader("");
                int length = 0;
                while (reader.hasNext()) {
                    int unit = reader.next();
                    CharMapper mapper = CharMapper.of(unit);
                    int symbol = mapper.decode(unit);
                    int sum = key;
                    int carry = length;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    decoded[length] = mapper.encode(symbol - sum);
                    length++;
                }
                SoftPosLogger.d(new String(decoded, 0, length));
                // While the handler says to keep the session active, the raw result is handed to
                // deferResult and none of the fields below are filled.
                if (owner.handler.maintainActive()) {
                    int seed = SeedSource.randomInt();
                    // The expression equals ~(seed ^ 0x349d), because 0xffffcb62 complements
                    // 0x349d.
                    short key2 = (short) ((~seed | 0x349d) & (seed | 0xffffcb62));
                    int[] messageChars = new int[23];
                    CodePointReader messageReader = new CodePointReader("");
                    int messageLength = 0;
                    while (messageReader.hasNext()) {
                        int unit = messageReader.next();
                        CharMapper mapper = CharMapper.of(unit);
                        int symbol = mapper.decode(unit);
                        // The offset starts at 2 * key2 and gets the position added by the carry
                        // loop.
                        int sum = key2 + key2;
                        int carry = messageLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = next;
                        }
                        messageChars[messageLength] = mapper.encode(symbol - sum);
                        int increment = 1;
                        while (increment != 0) {
                            int next = messageLength ^ increment;
                            increment = (messageLength & increment) << 1;
                            messageLength = next;
                        }
                    }
                    SoftPosLogger.d(new String(messageChars, 0, messageLength));
                    owner.handler.deferResult(rr);
                    return null;
                }
                // Only when the session is not kept active and the proceed prompt has not been
                // shown is the result routed to the Rupay proceed-to-PIN step. If the prompt was
                // already shown, control falls through to normal completion below.
                if (!owner.handler.isProceedShown()) {
                    int seed = StringDecryptor.getSeedInt();
                    // The expression equals seed ^ 0x13d4.
                    short key2 = (short) (~seed & 0x13d4 | ~0x13d4 & seed);
                    int[] messageChars = new int[23];
                    CodePointReader messageReader = new CodePointReader("");
                    int messageLength = 0;
                    while (messageReader.hasNext()) {
                        int unit = messageReader.next();
                        CharMapper mapper = CharMapper.of(unit);
                        // (~messageLength & key2 | ~key2 & messageLength) is messageLength ^ key2,
                        // which is added to the decoded unit.
                        messageChars[messageLength] = mapper.encode(
                                (~messageLength & key2 | ~key2 & messageLength) + mapper.decode(unit));
                        int increment = 1;
                        while (increment != 0) {
                            int next = messageLength ^ increment;
                            increment = (messageLength & increment) << 1;
                            messageLength = next;
                        }
                    }
                    SoftPosLogger.d(new String(messageChars, 0, messageLength));
                    owner.handler.onRupayProceedToPin(rr);
                    return null;
                }
            }

            // TVR (EMV tag 95) and TSI (tag 9B) are read from the kernel and stored as uppercase
            // hex in the result.
            String tvrHex = DataCodec.bytesToUpperHex(owner.handler.getKernel().getTagValue(KernelEventHandler.getAltTvrTag()));
            String tsiHex = DataCodec.bytesToUpperHex(owner.handler.getKernel().getTagValue(KernelEventHandler.getAltTsiTag()));
            rr.setTVR(tvrHex);
            rr.setTSI(tsiHex);
            // Card data is read here without a null check, and its masked PAN, type, issuer number
            // and later its labels and AID are copied into the result.
            rr.setMaskedPan(owner.handler.getCardData().getMaskedPan());
            rr.setCardType(owner.handler.getCardData().getCardType());
            rr.setIssuerIdentificationNumber(owner.handler.getCardData().getIssuerIdentificationNumber());
            // This branch always marks the result EMV-accepted. Approval checks happen only in the
            // failure-style branch.
            rr.setEMVAccepted(true);
            rr.setCustomMessage(owner.handler.getTrxCustomMsg());
            rr.setTransactionId(owner.handler.getTransactionId());
            // With no L2 outcome stored, the CVM type is reported as not applicable; otherwise it
            // comes from the outcome parameters.
            rr.setCvmType(owner.handler.getL2Outcome() == null ? CVMType.CVM_type_NA : owner.handler.getL2Outcome().getL2OutcomeParameters().getCvmType());
            rr.setAmount(owner.handler.getTransactionAmount());
            rr.setCurrencyCode(owner.handler.getTransactionCurrency().getCode());
            String msgCode;
            // The outcome message id normally comes from the UI request on outcome. When no
            // outcome is stored, it falls back to the last id recorded through the message-id
            // callback.
            if (owner.handler.getL2Outcome() != null) {
                UIRequest uiReq = owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnOutCome();
                short key = (short) (SeededRandom.getSeedInt() ^ 0x67da);
                int seed = SeededRandom.getSeedInt();
                // Only when the outcome's message id matches this built id can the restart request
                // replace it.
                if (uiReq.getMsgId().equalsIgnoreCase(OutcomeIdDecoder.decode("", key, (short) ((~seed | 0xffff8151) & (seed | 0x7eae))))) {
                    int seed2 = EntropySource.nextInt();
                    // The expression equals ~(seed2 ^ 0x2c44). The separate step is the next seed
                    // XOR 0xffffaff3.
                    short key2 = (short) ((~seed2 | 0x2c44) & (seed2 | 0xffffd3bb));
                    short step = (short) (EntropySource.nextInt() ^ 0xffffaff3);
                    int[] idChars = new int[2];
                    CodePointReader idReader = new CodePointReader("");
                    int idLength = 0;
                    while (idReader.hasNext()) {
                        int unit = idReader.next();
                        CharMapper mapper = CharMapper.of(unit);
                        // (key2 & idLength) + (key2 | idLength) equals key2 + idLength, so each
                        // unit is shifted down by key2 + position and then up by step.
                        idChars[idLength] = mapper.encode(mapper.decode(unit) - ((key2 & idLength) + (key2 | idLength)) + step);
                        idLength++;
                    }
                    // The restart request is used only when its message id equals the second built
                    // id; otherwise the outcome request is kept.
                    if (owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnRestart().getMsgId().equalsIgnoreCase(new String(idChars, 0, idLength))) {
                        uiReq = owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnRestart();
                    } else {
                        uiReq = owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnOutCome();
                    }
                }
                msgCode = uiReq.getMsgId();
            } else {
                msgCode = owner.handler.getTrxErrorMsgId();
            }
            rr.setOutcomeMsgId(msgCode);
            rr.setApplicationLabel(owner.handler.getCardData().getApplicationLabel());
            rr.setApplicationPreferredName(owner.handler.getCardData().getApplicationPreferredName());
            rr.setAID(owner.handler.getCardData().getAID());
            // Offline PIN adds a PinResult. PIN is reported received exactly when the handler
            // stored no PIN-app error.
            if (owner.handler.isPinOffline()) {
                rr.setWithPin(true);
                PinResult pinRes = new PinResult();
                pinRes.setPinReceived(owner.handler.getPinAppError() == null);
                // A null refusal code is replaced with an empty one so the result never carries
                // null there on this path.
                if (rr.getRefusalCode() == null) {
                    rr.setRefusalCode("");
                }
                pinRes.setPinError(owner.handler.getPinAppError());
                // A cancelled transaction flags the PIN entry as timed out or cancelled and
                // reports event type 2 to the SoftPosManager.
                if (owner.handler.getTrxCancelled()) {
                    pinRes.setPinAppTimeoutOrCancelled(true);
                    SoftPosManager manager = SoftPosManager.getInstance();
                    int seed = SeedGenerator.getSeedInt();
                    // (~seed & ~0x3a77 | 0x3a77 & seed) equals ~(seed ^ 0x3a77).
                    manager.reportEvent(2, "", PinEventDecoder.decode("", (short) (~seed & ~0x3a77 | 0x3a77 & seed)));
                } else {
                    pinRes.setPinAppTimeoutOrCancelled(false);
                }
                rr.setPinResult(pinRes);
            } else {
                rr.setWithPin(false);
            }
            // Clearing the last transaction and releasing the PIN handler come before the host
            // callbacks, so a new transaction started from onCompleted finds them reset.
            owner.handler.updateLastTransaction(null);
            owner.handler.getPinHandler().release();
            // The host's onCompleted runs before the result is reported to the SoftPosManager.
            owner.handler.getTransactionCallback().onCompleted(rr);
            SoftPosManager.getInstance().reportResult(rr);
            // Post-transaction cleanup runs last and only when the handler asks for it.
            if (owner.handler.isCleanupRequired()) {
                PostTransactionHandler.getInstance().onTransactionFinished();
            }
        }
        return null;
    }

    /**
     * Handles every id that dispatchEvent does not. Any Throwable, including reflection and cast
     * failures, is rethrown unchecked through sneakyThrow, so callers see the original exception
     * type.
     */
    private Object handleEvent(int code, Object... args) {
        try {
            // The already reduced code is reduced again. When the divisor is the same as in
            // dispatchEvent, a remainder taken twice is unchanged.
            int eventCode = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
            // index is changed only by the double-tap parsing below. At every other point it is
            // still 0.
            int index = 0;
            // Double-tap branch: args[0] is the AID list bytes and args[1] the transaction type as
            // a boxed Integer; a null Integer throws on unboxing.
            if (eventCode == 748) {
                byte[] aidData = (byte[]) args[0];
                int txnType = (Integer) args[1];
                // The card session ends before parsing, so the reader is off even if parsing fails
                // below.
                owner.handler.updateTransactionActive(false);
                owner.handler.finishCardRead();
                owner.handler.stopCardReader();
                List aids = new ArrayList<>();
                try {
                    // Entries are 17 bytes apart: a length byte followed by the AID.
                    while (index < aidData.length) {
                        // An entry's AID starts one byte after its length byte.
                        int start = index + 1;
                        // The length byte is signed, so values from 0x80 upward give a negative
                        // length and make copyOfRange throw.
                        int end = aidData[index];
                        // The carry loop adds start to the length. For index 0 with a length byte
                        // of 7, start is 1 and end is 8, so bytes 1 to 7 are copied.
                        int carry = start;
                        while (carry != 0) {
                            int next = end ^ carry;
                            carry = (end & carry) << 1;
                            end = next;
                        }
                        // If end runs past the array, copyOfRange pads with zero bytes. If end is
                        // below start, it throws and the catch below returns without storing any
                        // apps.
                        byte[] aidBytes = Arrays.copyOfRange(aidData, start, end);
                        // The step is 17 bytes whatever the length byte says, so a short AID
                        // leaves unread padding before the next entry.
                        index += 17;
                        aids.add(Hex.bytesToStringUppercase(aidBytes));
                    }
                    List matchedApps = new ArrayList<>();
                    // Each card AID is matched case-insensitively against every configured app for
                    // the transaction type. An AID that matches several apps adds each of them,
                    // and repeated AIDs add repeats.
                    for (String aid : (List<String>) aids) {
                        for (CardAppInfo info : CardAppStore.getInstance().getApps(TransactionType.fromId(txnType).toValueStr())) {
                            if (aid.equalsIgnoreCase(info.getAID())) {
                                // The stored app's AID is overwritten with the card's uppercase
                                // hex form.
                                info.setAID(aid);
                                matchedApps.add(info);
                            }
                        }
                    }
                    // Only fully parsed input reaches the handler. Any exception skips this call,
                    // so the previous double-tap app list stays.
                    owner.handler.setDoubleTapApps(matchedApps);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Card-data branch: args[0] is the raw card data bytes.
            if (eventCode == 764) {
                byte[] dataObject0 = (byte[]) args[0];
                // The raw bytes are recorded and flagged as received before parsing, so they are
                // kept even if parsing throws.
                owner.handler.getCardDataRecorder().record(dataObject0);
                owner.handler.setCardDataReceived(true);
                owner.handler.setCurrentEmvFlow();
                Environment2 sdkEnv = HostGateway.getEnvironment();
                // Card data is parsed only if none is stored yet, so the first parse wins. The
                // error-indication branch below replaces it unconditionally.
                if (owner.handler.getCardData() == null) {
                    // The second argument is true only when an environment exists and reports OIT.
                    owner.handler.setCardData(owner.handler.getKernel().parseCardData(dataObject0, sdkEnv != null && sdkEnv.isOit()));
                }
                StringBuilder builder = new StringBuilder();
                // The key is the stream's value XOR 0xa8f, cut to 16 bits.
                short key = (short) (SeedStream.nextInt3() ^ 0xa8f);
                int[] decoded = new int[11];
                CodePointReader reader = new CodePointReader("");
                int length = 0;
                while (reader.hasNext()) {
                    int unit = reader.next();
                    CharMapper mapper = CharMapper.of(unit);
                    int symbol = mapper.decode(unit);
                    // The first carry loop doubles the key and the second adds the position, so
                    // the shift for position n is 2 * key + n.
                    int carry = key;
                    int sum = carry;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    int lengthCarry = length;
                    while (lengthCarry != 0) {
                        int next = sum ^ lengthCarry;
                        lengthCarry = (lengthCarry & sum) << 1;
                        sum = next;
                    }
                    decoded[length] = mapper.encode(sum + symbol);
                    length++;
                }
                // The CVM type name is appended to the log, which needs a stored L2 outcome.
                // Without one this throws NullPointerException, rethrown by the outer catch.
                SoftPosLogger.d(builder.append(new String(decoded, 0, length))
                        .append(owner.handler.getL2Outcome().getL2OutcomeParameters().getCvmType().name()).toString());
                List<CardType> cardTypes = DataCodec.parseCardTypes(dataObject0);
                // The online-PIN path runs only when the environment enables online PIN and the
                // outcome's CVM is online PIN. Everything else goes to the plain proceed below.
                if (HostGateway.getEnvironment().isOnlinePinEnabled()
                        && owner.handler.getL2Outcome().getL2OutcomeParameters().getCvmType() == CVMType.CVM_type_OnlinePin) {
                    // When the kernel requires a PIN display, it is shown and no other PIN routing
                    // happens.
                    if (owner.handler.getKernel().isPinDisplayRequired()) {
                        int seed = SeedMixer.nextInt();
                        // The expression equals ~(seed ^ 0x2882), since 0xffffd77d complements
                        // 0x2882.
                        short key2 = (short) ((~seed | 0xffffd77d) & (seed | 0x2882));
                        int[] messageChars = new int[56];
                        CodePointReader messageReader = new CodePointReader("");
                        int messageLength = 0;
                        while (messageReader.hasNext()) {
                            int unit = messageReader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            // (~messageLength & key2 | ~key2 & messageLength) is messageLength ^
                            // key2, so each unit is shifted down by the key XOR its position.
                            messageChars[messageLength] = mapper.encode(
                                    mapper.decode(unit) - (~messageLength & key2 | ~key2 & messageLength));
                            messageLength = (messageLength | 1) + (messageLength & 1);
                        }
                        SoftPosLogger.d(new String(messageChars, 0, messageLength));
                        owner.handler.showPinDisplay();
                        return null;
                    }
                    // For kernels other than Pagobancomat whose card types lack GiroCard, PIN
                    // entry starts from a ProceedToPinTask posted to the activity's UI thread,
                    // since this callback may arrive off that thread.
                    if (!owner.handler.getL2Outcome().getKernelId().equalsIgnoreCase(CardType.Pagobancomat.toString())
                            && !cardTypes.contains(CardType.GiroCard)) {
                        owner.activity.runOnUiThread(new ProceedToPinTask(this));
                        return null;
                    }
                    // A co-badged card (more than one type, including GiroCard) goes through
                    // GiroCard handling first. A GiroCard-only card skips this block and goes
                    // straight to PIN entry with the selected app.
                    if (cardTypes.size() > 1 && cardTypes.contains(CardType.GiroCard)) {
                        owner.handler.handleGiroCard();
                        // The preferred scheme is read from the task's parameters under a built
                        // key and must be a String.
                        String giroPreference = (String) owner.parameters.getValues()
                                .get(KeyDecoder.decode("", (short) (SeedGenerator.getSeedInt() ^ 0xffff952a)));
                        // A preference naming a scheme other than GiroCard sends the cardholder to
                        // card selection instead of PIN entry. A missing preference keeps
                        // GiroCard.
                        if (giroPreference != null && !giroPreference.equalsIgnoreCase(CardType.GiroCard.toString())) {
                            owner.handler.handleCardSelection();
                            return null;
                        }
                    }
                    // PIN entry is passed the app chosen in the TransactionGateway together with
                    // the host callback.
                    owner.handler.handleProceedToPinEntry(TransactionGateway.getInstance().getSelectedApp(),
                            owner.handler.getTransactionCallback());
                    return null;
                }
                // Outside online PIN the GiroCard co-badge step still runs, but PIN entry proceeds
                // with no selected app.
                if (cardTypes.size() > 1 && cardTypes.contains(CardType.GiroCard)) {
                    owner.handler.handleGiroCard();
                }
                owner.handler.handleProceedToPinEntry(null, owner.handler.getTransactionCallback());
                return null;
            }
            // This branch only stops the card reader.
            if (eventCode == 784) {
                owner.handler.stopCardReader();
                return null;
            }
            // Ids 800 and 816 have their own else branches at the end. Id 804 plays a sound, and
            // everything else falls to the error, failure and switch handling below.
            if (eventCode != 800) {
                if (eventCode == 804) {
                    // args[0] must be a BeepType, which is passed unchanged to the host.
                    BeepType type = (BeepType) args[0];
                    owner.handler.getTransactionCallback().onPlaySound(type);
                    return null;
                }
                if (eventCode != 816) {
                    // Start-error branch: args[0] is a SoftPosError whose error code, internal
                    // code and internal message are joined into one log line.
                    if (eventCode == 750) {
                        SoftPosError ex = (SoftPosError) args[0];
                        String simpleName = getClass().getSimpleName();
                        StringBuilder builder = new StringBuilder();
                        int seed = SeededRandom.getSeedInt();
                        // This key is seed ^ 0x6173. The step is the next seed XNOR 0xffff832a.
                        short key = (short) (~seed & 0x6173 | ~0x6173 & seed);
                        int seed2 = SeededRandom.getSeedInt();
                        short step = (short) ((~seed2 | 0xffff832a) & (seed2 | 0x7cd5));
                        int[] prefixChars = new int[21];
                        CodePointReader prefixReader = new CodePointReader("");
                        int prefixLength = 0;
                        while (prefixReader.hasNext()) {
                            int unit = prefixReader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            int symbol = mapper.decode(unit);
                            // The position times step is XORed with the key, since (~offset |
                            // ~key) & (offset | key) equals offset ^ key, and the result is
                            // subtracted from each unit.
                            int offset = prefixLength * step;
                            prefixChars[prefixLength] = mapper.encode(symbol - ((~offset | ~key) & (offset | key)));
                            prefixLength++;
                        }
                        StringBuilder withCode = builder.append(new String(prefixChars, 0, prefixLength)).append(ex.getErrorCode());
                        int seed3 = SeedGenerator.getSeedInt();
                        short key2 = (short) ((~seed3 | 0x3f0) & (seed3 | 0xfffffc0f));
                        short step2 = (short) (SeedGenerator.getSeedInt() ^ 0xfffff63d);
                        int[] separatorChars = new int[3];
                        CodePointReader separatorReader = new CodePointReader("");
                        int separatorLength = 0;
                        while (separatorReader.hasNext()) {
                            int unit = separatorReader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            int symbol = mapper.decode(unit);
                            // The shared KeyTable is indexed by position modulo its length, so the
                            // table repeats for text longer than it.
                            short tableKey = KeyTable.keyTable[separatorLength % KeyTable.keyTable.length];
                            int offset = separatorLength * step2 + key2;
                            // (tableKey | offset) & (~tableKey | ~offset) equals tableKey ^
                            // offset, where offset is position * step2 + key2.
                            separatorChars[separatorLength] = mapper.encode(symbol - ((tableKey | offset) & (~tableKey | ~offset)));
                            separatorLength++;
                        }
                        StringBuilder withInternalCode = withCode.append(new String(separatorChars, 0, separatorLength))
                                .append(ex.getInternalErrorCode());
                        int seed4 = SeedSource.randomInt();
                        // The expression equals ~(seed4 ^ 0x6657).
                        short key3 = (short) (~seed4 & ~0x6657 | 0x6657 & seed4);
                        int seed5 = SeedSource.randomInt();
                        short step3 = (short) ((~seed5 | 0x73e5) & (seed5 | 0xffff8c1a));
                        int[] suffixChars = new int[3];
                        CodePointReader suffixReader = new CodePointReader("");
                        int suffixLength = 0;
                        while (suffixReader.hasNext()) {
                            int unit = suffixReader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            int symbol = mapper.decode(unit);
                            int offset = suffixLength * step3;
                            int mixed = (~offset | ~key3) & (offset | key3);
                            // (mixed & symbol) + (symbol | mixed) equals mixed + symbol, so this
                            // text is shifted up rather than down.
                            suffixChars[suffixLength] = mapper.encode((mixed & symbol) + (symbol | mixed));
                            suffixLength++;
                        }
                        SoftPosLogger.i(simpleName,
                                withInternalCode.append(new String(suffixChars, 0, suffixLength)).append(ex.getInternalErrorMessage()).toString());
                        // Teardown order: the kernel is reset, the reader stopped and the last
                        // transaction cleared before the host hears about the error, so it can
                        // retry from onStartTransactionError.
                        owner.handler.getKernel().reset();
                        owner.handler.stopCardReader();
                        owner.handler.updateLastTransaction(null);
                        owner.handler.getTransactionCallback().onStartTransactionError(ex);
                        return null;
                    }
                    // Id 751 is the failure branch in the else below. All others go through the
                    // switch.
                    if (eventCode != 751) {
                        switch (eventCode) {
                            // Card-detected branch. It normally forwards onCardDetected but takes
                            // a different path when the triggering card does not match and the
                            // device is charging.
                            case 720: {
                                short key = (short) (EntropySource.nextInt() ^ 0xffffc408);
                                int seed = EntropySource.nextInt();
                                String triggeredCard = UiTextHolder.decode("", key, (short) (~seed & ~0x737d | 0x737d & seed));
                                int seed2 = SeedStream.nextInt3();
                                short key2 = (short) (~seed2 & 0x2c67 | ~0x2c67 & seed2);
                                int[] decoded = new int[4];
                                CodePointReader reader = new CodePointReader("");
                                int length = 0;
                                while (reader.hasNext()) {
                                    int unit = reader.next();
                                    CharMapper mapper = CharMapper.of(unit);
                                    int symbol = mapper.decode(unit);
                                    // The two carry loops give 3 * key2, which is then added to
                                    // the position and then to the decoded unit.
                                    int carry = key2;
                                    int sum = carry;
                                    while (carry != 0) {
                                        int next = sum ^ carry;
                                        carry = (carry & sum) << 1;
                                        sum = next;
                                    }
                                    int keyCarry = key2;
                                    while (keyCarry != 0) {
                                        int next = sum ^ keyCarry;
                                        keyCarry = (keyCarry & sum) << 1;
                                        sum = next;
                                    }
                                    // (sum & length) + (sum | length) equals sum + length.
                                    int total = (sum & length) + (sum | length);
                                    // The carry loop adds symbol into total, consuming symbol to
                                    // zero.
                                    while (symbol != 0) {
                                        int next = total ^ symbol;
                                        symbol = (symbol & total) << 1;
                                        total = next;
                                    }
                                    decoded[length] = mapper.encode(total);
                                    length = (length | 1) + (length & 1);
                                }
                                // Only a mismatch while DeviceInfo4 reports charging takes the
                                // reflective path. A match, or a device not charging, just reports
                                // card detection.
                                if (!triggeredCard.equalsIgnoreCase(new String(decoded, 0, length)) && DeviceInfo4.getInstance().isCharging()) {
                                    int seed3 = SeedGenerator.getSeedInt();
                                    short key3 = (short) ((~seed3 | 0x3b08) & (seed3 | 0xffffc4f7));
                                    int[] tagChars = new int[7];
                                    CodePointReader tagReader = new CodePointReader("");
                                    int tagLength = 0;
                                    while (tagReader.hasNext()) {
                                        int unit = tagReader.next();
                                        CharMapper mapper = CharMapper.of(unit);
                                        int symbol = mapper.decode(unit);
                                        // As above, sum starts at 2 * key3 and the carry loop adds
                                        // key3 once more.
                                        int sum = key3 + key3;
                                        int carry = key3;
                                        while (carry != 0) {
                                            int next = sum ^ carry;
                                            carry = (sum & carry) << 1;
                                            sum = next;
                                        }
                                        tagChars[tagLength] = mapper.encode(symbol - ((sum & tagLength) + (sum | tagLength)));
                                        tagLength = (tagLength | 1) + (tagLength & 1);
                                    }
                                    String tag = new String(tagChars, 0, tagLength);
                                    int seed4 = SeedSource.randomInt();
                                    short key4 = (short) (~seed4 & ~0x799b | 0x799b & seed4);
                                    int[] messageChars = new int[13];
                                    CodePointReader messageReader = new CodePointReader("");
                                    int messageLength = 0;
                                    while (messageReader.hasNext()) {
                                        int unit = messageReader.next();
                                        CharMapper mapper = CharMapper.of(unit);
                                        int symbol = mapper.decode(unit);
                                        int carry = key4;
                                        int sum = carry;
                                        while (carry != 0) {
                                            int next = sum ^ carry;
                                            carry = (carry & sum) << 1;
                                            sum = next;
                                        }
                                        // The shift is 2 * key4 + position + symbol, built with
                                        // the carry loop and the (a & b) + (a | b) sum.
                                        messageChars[messageLength] = mapper.encode((sum & messageLength) + (sum | messageLength) + symbol);
                                        messageLength = (messageLength | 1) + (messageLength & 1);
                                    }
                                    // Logged as an error under the built tag. The two boolean
                                    // flags are passed as given.
                                    SoftPosLogger.e(tag, new String(messageChars, 0, messageLength), false, true);
                                    short key5 = (short) (StringDecryptor.getSeedInt() ^ 0x3d17);
                                    int[] classChars = new int[25];
                                    CodePointReader classReader = new CodePointReader("");
                                    int classLength = 0;
                                    while (classReader.hasNext()) {
                                        int unit = classReader.next();
                                        CharMapper mapper = CharMapper.of(unit);
                                        // (key5 | classLength) & (~key5 | ~classLength) equals
                                        // key5 ^ classLength.
                                        classChars[classLength] = mapper.encode(
                                                mapper.decode(unit) - ((key5 | classLength) & (~key5 | ~classLength)));
                                        classLength = (classLength | 1) + (classLength & 1);
                                    }
                                    // A class name that does not resolve throws
                                    // ClassNotFoundException, which reaches the caller through
                                    // sneakyThrow.
                                    Class<?> clazz = Class.forName(new String(classChars, 0, classLength));
                                    // An empty parameter list, so the method looked up below must
                                    // take no arguments.
                                    Class[] stringClass = new Class[0];
                                    Object[] noArgs = new Object[0];
                                    int seed5 = StringDecryptor.getSeedInt();
                                    short key6 = (short) ((~seed5 | 0xffff81c6) & (seed5 | 0x7e39));
                                    int[] methodChars = new int[2];
                                    CodePointReader methodReader = new CodePointReader("");
                                    int methodLength = 0;
                                    while (methodReader.hasNext()) {
                                        int unit = methodReader.next();
                                        CharMapper mapper = CharMapper.of(unit);
                                        int symbol = mapper.decode(unit);
                                        short tableKey = KeyTable.keyTable[methodLength % KeyTable.keyTable.length];
                                        int offset = key6 + methodLength;
                                        // The shift is tableKey ^ (key6 + position).
                                        methodChars[methodLength] = mapper.encode(symbol - ((~tableKey | ~offset) & (tableKey | offset)));
                                        methodLength = (methodLength | 1) + (methodLength & 1);
                                    }
                                    Method m = clazz.getDeclaredMethod(new String(methodChars, 0, methodLength), stringClass);
                                    Object res;
                                    try {
                                        // setAccessible allows invoking a private method. A null
                                        // receiver means the method must be static.
                                        m.setAccessible(true);
                                        res = m.invoke(null, noArgs);
                                    } catch (InvocationTargetException e) {
                                        // The invoked method's own exception is unwrapped so
                                        // callers see the real cause, not
                                        // InvocationTargetException.
                                        throw e.getCause();
                                    }
                                    ((Refreshable) res).refreshState();
                                    return null;
                                }
                                owner.handler.getTransactionCallback().onCardDetected();
                                return null;
                            }

                            case 721: {
                                // A read failure discards any stored L2 outcome, so result
                                // branches that run later treat the CVM as not applicable.
                                owner.handler.setL2Outcome(null);
                                owner.handler.getTransactionCallback().onCardReadFail();
                                return null;
                            }

                            case 722:
                                // The read-success callback and finishCardRead happen only while
                                // the handler keeps the session active. Otherwise the id is
                                // ignored.
                                if (owner.handler.maintainActive()) {
                                    owner.handler.getTransactionCallback().onCardReadSuccess();
                                    owner.handler.finishCardRead();
                                    return null;
                                }
                                break;

                            default:
                                switch (eventCode) {
                                    // Error-indication branch with card bytes. An empty array does
                                    // nothing.
                                    case 758: {
                                        byte[] dataObject0 = (byte[]) args[0];
                                        if (dataObject0.length != 0) {
                                            short key = (short) (PcgRandom.nextInt() ^ 0x564b);
                                            short step = (short) (PcgRandom.nextInt() ^ 0x7cc);
                                            int[] decoded = new int[16];
                                            CodePointReader reader = new CodePointReader("");
                                            int length = 0;
                                            while (reader.hasNext()) {
                                                int unit = reader.next();
                                                CharMapper mapper = CharMapper.of(unit);
                                                // Each unit is shifted down by key + position and
                                                // then by step, with position advanced by the carry
                                                // loop below.
                                                decoded[length] = mapper.encode(mapper.decode(unit) - (key + length) - step);
                                                int increment = 1;
                                                while (increment != 0) {
                                                    int next = length ^ increment;
                                                    increment = (length & increment) << 1;
                                                    length = next;
                                                }
                                            }
                                            SoftPosLogger.e(new String(decoded, 0, length), dataObject0);
                                            owner.handler.setCurrentEmvFlow();
                                            Environment2 sdkEnv = HostGateway.getEnvironment();
                                            // Unlike the card-data branch, this replaces any card
                                            // data already stored.
                                            owner.handler.setCardData(owner.handler.getKernel()
                                                    .parseCardData(dataObject0, sdkEnv != null && sdkEnv.isOit() ? true : index != 0));
                                            return null;
                                        }
                                        break;
                                    }

                                    case 759: {
                                        byte[] kernelData = (byte[]) args[0];
                                        // An empty array is ignored. Otherwise the bytes are only
                                        // logged under this class's simple name.
                                        if (kernelData.length != 0) {
                                            String simpleName = getClass().getSimpleName();
                                            int seed = SeedStream.nextInt3();
                                            short key = (short) (~seed & 0x7000 | ~0x7000 & seed);
                                            short step = (short) (SeedStream.nextInt3() ^ 0x7eb);
                                            int[] decoded = new int[26];
                                            CodePointReader reader = new CodePointReader("");
                                            int length = 0;
                                            while (reader.hasNext()) {
                                                int unit = reader.next();
                                                CharMapper mapper = CharMapper.of(unit);
                                                int symbol = mapper.decode(unit);
                                                int sum = key;
                                                int carry = length;
                                                while (carry != 0) {
                                                    int next = sum ^ carry;
                                                    carry = (carry & sum) << 1;
                                                    sum = next;
                                                }
                                                int difference = symbol - sum;
                                                // (difference & step) + (difference | step) equals
                                                // difference + step, so the shift is step - key -
                                                // position.
                                                decoded[length] = mapper.encode((difference & step) + (difference | step));
                                                length++;
                                            }
                                            SoftPosLogger.e(simpleName, new String(decoded, 0, length), kernelData);
                                            return null;
                                        }
                                        break;
                                    }

                                    // Outcome branch: args[0] is the kernel's outcome as JSON.
                                    case 760: {
                                        String outcomeJson = (String) args[0];
                                        // A new Moshi is built on every outcome, with adapters for
                                        // the outcome's enum-like fields, before adapting
                                        // L2Outcome.
                                        Moshi moshi = new Moshi.Builder().add(new CardInterfaceAdapter()).add(new CvmTypeAdapter())
                                                .add(new OnlineResponseTypeAdapter()).add(new OutcomeAdapter())
                                                .add(new StartTypeAdapter()).add(new ValueQualifierTypeAdapter()).build();
                                        JsonAdapter<L2Outcome> outcomeAdapter = moshi.adapter(L2Outcome.class);
                                        try {
                                            StringBuilder builder = new StringBuilder();
                                            short key = (short) (EntropySource.nextInt() ^ 0xfffffc0f);
                                            int[] decoded = new int[15];
                                            CodePointReader reader = new CodePointReader("");
                                            int length = 0;
                                            while (reader.hasNext()) {
                                                int unit = reader.next();
                                                CharMapper mapper = CharMapper.of(unit);
                                                int symbol = mapper.decode(unit);
                                                int carry = key;
                                                int sum = carry;
                                                while (carry != 0) {
                                                    int next = sum ^ carry;
                                                    carry = (carry & sum) << 1;
                                                    sum = next;
                                                }
                                                int keyCarry = key;
                                                while (keyCarry != 0) {
                                                    int next = sum ^ keyCarry;
                                                    keyCarry = (keyCarry & sum) << 1;
                                                    sum = next;
                                                }
                                                // The shift is 3 * key + position + symbol.
                                                decoded[length] = mapper.encode(sum + length + symbol);
                                                length = (length | 1) + (length & 1);
                                            }
                                            String prefix = new String(decoded, 0, length);
                                            // The raw JSON is logged before parsing, so it is kept
                                            // even when parsing fails.
                                            SoftPosLogger.wtf(builder.append(prefix).append(outcomeJson).toString());
                                            // Moshi returns null for a JSON null literal, which
                                            // stores a null outcome.
                                            L2Outcome outcome = outcomeAdapter.fromJson(outcomeJson);
                                            owner.handler.setL2Outcome(outcome);
                                        } catch (IOException e) {
                                            SoftPosLogger.logStackTrace(e, false);
                                        }

                                        if (owner.handler.getL2Outcome() != null && owner.handler.getL2Outcome().getKernelId() != null) {
                                            // The kernel id is parsed as hex, so "1A" gives id 26.
                                            // A non-hex id throws NumberFormatException, which the
                                            // outer catch rethrows.
                                            CardType cartType = CardType.fromId(Integer.parseInt(owner.handler.getL2Outcome().getKernelId(), 16));
                                            if (cartType == CardType.Rupay) {
                                                // A Rupay outcome asking to go online sets the flag
                                                // for automatic second-tap handling. Other results
                                                // leave it unchanged.
                                                if (KernelResultType.fromId(owner.handler.getL2Outcome().getErrorCode()) == KernelResultType.EMV_GO_ONLINE) {
                                                    short key = (short) (SeedStream.nextInt3() ^ 0x4217);
                                                    int[] decoded = new int[14];
                                                    CodePointReader reader = new CodePointReader("");
                                                    int length = 0;
                                                    while (reader.hasNext()) {
                                                        int unit = reader.next();
                                                        CharMapper mapper = CharMapper.of(unit);
                                                        int symbol = mapper.decode(unit);
                                                        // The shift is 3 * key + position.
                                                        int sum = key + key + key;
                                                        int carry = length;
                                                        while (carry != 0) {
                                                            int next = sum ^ carry;
                                                            carry = (sum & carry) << 1;
                                                            sum = next;
                                                        }
                                                        decoded[length] = mapper.encode(symbol - sum);
                                                        int increment = 1;
                                                        while (increment != 0) {
                                                            int next = length ^ increment;
                                                            increment = (length & increment) << 1;
                                                            length = next;
                                                        }
                                                    }
                                                    SoftPosLogger.i(new String(decoded, 0, length));
                                                    owner.handler.setRupayAutoHandleSecondTap(true);
                                                }
                                            }
                                        }
                                        break;
                                    }

                                    default:
                                        break;
                                }
                                break;
                        }
                    } else {
                        // Failure branch: args[0] is the TransactionResult and args[1] a String.
                        TransactionResult rr = (TransactionResult) args[0];
                        String dsrData = (String) args[1];
                        // The transaction is marked inactive before logging, the SCA notice and
                        // the suppression check.
                        owner.handler.updateTransactionActive(false);
                        String simpleName = getClass().getSimpleName();
                        int seed = EntropySource.nextInt();
                        int seed2 = EntropySource.nextInt();
                        Log.d(simpleName, TraceDecoder.decode("",
                                (short) ((~seed | 0x972) & (seed | 0xfffff68d)), (short) (~seed2 & ~0x17f2 | 0x17f2 & seed2)));
                        // SCA completion is signalled before the suppression check, so it happens
                        // even when the result is dropped.
                        if (owner.scaTransaction) {
                            owner.handler.notifyComplete();
                        }

                        // When the kernel suppresses results, the branch logs and returns without
                        // stopping the reader or calling the host.
                        if (owner.handler.getKernel().isResultSuppressed()) {
                            String errorTag = getClass().getSimpleName();
                            int errorSeed = SeedGenerator.getSeedInt();
                            Log.e(errorTag, ErrorTextDecoder.decode("", (short) (~errorSeed & ~0x295f | 0x295f & errorSeed)));
                            return null;
                        }

                        String logTag = getClass().getSimpleName();
                        int seed3 = SeededRandom.getSeedInt();
                        // The expression equals ~(seed3 ^ 0x70f9). The step is the next seed XOR
                        // 0x88.
                        short key = (short) ((~seed3 | 0xffff8f06) & (seed3 | 0x70f9));
                        short step = (short) (SeededRandom.getSeedInt() ^ 0x88);
                        int[] decoded = new int[15];
                        CodePointReader reader = new CodePointReader("");
                        int length = 0;
                        while (reader.hasNext()) {
                            int unit = reader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            int symbol = mapper.decode(unit);
                            int sum = key;
                            int carry = length;
                            while (carry != 0) {
                                int next = sum ^ carry;
                                carry = (sum & carry) << 1;
                                sum = next;
                            }
                            // shifted is key + position + symbol, and step is added in the next
                            // line.
                            int shifted = (sum & symbol) + (sum | symbol);
                            decoded[length] = mapper.encode((shifted & step) + (shifted | step));
                            length = (length | 1) + (length & 1);
                        }
                        Log.e(logTag, new String(decoded, 0, length));
                        // The reader stops only for results that are not suppressed.
                        owner.handler.stopCardReader();

                        // The same custom-message card-type override as in the success branch,
                        // with its own key construction.
                        if (owner.handler.getCardData() != null && (owner.handler.getCardData().getCardType() == null
                                || owner.handler.getCardData().getCardType() == CardType.None)
                                && owner.handler.getTrxCustomMsg() != null) {
                            Map map0 = owner.handler.getTrxCustomMsg();
                            int seed4 = PcgRandom.nextInt();
                            // The expression equals seed4 ^ 0x6c3d.
                            short key2 = (short) (~seed4 & 0x6c3d | ~0x6c3d & seed4);
                            int[] keyChars = new int[8];
                            CodePointReader keyReader = new CodePointReader("");
                            int keyLength = 0;
                            while (keyReader.hasNext()) {
                                int unit = keyReader.next();
                                CharMapper mapper = CharMapper.of(unit);
                                int symbol = mapper.decode(unit);
                                // The carry loop adds symbol to key2 + position.
                                int sum = key2 + keyLength;
                                while (symbol != 0) {
                                    int next = sum ^ symbol;
                                    symbol = (symbol & sum) << 1;
                                    sum = next;
                                }
                                keyChars[keyLength] = mapper.encode(sum);
                                keyLength = (keyLength | 1) + (keyLength & 1);
                            }
                            String cardTypeKey = new String(keyChars, 0, keyLength);
                            if (map0.containsKey(cardTypeKey)) {
                                try {
                                    int typeId = Integer.parseInt((String) owner.handler.getTrxCustomMsg().get(cardTypeKey));
                                    owner.handler.getCardData().setCardType(CardType.fromId(typeId));
                                } catch (NumberFormatException e) {
                                    StringBuilder builder = new StringBuilder();
                                    int seed5 = SeedGenerator.getSeedInt();
                                    short key3 = (short) (~seed5 & ~0x260c | 0x260c & seed5);
                                    int seed6 = SeedGenerator.getSeedInt();
                                    short step2 = (short) (~seed6 & ~0x5402 | 0x5402 & seed6);
                                    int[] errorChars = new int[28];
                                    CodePointReader errorReader = new CodePointReader("");
                                    int errorLength = 0;
                                    while (errorReader.hasNext()) {
                                        int unit = errorReader.next();
                                        CharMapper mapper = CharMapper.of(unit);
                                        int symbol = mapper.decode(unit);
                                        // offset is key3 + position. The unit is added to it and
                                        // step2 subtracted.
                                        int offset = (key3 & errorLength) + (key3 | errorLength);
                                        errorChars[errorLength] = mapper.encode((offset & symbol) + (offset | symbol) - step2);
                                        errorLength = (errorLength | 1) + (errorLength & 1);
                                    }
                                    Log.d("", builder.append(new String(errorChars, 0, errorLength)).append(e.getMessage()).toString());
                                }
                            }
                        }

                        // The SCA-needed flag comes straight from the handler's DSA data
                        // signature.
                        rr.setSCANeeded(owner.handler.getDSADataSignature());
                        // The accepted flag follows the handler's approval state, not the branch.
                        // A decline also blanks the refusal code.
                        if (owner.handler.isTransactionApproved()) {
                            rr.setEMVAccepted(true);
                        } else {
                            rr.setEMVAccepted(false);
                            rr.setRefusalCode("");
                            // The braceless nested if runs only when an outcome with parameters
                            // exists. The fail beep is skipped when the outcome message id matches
                            // the stored error id, which the message-id branch may already have
                            // beeped for.
                            if (owner.handler.getL2Outcome() != null && owner.handler.getL2Outcome().getL2OutcomeParameters() != null)
                                if (!owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnOutCome().getMsgId().equalsIgnoreCase(owner.handler.getTrxErrorMsgId())) {
                                    owner.handler.getTransactionCallback().onPlaySound(BeepType.FAIL);
                                }
                        }

                        // Offline PIN records a PinResult. A PIN-app error marks the PIN not
                        // received and blanks the refusal code.
                        if (owner.handler.isPinOffline()) {
                            rr.setWithPin(true);
                            PinResult pinRes = new PinResult();
                            if (owner.handler.getPinAppError() == null) {
                                pinRes.setPinReceived(true);
                            } else {
                                pinRes.setPinReceived(false);
                                rr.setRefusalCode("");
                            }

                            pinRes.setPinError(owner.handler.getPinAppError());

                            // The cancelled flag is set from the handler. Unlike the success
                            // branch, no event is reported to the SoftPosManager.
                            if (owner.handler.getTrxCancelled()) {
                                pinRes.setPinAppTimeoutOrCancelled(true);
                            } else {
                                pinRes.setPinAppTimeoutOrCancelled(false);
                            }

                            rr.setPinResult(pinRes);
                        } else {
                            rr.setWithPin(false);
                        }

                        // Without card data the result gets blank PAN and issuer fields and type
                        // None. Label, preferred name and AID are left unset.
                        if (owner.handler.getCardData() != null) {
                            rr.setMaskedPan(owner.handler.getCardData().getMaskedPan());
                            rr.setCardType(owner.handler.getCardData().getCardType());
                            rr.setIssuerIdentificationNumber(owner.handler.getCardData().getIssuerIdentificationNumber());
                            rr.setApplicationLabel(owner.handler.getCardData().getApplicationLabel());
                            rr.setApplicationPreferredName(owner.handler.getCardData().getApplicationPreferredName());
                            rr.setAID(owner.handler.getCardData().getAID());
                        } else {
                            rr.setMaskedPan("");
                            rr.setCardType(CardType.None);
                            rr.setIssuerIdentificationNumber("");
                            rr.setRefusalCode("");
                        }

                        // TVR (tag 95) and TSI (tag 9B) are read through the primary tag getters
                        // and stored as uppercase hex.
                        String tvrHex = DataCodec.bytesToUpperHex(owner.handler.getKernel().getTagValue(KernelEventHandler.getTvrTag()));
                        String tsiHex = DataCodec.bytesToUpperHex(owner.handler.getKernel().getTagValue(KernelEventHandler.getTsiTag()));
                        rr.setTVR(tvrHex);
                        rr.setTSI(tsiHex);
                        rr.setCustomMessage(owner.handler.getTrxCustomMsg());
                        rr.setTransactionId(owner.handler.getTransactionId());
                        // Same CVM rule as the success branch: not applicable when no outcome is
                        // stored.
                        rr.setCvmType(owner.handler.getL2Outcome() == null ? CVMType.CVM_type_NA : owner.handler.getL2Outcome().getL2OutcomeParameters().getCvmType());
                        rr.setAmount(owner.handler.getTransactionAmount());
                        rr.setCurrencyCode(owner.handler.getTransactionCurrency().getCode());
                        String msgCode;
                        if (owner.handler.getL2Outcome() != null) {
                            UIRequest uiReq = owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnOutCome();
                            int seed7 = SeedMixer.nextInt();
                            // The same restart-versus-outcome choice as the success branch, with
                            // differently built comparison ids.
                            if (uiReq.getMsgId().equalsIgnoreCase(MessageHelper.decode("", (short) (~seed7 & 0x8d2 | ~0x8d2 & seed7)))) {
                                int seed8 = PcgRandom.nextInt();
                                short key4 = (short) ((~seed8 | 0xffffe0e2) & (seed8 | 0x1f1d));
                                int[] idChars = new int[2];
                                CodePointReader idReader = new CodePointReader("");
                                int idLength = 0;
                                while (idReader.hasNext()) {
                                    int unit = idReader.next();
                                    CharMapper mapper = CharMapper.of(unit);
                                    int symbol = mapper.decode(unit);
                                    // doubled + position, via (a & b) + (a | b), is subtracted
                                    // from each unit.
                                    int doubled = key4 + key4;
                                    idChars[idLength] = mapper.encode(symbol - ((doubled & idLength) + (doubled | idLength)));
                                    idLength = (idLength | 1) + (idLength & 1);
                                }
                                if (owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnRestart().getMsgId().equalsIgnoreCase(new String(idChars, 0, idLength))) {
                                    uiReq = owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnRestart();
                                } else {
                                    uiReq = owner.handler.getL2Outcome().getL2OutcomeParameters().getUiRequestOnOutCome();
                                }
                            }
                            msgCode = uiReq.getMsgId();
                        } else {
                            msgCode = owner.handler.getTrxErrorMsgId();
                        }
                        rr.setOutcomeMsgId(msgCode);
                        // A PIN-app error fills in the transaction error only when none was
                        // stored, so an earlier error wins.
                        if (owner.handler.getTransactionError() == null) {
                            owner.handler.setTransactionError(owner.handler.getPinAppError());
                        }
                        rr.setTransactionError(owner.handler.getTransactionError());
                        owner.handler.updateLastTransaction(null);

                        // An outcome error code of 21 starts the double-tap flow with the stored
                        // data. In that case the host gets no onCompleted and the SoftPosManager
                        // gets no result.
                        if (owner.handler.getL2Outcome() != null && owner.handler.getL2Outcome().getErrorCode() == 21) {
                            owner.handler.getDoubleTapListener().onDoubleTapNeeded(owner.handler.getDoubleTapData());
                        } else {
                            owner.handler.getTransactionCallback().onCompleted(rr);
                            SoftPosManager.getInstance().reportResult(rr);
                        }

                        // Cleanup logs and then runs the post-transaction handler, whichever way
                        // the result went.
                        if (owner.handler.isCleanupRequired()) {
                            String cleanupTag = getClass().getSimpleName();
                            int seed9 = EntropySource.nextInt();
                            short key5 = (short) (~seed9 & ~0x4c97 | 0x4c97 & seed9);
                            int[] messageChars = new int[27];
                            CodePointReader messageReader = new CodePointReader("");
                            int messageLength = 0;
                            while (messageReader.hasNext()) {
                                int unit = messageReader.next();
                                CharMapper mapper = CharMapper.of(unit);
                                int symbol = mapper.decode(unit);
                                // mixed is messageLength ^ key5, and the carry loop then adds the
                                // unit.
                                int mixed = ~messageLength & key5 | ~key5 & messageLength;
                                while (symbol != 0) {
                                    int next = mixed ^ symbol;
                                    symbol = (symbol & mixed) << 1;
                                    mixed = next;
                                }
                                messageChars[messageLength] = mapper.encode(mixed);
                                messageLength++;
                            }
                            SoftPosLogger.i(cleanupTag, new String(messageChars, 0, messageLength));
                            PostTransactionHandler.getInstance().onTransactionFinished();
                        }
                    }
                } else {
                    // Id 816 branch: it logs, may override the card type, and then takes the Rupay
                    // second-tap path or logs an error.
                    short key = (short) (SeedMixer.nextInt() ^ 0x7414);
                    short step = (short) (SeedMixer.nextInt() ^ 0x4329);
                    int[] decoded = new int[16];
                    CodePointReader reader = new CodePointReader("");
                    int length = 0;
                    while (reader.hasNext()) {
                        int unit = reader.next();
                        CharMapper mapper = CharMapper.of(unit);
                        int symbol = mapper.decode(unit);
                        // The shift is tableKey ^ (position * step + key), where the sum uses (a &
                        // b) + (a | b).
                        short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
                        int offset = length * step;
                        int shifted = (offset & key) + (offset | key);
                        decoded[length] = mapper.encode(symbol - ((~tableKey | ~shifted) & (tableKey | shifted)));
                        int increment = 1;
                        while (increment != 0) {
                            int next = length ^ increment;
                            increment = (length & increment) << 1;
                            length = next;
                        }
                    }
                    SoftPosLogger.i(new String(decoded, 0, length));
                    // The same override rule again. It matters for the Rupay check below, which
                    // reads the possibly updated type.
                    if (owner.handler.getCardData() != null && (owner.handler.getCardData().getCardType() == null
                            || owner.handler.getCardData().getCardType() == CardType.None)
                            && owner.handler.getTrxCustomMsg() != null) {
                        Map map0 = owner.handler.getTrxCustomMsg();
                        int seed = SeedStream.nextInt3();
                        short key2 = (short) (~seed & 0x5dca | ~0x5dca & seed);
                        int seed2 = SeedStream.nextInt3();
                        short step2 = (short) (~seed2 & 0x444a | ~0x444a & seed2);
                        int[] keyChars = new int[8];
                        CodePointReader keyReader = new CodePointReader("");
                        int keyLength = 0;
                        while (keyReader.hasNext()) {
                            int unit = keyReader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            int symbol = mapper.decode(unit);
                            int offset = keyLength * step2;
                            // (~offset | ~key2) & (offset | key2) equals offset ^ key2, which is
                            // added to the unit.
                            keyChars[keyLength] = mapper.encode(((~offset | ~key2) & (offset | key2)) + symbol);
                            keyLength = (keyLength | 1) + (keyLength & 1);
                        }
                        String cardTypeKey = new String(keyChars, 0, keyLength);
                        if (map0.containsKey(cardTypeKey)) {
                            try {
                                int cardID = Integer.parseInt((String) owner.handler.getTrxCustomMsg().get(cardTypeKey));
                                owner.handler.getCardData().setCardType(CardType.fromId(cardID));
                            } catch (NumberFormatException e) {
                                String simpleName = getClass().getSimpleName();
                                StringBuilder builder = new StringBuilder();
                                int seed3 = PcgRandom.nextInt();
                                short key3 = (short) ((~seed3 | 0xffffeb3a) & (seed3 | 0x14c5));
                                int seed4 = PcgRandom.nextInt();
                                short step3 = (short) ((~seed4 | 0xffffa2fc) & (seed4 | 0x5d03));
                                int[] errorChars = new int[28];
                                CodePointReader errorReader = new CodePointReader("");
                                int errorLength = 0;
                                while (errorReader.hasNext()) {
                                    int unit = errorReader.next();
                                    CharMapper mapper = CharMapper.of(unit);
                                    int symbol = mapper.decode(unit);
                                    short tableKey = KeyTable.keyTable[errorLength % KeyTable.keyTable.length];
                                    int doubled = key3 + key3;
                                    int offset = errorLength * step3;
                                    // + binds tighter than ^, so mixed is tableKey ^ (2 * key3 +
                                    // position * step3), and the unit is then added by the carry
                                    // loop.
                                    int mixed = tableKey ^ (doubled & offset) + (doubled | offset);
                                    while (symbol != 0) {
                                        int next = mixed ^ symbol;
                                        symbol = (symbol & mixed) << 1;
                                        mixed = next;
                                    }
                                    errorChars[errorLength] = mapper.encode(mixed);
                                    errorLength++;
                                }
                                Log.d(simpleName,
                                        builder.append(new String(errorChars, 0, errorLength)).append(e.getMessage()).toString());
                            }
                        }
                    }
                    String simpleName;
                    String message;
                    // Rupay cards turn on the PIN prompt and get the kernel ready for a second
                    // tap.
                    if (owner.handler.getCardData() != null && owner.handler.getCardData().getCardType() == CardType.Rupay) {
                        owner.handler.setPinPrompt(true);
                        owner.handler.getKernel().prepareSecondTap();
                        // A registered second-tap listener is notified and the branch ends.
                        // Without one, the error below is logged instead.
                        if (owner.handler.getRupaySecondTapListener() != null) {
                            owner.handler.getRupaySecondTapListener().onSecondTap();
                            return null;
                        }
                        simpleName = getClass().getSimpleName();
                        short key4 = (short) (SeededRandom.getSeedInt() ^ 0x4af8);
                        int[] messageChars = new int[51];
                        CodePointReader messageReader = new CodePointReader("");
                        int messageLength = 0;
                        while (messageReader.hasNext()) {
                            int unit = messageReader.next();
                            CharMapper mapper = CharMapper.of(unit);
                            int symbol = mapper.decode(unit);
                            short tableKey = KeyTable.keyTable[messageLength % KeyTable.keyTable.length];
                            // sum is 2 * key4 + position, and it is XORed with the table key
                            // before the unit is added.
                            int sum = key4 + key4;
                            int carry = messageLength;
                            while (carry != 0) {
                                int next = sum ^ carry;
                                carry = (sum & carry) << 1;
                                sum = next;
                            }
                            int mixed = tableKey ^ sum;
                            while (symbol != 0) {
                                int next = mixed ^ symbol;
                                symbol = (symbol & mixed) << 1;
                                mixed = next;
                            }
                            messageChars[messageLength] = mapper.encode(mixed);
                            messageLength++;
                        }
                        message = new String(messageChars, 0, messageLength);
                    } else {
                        // Non-Rupay cards log a message built by SeedUtil from two seed-derived
                        // keys.
                        simpleName = getClass().getSimpleName();
                        int seed5 = SeedStream.nextInt3();
                        message = SeedUtil.decode("",
                                (short) (~seed5 & 0x54d0 | ~0x54d0 & seed5), (short) (SeedStream.nextInt3() ^ 0x67c4));
                    }
                    SoftPosLogger.e(simpleName, message);
                }
            } else {
                // Message-id branch: args[0] is the kernel's message id and must be a String.
                String msgId = (String) args[0];
                // Every message id is stored as the transaction error id, whether or not it marks
                // a failure. Result branches later compare against it or fall back to it.
                owner.handler.updateTrxErrorMsgId(msgId);
                String simpleName = getClass().getSimpleName();
                StringBuilder builder = new StringBuilder();
                int seed = StringDecryptor.getSeedInt();
                short key = (short) (~seed & 0x16cc | ~0x16cc & seed);
                short step = (short) (StringDecryptor.getSeedInt() ^ 0x6720);
                int[] decoded = new int[15];
                CodePointReader reader = new CodePointReader("");
                int length = 0;
                while (reader.hasNext()) {
                    int unit = reader.next();
                    CharMapper mapper = CharMapper.of(unit);
                    // * binds tighter than ^, so each unit is shifted down by (position * step) ^
                    // key.
                    decoded[length] = mapper.encode(mapper.decode(unit) - (length * step ^ key));
                    length++;
                }
                SoftPosLogger.i(simpleName, builder.append(new String(decoded, 0, length)).append(msgId).toString());
                // Read success is reported once: the isCardReadReported check stops repeats, and
                // finishCardRead runs before the host callback.
                if (owner.handler.getMsgIdFilter().isReadSuccess(msgId) && !owner.handler.isCardReadReported()) {
                    owner.handler.finishCardRead();
                    owner.handler.getTransactionCallback().onCardReadSuccess();
                    return null;
                }
                // A failure id plays the fail beep and nothing else. Ids matching neither filter
                // are only logged.
                if (owner.handler.getMsgIdFilter().isFailure(msgId)) {
                    owner.handler.getTransactionCallback().onPlaySound(BeepType.FAIL);
                    return null;
                }
            }
            return null;
        } catch (Throwable thrown) {
            // sneakyThrow always throws. The throw keyword only satisfies the compiler's need for
            // a return or throw here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the TVR tag bytes, EMV tag 95 followed by 0xFF. A new array is returned each call,
     * so callers may change it.
     */
    public static byte[] getTvrTag() {
        return new byte[]{(byte) 0x95, (byte) 0xFF};
    }

    /**
     * Looks up a static method taking one long by reflection, calls it with value and returns its
     * result. Lookup failures and the method's own exceptions reach the caller.
     */
    public static long invokeStaticLongChecked(long value) throws Throwable {
        int seed = PcgRandom.nextInt();
        short key = (short) (~seed & 0x1266 | ~0x1266 & seed);
        int[] classChars = new int[25];
        CodePointReader classReader = new CodePointReader("");
        int classLength = 0;
        while (classReader.hasNext()) {
            int unit = classReader.next();
            CharMapper mapper = CharMapper.of(unit);
            int symbol = mapper.decode(unit);
            // mixed is classLength ^ key, and the next line adds it to the unit.
            int mixed = ~classLength & key | ~key & classLength;
            classChars[classLength] = mapper.encode((mixed & symbol) + (symbol | mixed));
            classLength = (classLength | 1) + (classLength & 1);
        }
        Class<?> cls = Class.forName(new String(classChars, 0, classLength));
        Class[] sig = {long.class};
        Object[] args = {value};
        int seed2 = SeedStream.nextInt3();
        // ~seed2 & 0xfcfee641 | 0x30119be & seed2 equals seed2 ^ 0xfcfee641, because 0x30119be
        // complements 0xfcfee641. The key then also XORs in the next seed.
        int mask = ~seed2 & 0xfcfee641 | 0x30119be & seed2;
        int seed3 = EntropySource.nextInt();
        short key2 = (short) (mask & ~seed3 | ~mask & seed3);
        int seed4 = EntropySource.nextInt();
        short step = (short) (~seed4 & ~0x6766 | 0x6766 & seed4);
        int[] nameChars = new int[7];
        CodePointReader nameReader = new CodePointReader("");
        int nameLength = 0;
        while (nameReader.hasNext()) {
            int unit = nameReader.next();
            CharMapper mapper = CharMapper.of(unit);
            int symbol = mapper.decode(unit);
            int sum = key2;
            int carry = nameLength;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            // The shift is key2 + position, then step.
            nameChars[nameLength] = mapper.encode(symbol - sum - step);
            nameLength = (nameLength | 1) + (nameLength & 1);
        }
        // getDeclaredMethod finds only methods declared on this class, not inherited ones.
        Method method = cls.getDeclaredMethod(new String(nameChars, 0, nameLength), sig);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // The target's own exception is rethrown as its cause.
            throw e.getCause();
        }
        // The result must be a Long. A null return throws NullPointerException on unboxing, and
        // another type throws ClassCastException.
        return (Long) result;
    }

    /**
     * Same reflective call as invokeStaticLongChecked, but the class name comes from
     * MessageHelper.
     */
    public static long invokeStaticLong(long value) throws Throwable {
        Class<?> cls = Class.forName(MessageHelper.decode("", (short) (StringDecryptor.getSeedInt() ^ 0x1dc1)));
        Class[] sig = {long.class};
        Object[] args = {value};
        int seed = EntropySource.nextInt();
        short key = (short) (~seed & ~0x3993 | 0x3993 & seed);
        int[] nameChars = new int[3];
        CodePointReader nameReader = new CodePointReader("");
        int nameLength = 0;
        while (nameReader.hasNext()) {
            int unit = nameReader.next();
            CharMapper mapper = CharMapper.of(unit);
            int symbol = mapper.decode(unit);
            int carry = key;
            int sum = carry;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            // The shift is 2 * key + position.
            nameChars[nameLength] = mapper.encode(symbol - ((sum & nameLength) + (sum | nameLength)));
            nameLength++;
        }
        Method method = cls.getDeclaredMethod(new String(nameChars, 0, nameLength), sig);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (Long) result;
    }

    /**
     * Same bytes as getTvrTag. The success branch reads TVR through this getter.
     */
    public static byte[] getAltTvrTag() {
        return new byte[]{(byte) 0x95, (byte) 0xFF};
    }

    /**
     * Returns the TSI tag bytes, EMV tag 9B followed by 0xFF, as a new array each call.
     */
    public static byte[] getTsiTag() {
        return new byte[]{(byte) 0x9B, (byte) 0xFF};
    }

    /**
     * Same bytes as getTsiTag, used by the success branch.
     */
    public static byte[] getAltTsiTag() {
        return new byte[]{(byte) 0x9B, (byte) 0xFF};
    }

    /**
     * Each listener method forwards its arguments with a fixed code. The handler it reaches
     * depends on the remainder dispatchEvent computes, not on the method name.
     */
    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onGoOnline(final byte[] kernelData) {
        dispatchEvent(112785, kernelData);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onOutcomeMsgId(String msgId) {
        dispatchEvent(68505, msgId);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onGetOutcome(String jsonData) {
        dispatchEvent(114012, jsonData);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onGetL2ErrorIndication(byte[] kernelData) {
        dispatchEvent(84467, kernelData);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onGetCardData(byte[] cardData) {
        dispatchEvent(52460, cardData);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onDoubleTapNeeded(byte[] aidList, int txnType) {
        // txnType is boxed into the varargs array, and the double-tap parser unboxes it from
        // args[1].
        dispatchEvent(118924, aidList, txnType);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onSuccess(final TransactionResult transactionResult) {
        dispatchEvent(43922, transactionResult);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onFail(final TransactionResult transactionResult, String message) {
        // Both the result and the message are forwarded. The failure parser reads them as args[0]
        // and args[1].
        dispatchEvent(86921, transactionResult, message);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onTimeout() {
        // No arguments are passed, so a branch expecting args[0] would throw
        // ArrayIndexOutOfBoundsException here.
        dispatchEvent(31617);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onCardReadFail() {
        dispatchEvent(1952);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onL2ResponseTimeout() {
        dispatchEvent(96802);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onCardDetected() {
        dispatchEvent(4413);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onRupaySecondTap() {
        dispatchEvent(94372);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onError(final SoftPosError error) {
        dispatchEvent(5674, error);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onCardReadSuccess() {
        dispatchEvent(97971);
    }

    @Override // com.pelriren.softpos.interfaces.L2KernelListener
    public void onPlaySound(final BeepType type) {
        dispatchEvent(62354, type);
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping. Type erasure removes the
     * cast to T, so the compiler does not require checked exceptions to be declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * An instance method of this class, separate from Class.getSimpleName. The log tags above call
     * getClass().getSimpleName() and do not use it.
     */
    public String getSimpleName() {
        return "";
    }
}
