/*
 * Answers the card-reading callbacks of an EmvL3 transaction. Handlers reply through
 * emvL3.responseEvent with a code and optional data: 0 to continue, -502 for a user cancel, -501
 * when no application exists, and -508 to bypass PIN. Decisions that need the user go to
 * PaymentCallback, and its answers choose the reply code. These cover confirming the PAN, entering
 * the PIN, picking an application and handling fallback. When an application is chosen, its custom
 * tags are loaded into the shared TlvDataHolder before the reply, so later reads see that
 * application. transResult turns the final result and error codes into messages on the same
 * callback.
 */
package com.jalvonor.valorvp500sdk;

import com.newland.nsdk.core.api.internal.emvl2.type.publickey;
import com.newland.sdk.emvl3.api.common.listener.Candidate;
import com.newland.sdk.emvl3.api.common.util.BytesUtils;
import com.newland.sdk.emvl3.api.common.util.LoggerUtils;
import com.newland.sdk.emvl3.api.internal.EmvL3;
import com.newland.sdk.emvl3.api.internal.listener.PerfromTransactionListener;
import com.jalvonor.valorsdk.Vo.TransactionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmvProcessor implements PerfromTransactionListener {

    private static final String TAG = "BEmvProcessor";

    /**
     * Placed between the two lines of the texts passed to showText.
     */
    private static final String HTML_NEW_LINE = "<br>";

    /**
     * Receives the chosen application's tags and supplies the logger that most handlers here write
     * to.
     */
    public final TlvDataHolder holder;

    public final EmvL3 emvL3;

    /**
     * Supplies the reader type that enables automatic application choice, and the tag 0x4F value
     * that transResult checks.
     */
    public final CardDataParser settings;

    public final TransactionInfo transactionInfo;

    /**
     * Receives every decision that needs the user and every message; its return values choose the
     * codes sent back to emvL3.
     */
    public final PaymentCallback resultCallback;


    public EmvProcessor(
            TlvDataHolder tlvDataProvider,
            EmvL3 emvL3,
            CardDataParser settings,
            TransactionInfo transactionInfo,
            PaymentCallback resultCallback
    ) {
        this.holder = tlvDataProvider;
        this.emvL3 = emvL3;
        this.settings = settings;
        this.transactionInfo = transactionInfo;
        this.resultCallback = resultCallback;
    }

    /**
     * Logs only the masked PAN. checkInput decides acceptance: true replies 0, while false replies
     * -502, the same code used for a cancelled PIN or menu.
     */
    @Override
    public void confirmPAN(String pan) {
        holder.logger.logInfo(TAG, "readCard", StringUtils2.concat("[NSDK EmvProcessor]-- Card Number: ", maskPan(pan)));
        if (resultCallback.checkInput(pan)) {
            holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- confirm card number success."));
            emvL3.responseEvent(0, null);
        } else {
            holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- confirm card number cancel."));
            emvL3.responseEvent(-502, null);
        }
    }


    /**
     * Replaces all but the last four characters with asterisks. For example, a 16-digit PAN ending
     * in 3456 becomes twelve asterisks followed by 3456. A string of four characters or fewer is
     * returned unchanged, and null gives an empty string.
     */
    private static String maskPan(String pan) {
        if (pan == null) {
            return "";
        }
        int visible = Math.min(4, pan.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < pan.length() - visible; i++) {
            masked.append('*');
        }
        masked.append(pan, pan.length() - visible, pan.length());
        return masked.toString();
    }

    /**
     * Pin type that getPIN treats as offline PIN entry.
     */
    private static final int CPIN = 0;

    /**
     * For any pin type other than CPIN, the supplied key info is stored on the EmvManager
     * singleton before readInput is called; for offline PIN that field is left as it was.
     */
    @Override
    public void getPIN(int pinType, int pinTryTime, publickey keyInfo) {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Pin Entry(type = %d).", pinType));
        final boolean isOfflinePin = pinType == CPIN;
        if (!isOfflinePin) {
            EmvManager.getInstance().publicKeyInfo = keyInfo;
        }
        final Packet packet = resultCallback.readInput(isOfflinePin, pinTryTime);

        // Packet codes -2, -3 and 0 all count as an entered PIN and forward the payload. Code -1
        // is a cancel and is answered with -502. Any other code bypasses PIN with -508 and an
        // empty array.
        switch (packet.code) {
            case -2, -3, 0 -> {
                LoggerUtils.d(StringBuild.newBuilder("[NSDK EmvProcessor]-- input PIN success.")
                        .toString());
                byte[] pinData = packet.payload;
                emvL3.responseEvent(0, pinData);
            }
            case -1 -> {
                LoggerUtils.e("[NSDK EmvProcessor]-- input PIN cancel.");
                emvL3.responseEvent(-502, null);
            }
            default -> {
                LoggerUtils.e("[NSDK EmvProcessor]-- input PIN, by pass.");
                emvL3.responseEvent(-508, new byte[]{});
            }
        }
    }

    /**
     * Only logs and continues with 0; no manual data is supplied.
     */
    @Override
    public void getManualData() {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Get Manual Data"));
        emvL3.responseEvent(0, null);
    }

    @Override
    public void onFinalSelect(int aidLen, byte[] aid) {
        // The callback after the select app.
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Final Select Interface: " + aidLen));
        // The AID is hex-encoded here only for logging.
        String fullAid = HexUtil2.encodeHex(aid).toUpperCase();
        holder.logger.logInfo(TAG, "readCard", "emvFetchBean.getAid()" + fullAid);

        resultCallback.showDone();
        emvL3.responseEvent(0, null);
    }


    @Override
    public void selectLanguage(byte[] languages) {
        // The bytes are decoded with the platform default charset only for logging; no language is
        // chosen and the kernel is simply told to continue.
        final String lang = new String(languages);
        holder.logger.logInfo(TAG, "readCard",
                String.format(StringBuild.newBuilder("[NSDK EmvProcessor]-- Select Language:").append(lang).toString()));
        emvL3.responseEvent(0, null);
    }

    /**
     * Every reply carries the chosen candidate's position as a single byte, and loadTlvData for
     * that candidate always runs before the reply.
     */
    @Override
    public void selectCandidateList(ArrayList<Candidate> candidateList) {
        // An empty list is answered with -501, the error code that transResult shows as Read Fail.
        if (candidateList.isEmpty()) {
            emvL3.responseEvent(-501, new byte[]{0});
            return;
        }

        // A single candidate is selected at index 0 without showing a menu.
        if (candidateList.size() == 1) {
            holder.loadTlvData(candidateList.get(0));
            emvL3.responseEvent(0, new byte[]{0});
            return;
        }

        // Reader type 5 takes the first matching application without asking the user
        boolean select = settings.createReader().getType() == 5;

        holder.logger.logInfo(TAG, "readCard",
                String.format("[NSDK EmvProcessor]-- Select Aid List."));

        // pinByPass is used only on the single-group path below, where a value of 1 selects the
        // first candidate without asking.
        int tranMode = transactionInfo.getTranMode();
        int pinByPass = transactionInfo.getDisablePin();
        List<String> appName = new ArrayList<>();
        // Maps each application label to its candidate index. If two candidates share a label, the
        // later index wins, and a menu choice of that label resolves to it.
        Map<String, Integer> map = new HashMap<>();
        for (Candidate candidate : candidateList) {
            byte[] pName = candidate.getPreferName();
            appName.add(new String(pName));
        }

        holder.logger.logDebug(TAG, "app Processor------->" + transactionInfo.getProcessorIndex());

        // Candidates whose hex AID contains any of the five listed values are counted in emp as
        // the debit group; all others are counted in exctMatchAid as the credit group. For
        // example, three candidates of which only the first matches give emp = 1 and exctMatchAid
        // = 2.
        int emp = 0;
        int exctMatchAid = 0;
        for (int i = 0; i < candidateList.size(); i++) {
            byte[] temp = candidateList.get(i).getLabel();
            map.put(new String(temp), i);
            byte[] aid = candidateList.get(i).getAID();
            String aidHex = HexUtil2.encodeHex(aid).toUpperCase();
            holder.logger.logDebug(TAG, "app selection1------->" + aidHex);
            if (aidHex.contains("A0000000042203") || aidHex.contains("A0000001524010") || aidHex.contains("A0000000980840") || aidHex.contains("A0000000043060") || aidHex.contains("A0000000033010")) {
                emp++;
            } else {
                exctMatchAid++;
            }
        }
        // Card carries both debit and credit applications
        if (emp != (candidateList.size()) && exctMatchAid != (candidateList.size()) && emp != 0 && exctMatchAid != 0) {
            transactionInfo.getTranMode();
            // When the group the transaction mode asks for holds exactly one application, that
            // application is picked without a menu. In the example, a debit transaction (emp = 1)
            // picks index 0 and replies with byte 0.
            if (tranMode == TransactionConstants.credit && exctMatchAid == 1 || tranMode == TransactionConstants.debit && emp == 1) {

                // index starts at 0, and the loop stops at the first candidate belonging to the
                // requested group.
                short index = 0;
                for (int k = 0; k < candidateList.size(); k++) {
                    byte[] temp = candidateList.get(k).getAID();
                    String term = HexUtil2.encodeHex(temp).toUpperCase();
                    if (term.contains("A0000000042203") || term.contains("A0000001524010") || term.contains("A0000000980840") || term.contains("A0000000043060") || term.contains("A0000000033010")) {
                        if (tranMode == TransactionConstants.debit) {
                            index = (short) k;
                            break;
                        }
                    } else {
                        if (tranMode == TransactionConstants.credit) {
                            index = (short) k;
                            break;
                        }
                    }
                }

                holder.loadTlvData(candidateList.get(index));
                emvL3.responseEvent(0, new byte[]{(byte) index});
                return;
            }

            // When the requested group holds several applications, reader type 5 takes the first
            // of them at once; otherwise their labels are collected for a menu. In the example, a
            // credit transaction (exctMatchAid = 2) lists the labels of candidates 1 and 2.
            if ((tranMode == TransactionConstants.credit && exctMatchAid > 1) || (tranMode == TransactionConstants.debit && emp > 1)) {

                // appName is rebuilt so the menu shows only the requested group, and the labels
                // gathered earlier are discarded.
                appName = new ArrayList<String>();
                for (int i = 0; i < candidateList.size(); i++) {
                    byte[] temp = candidateList.get(i).getAID();
                    byte[] label = candidateList.get(i).getLabel();
                    map.put(new String(label), i);
                    String term = HexUtil2.encodeHex(temp).toUpperCase();
                    if (term.contains("A0000000042203") || term.contains("A0000001524010") || term.contains("A0000000980840") || term.contains("A0000000043060") || term.contains("A0000000033010")) {
                        if (tranMode == TransactionConstants.debit) {
                            if (select) {
                                holder.loadTlvData(candidateList.get(i));
                                emvL3.responseEvent(0, new byte[]{(byte) i});
                                return;
                            } else {
                                byte[] tempa = candidateList.get(i).getLabel();
                                appName.add(new String(tempa));
                            }
                        }
                    } else {
                        if (tranMode == TransactionConstants.credit) {
                            if (select) {
                                holder.loadTlvData(candidateList.get(i));
                                emvL3.responseEvent(0, new byte[]{(byte) i});
                                return;
                            } else {
                                byte[] tempa = candidateList.get(i).getLabel();
                                appName.add(new String(tempa));
                            }
                        }
                    }
                }
                String[] nNames = new String[appName.size()];
                // showMenu returns a position in nNames, not in candidateList, and map converts it
                // back. In the example, menu choice 1 resolves to candidate 2. A negative return
                // means nothing was chosen.
                int index = resultCallback.showMenu(appName.toArray(nNames));
                int appSelectedIndex = -1;
                if (index >= 0) {
                    appSelectedIndex = map.get(nNames[index]);
                    holder.logger.logDebug(TAG, "apppp selection" + nNames[index]);
                    holder.logger.logDebug(TAG, "onAppListEx onClick select : " + String.format("%d", appSelectedIndex));
                }

                // No selection is answered with -502, the cancel code.
                if (appSelectedIndex == -1) {
                    emvL3.responseEvent(-502, new byte[]{(byte) appSelectedIndex});
                    return;
                }
                holder.loadTlvData(candidateList.get(appSelectedIndex));
                emvL3.responseEvent(0, new byte[]{(byte) appSelectedIndex});
                return;
            }

            // Reached only when the card holds both groups and tranMode is neither credit nor
            // debit.
            return;
        }
        // Every candidate falls in one group. Reader type 5 takes the first candidate; otherwise
        // the full label list is offered.
        if (select) {
            holder.loadTlvData(candidateList.get(0));
            emvL3.responseEvent(0, new byte[]{0});
            return;
        } else {
            String[] nNames = new String[candidateList.size()];
            for (int i = 0; i < candidateList.size(); i++) {
                byte[] temp = candidateList.get(i).getLabel();
                nNames[i] = new String(temp);
            }

            int appSelectedIndex = -1;
            // A disablePin value of 1 selects the first candidate without showing the menu.
            if (pinByPass == 1) {
                holder.logger.logDebug(TAG, "PinDebit Enabled : ");
                appSelectedIndex = 0;
            } else {
                int index = resultCallback.showMenu(nNames);
                if (index >= 0) {
                    // map holds every label from the first loop, and nNames follows candidate
                    // order, so the menu position maps back to a candidate index.
                    appSelectedIndex = map.get(nNames[index]);
                    holder.logger.logDebug(TAG, "apppp selection" + nNames[index]);
                    holder.logger.logDebug(TAG, "onAppListEx onClick select : " + String.format("%d", appSelectedIndex));
                }
            }

            if (appSelectedIndex == -1) {
                emvL3.responseEvent(-502, null);
                return;
            }
            holder.loadTlvData(candidateList.get(appSelectedIndex));
            emvL3.responseEvent(0, new byte[]{(byte) appSelectedIndex});
            return;

        }
    }

    /**
     * Like checkCredentials, getApduData and selectAccount below, this only logs and continues
     * with 0; the data passed in is not read.
     */
    @Override
    public void dek_det(int index, byte[] plainData) {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Dek_Det(type = %d).", index));
        emvL3.responseEvent(0, null);
    }

    @Override
    public void checkCredentials(byte in, byte[] msg) {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Check Credentials(type = %d).", in));
        emvL3.responseEvent(0, null);
    }

    @Override
    public void getApduData(int in, byte[] plainData, int inLen, byte[] outData, int cnt) {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Get Apdu Data."));
        emvL3.responseEvent(0, null);
    }

    @Override
    public void selectAccount() {
        holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Select Account"));
        emvL3.responseEvent(0, null);
    }

    @Override
    public void transResult(int resultCode, int errcode) {
        holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Emv Rejection(result code = %d, error code = %d).", resultCode, errcode));
        // Result 1 is a rejection refined by errcode, result 2 shows a termination or fallback
        // prompt, and result 3 is an offline decline. Any other result is reported as success when
        // errcode is 0 and as failure otherwise, in both cases with the success text.
        switch (resultCode) {
            case 1 -> {
                switch (errcode) {
                    // Error codes -7 and 1 only hide the progress indicator, and no result message
                    // is shown.
                    case -7, 1 -> resultCallback.hideProgress();
                    case -6 -> resultCallback.showText(StringBuild.newBuilder("Terminated").append(HTML_NEW_LINE).append("Use Other Card").toString());
                    case -1362 -> resultCallback.showText("Try Again");
                    case -502 -> {
                        resultCallback.onCancel();
                        resultCallback.showMessage(false, "User Cancel", errcode);
                    }
                    case -501 -> {
                        resultCallback.onCancel();
                        resultCallback.showMessage(false, "Read Fail", errcode);
                    }
                    default -> {
                        // For a return transaction whose tag 0x4F value, converted to BCD and back
                        // to hex, contains the listed AID, the rejection is reported with status
                        // true and code 0 instead of as a failure.
                        if (transactionInfo.getTranCode() == TransactionConstants.returnTxn && HexUtil2.encodeHex(BytesUtils.str2bcd(settings.readTagString(0x4F), false)).toUpperCase().contains("A0000000041010")) {
                            resultCallback.showMessage(true, "Card Transaction Rejection", 0);
                        } else {
                            resultCallback.showMessage(false, "Card Transaction Rejection", errcode);
                        }
                    }
                }
            }
            case 2 -> {
                switch (errcode) {
                    case -6 -> resultCallback.showText("Card not supported");
                    case -516 -> resultCallback.showText("Fallback..!" + HTML_NEW_LINE + "Try Swipe Card");
                    case -514 -> resultCallback.showText("Tap Failed..!" + HTML_NEW_LINE + "Try Insert/Swipe Card");
                    default -> resultCallback.showText(StringBuild.newBuilder("Terminated").append(HTML_NEW_LINE).append("Use Other Card").toString());
                }
            }
            case 3 -> {
                holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Emv Rejection(result code = %d, error code = %d).", resultCode, errcode));
                resultCallback.showMessage(false, "Offline Declined", errcode);
            }
            default -> {
                final String message = "Card Transaction Success";
                boolean status = true;
                if (errcode == 0) {
                    holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Emv Success(result code = %d, error code = %d).", resultCode, errcode));
                } else {
                    holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Emv Failed(result code = %d, error code = %d).", resultCode, errcode));
                    status = false;
                }
                resultCallback.showMessage(status, message, errcode);
            }
        }
    }

    @Override
    public void uiEvent(int uiEventId, byte[] data) {
        switch (uiEventId) {
            case 0 -> {
                // Event 0 needs data to hold at least one byte, and its value selects the prompt:
                // 11 or 12 mean fallback, 10 means cancel, and any other value means neither.
                holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): UI PRESENT CARD. %d", uiEventId, data[0]));
                int event = data[0];
                boolean isFallback;
                boolean isCancel;
                switch (event) {
                    case 11:
                    case 12:
                        holder.logger.logError(TAG, "readCard", String.format("[NSDK EmvProcessor]-- Fallback."));
                        isFallback = true;
                        isCancel = false;
                        break;
                    case 10:
                        isFallback = false;
                        isCancel = true;
                        break;
                    default:
                        isCancel = false;
                        isFallback = false;
                        break;
                }
                // If confirm returns false, the kernel gets 1 and the method returns early;
                // otherwise control reaches the shared reply of 0 after the switch.
                if (!resultCallback.confirm(isFallback, isCancel)) {
                    emvL3.responseEvent(1, null);
                    return;
                }
            }
            case 1 -> {
                holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): PROCESSING.", uiEventId));
                resultCallback.showFinish();
            }
            case 2 ->
                    holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): CAPK LOAD FAILED.", uiEventId));
            case 3 -> {
                holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): UI SEE PHONE.", uiEventId));
                resultCallback.dismiss();
                holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- SEE PHONE retry card ok."));
            }
            case 5 -> {
                holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): CHIP ERROR and RETRY.", uiEventId));
                resultCallback.showInsertCard();
            }
            case 6 ->
                    holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): PIN STATUS.", uiEventId));
            default ->
                    holder.logger.logInfo(TAG, "readCard", String.format("[NSDK EmvProcessor]-- UI EVENT(id = %d): other.", uiEventId));
        }

        // Every event except a declined event-0 confirmation ends with this single reply,
        // including events that only log.
        emvL3.responseEvent(0, null);
    }
}
