package com.syvivia.mobile.android.mtusdk;

import android.os.Handler;
import android.os.Looper;

import com.syvivia.mobile.android.mtcms.MTParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a card reader on the SDK's link (no reader is rebuilt here): a run attaches one with
 * CoreAPI.attach, so a device search finds it. Opening and closing it report the connection to its
 * subscribers; a transaction started on it reads the card a run has presented ({@link #present}) as a
 * chip read goes: inserted, its authorisation request (a TLV of the card's number 5A, expiry 5F24, name
 * 5F20 and the amount 9F02 in cents), removed; a card tapped ({@link #tap}) is read only by a transaction
 * that takes contactless cards, as a contactless read goes: its authorisation request (entry mode 9F39 07),
 * then the quick chip's deferral; with no card presented it ends timed out. Events reach the
 * subscribers on the main thread, after the call that causes them has returned.
 */
public class StandInReader implements IDevice {
    private final String name;
    private final ConnectionInfo connectionInfo;
    private final DeviceInfo deviceInfo;
    private final List<IEventSubscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Handler events = new Handler(Looper.getMainLooper());
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile String[] card;
    private volatile boolean tapped;
    /** The lines last shown on the reader's screen. */
    public volatile String[] shown = new String[0];

    public StandInReader(String name, String model, String serial, String address) {
        this.name = name;
        this.connectionInfo = new ConnectionInfo(DeviceType.MMS, address);
        this.deviceInfo = new DeviceInfo(name, model, serial);
    }

    /** The card the next transaction reads: its number, expiry (YYMM) and holder's name. */
    public void present(String pan, String expiry, String holder) {
        card = new String[]{pan, expiry, holder};
        tapped = false;
    }

    /** The contactless card the next transaction reads when it takes contactless cards: number, expiry (YYMM), holder. */
    public void tap(String pan, String expiry, String holder) {
        card = new String[]{pan, expiry, holder};
        tapped = true;
    }

    @Override
    public String Name() { return name; }

    @Override
    public ConnectionInfo getConnectionInfo() { return connectionInfo; }

    @Override
    public DeviceInfo getDeviceInfo() { return deviceInfo; }

    @Override
    public IDeviceCapabilities getCapabilities() { return () -> false; }

    @Override
    public ConnectionState getConnectionState() { return state; }

    @Override
    public IDeviceControl getDeviceControl() {
        return new IDeviceControl() {
            @Override
            public boolean open() {
                state = ConnectionState.Connected;
                send(EventType.ConnectionState, text(ConnectionState.Connected.name()));
                return true;
            }

            @Override
            public boolean close() {
                state = ConnectionState.Disconnected;
                send(EventType.ConnectionState, text(ConnectionState.Disconnected.name()));
                return true;
            }

            @Override
            public boolean startBarCodeReader(byte timeoutSeconds, byte options) { return state == ConnectionState.Connected; }

            @Override
            public boolean stopBarCodeReader() { return true; }

            @Override
            public boolean showUIPageWithTextLines(byte page, String line1, String line2, String line3, String line4, String line5, String line6) {
                shown = new String[]{line1, line2, line3, line4, line5, line6};
                return state == ConnectionState.Connected;
            }
        };
    }

    @Override
    public boolean subscribeAll(IEventSubscriber subscriber) { return subscribers.add(subscriber); }

    @Override
    public boolean unsubscribeAll(IEventSubscriber subscriber) { return subscribers.remove(subscriber); }

    @Override
    public boolean startTransaction(ITransaction transaction) {
        if (state != ConnectionState.Connected) return false;
        String[] read = card;
        card = null;
        List<PaymentMethod> methods = transaction == null ? null : transaction.PaymentMethods();
        if (read == null || (tapped && (methods == null || !methods.contains(PaymentMethod.Contactless)))) {
            send(EventType.TransactionStatus, text(TransactionStatus.TimedOut.name()));
            return true;
        }
        String amount = transaction instanceof Transaction ? ((Transaction) transaction).amount : "0";
        long cents = Math.round(Double.parseDouble(amount.isEmpty() ? "0" : amount) * 100);
        String pan = read[0].length() % 2 == 0 ? read[0] : read[0] + "F";
        String tlv = tlv("5A", pan) + tlv("5F24", read[1] + "31")
                + tlv("5F20", MTParser.getHexString(read[2].getBytes(StandardCharsets.US_ASCII)))
                + tlv("9F02", String.format("%012d", cents));
        if (tapped) {
            send(EventType.AuthorizationRequest, new BaseData(tlv + tlv("9F39", "07")));
            send(EventType.TransactionStatus, text(TransactionStatus.QuickChipDeferred.name()));
            return true;
        }
        send(EventType.TransactionStatus, text(TransactionStatus.CardInserted.name()));
        send(EventType.AuthorizationRequest, new BaseData(tlv));
        send(EventType.TransactionStatus, text(TransactionStatus.CardRemoved.name()));
        return true;
    }

    @Override
    public boolean cancelTransaction() {
        send(EventType.TransactionStatus, text(TransactionStatus.TransactionCancelled.name()));
        return true;
    }

    @Override
    public boolean requestPIN(PINRequest request) { return false; }

    @Override
    public boolean requestSignature() { return false; }

    @Override
    public boolean sendNFCCommand(IData command, boolean lastCommand, boolean encrypt) { return false; }

    @Override
    public boolean sendClassicNFCCommand(IData command, boolean lastCommand, boolean encrypt) { return false; }

    @Override
    public boolean sendDESFireNFCCommand(IData command, boolean lastCommand, boolean encrypt) { return false; }

    private void send(EventType type, IData data) {
        events.post(() -> {
            for (IEventSubscriber subscriber : subscribers) subscriber.OnEvent(type, data);
        });
    }

    private static String tlv(String tag, String hexValue) {
        return tag + String.format("%02X", hexValue.length() / 2) + hexValue;
    }

    private static IData text(String value) {
        return new IData() {
            @Override
            public String StringValue() { return value; }

            @Override
            public byte[] ByteArray() { return value.getBytes(StandardCharsets.US_ASCII); }
        };
    }
}
