/*
 * Converts stored records to and from their protected forms with a KeyStoreManager2 whose key pair
 * is ensured at construction. Each public method passes an operation code and one argument to
 * dispatchCase, which picks a case from the code's remainder against PcgRandom.nextInt() xored
 * with a constant. Cases 1 to 8, except 4, run fields through core.encrypt; cases 9 to 17, except
 * 13, run them through core.decrypt; cases 4 and 13 use Moshi JSON only. The static parse path
 * uses dispatchStatic to unpack a framed command packet. Any exception, checked or not, leaves
 * through rethrow unchanged.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.log.SoftPosLogger;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

public class SecureDataCodec {

    /**
     * Every key case shares this; it stays null only if the KeyStoreManager2 constructor throws,
     * and each later case that uses it then throws NullPointerException.
     */
    KeyStoreManager2 core;

    public SecureDataCodec(Context context) {
        // Failures are logged with SoftPosLogger, not thrown, so construction always completes; if
        // only ensureKeyPair fails, core is still assigned.
        try {
            this.core = new KeyStoreManager2(context);
            this.core.ensureKeyPair();
        } catch (Exception e) {
            SoftPosLogger.logStackTrace(e, false);
        }
    }

    public ConfigStore wrapAppProfile(final PosConfiguration appProfile)
            throws Exception {
        // Like each wrapper below, this returns the chosen case's result cast to the declared
        // type. The default case yields null, and a case returning another type fails with
        // ClassCastException.
        return (ConfigStore) dispatchCase(91103, appProfile);
    }

    public PosConfiguration unwrapAppProfile(final ConfigStore secureAppProfile)
            throws Exception {
        return (PosConfiguration) dispatchCase(91101, secureAppProfile);
    }

    public UuidHolder wrapDeviceId(final SessionInfo deviceUniqueID)
            throws Exception {
        // Its argument and result types match case 10, which decrypts the uuid bytes into a
        // UuidHolder.
        return (UuidHolder) dispatchCase(60329, deviceUniqueID);
    }

    public SessionInfo unwrapDeviceId(final UuidHolder secureDeviceUniqueID)
            throws Exception {
        return (SessionInfo) dispatchCase(3694, secureDeviceUniqueID);
    }

    public MerchantPassword unwrapMerchantPassword(final PasswordHolder secureMerchantPassword)
            throws Exception {
        return (MerchantPassword) dispatchCase(48012, secureMerchantPassword);
    }

    public PasswordHolder wrapMerchantPassword(final MerchantPassword merchantPassword)
            throws Exception {
        // Its argument and result types match case 12, which decrypts the password string's bytes.
        return (PasswordHolder) dispatchCase(4936, merchantPassword);
    }

    public StateBox wrapScaParameters(final ConfigData scaParameters)
            throws Exception {
        // Its argument and result types match case 13, the one conversion that serializes to JSON
        // and involves no key operation.
        return (StateBox) dispatchCase(59101, scaParameters);
    }

    public ConfigData unwrapScaParameters(final StateBox secureSCAParameters)
            throws Exception {
        return (ConfigData) dispatchCase(18469, secureSCAParameters);
    }

    public TerminalConfig3 wrapEnvironment(final Environment2 environment)
            throws Exception {
        // Its argument and result types match case 11, which fills a TerminalConfig3 from the
        // environment's fields.
        return (TerminalConfig3) dispatchCase(17245, environment);
    }

    public Environment2 unwrapEnvironment(final TerminalConfig3 secureEnvironment)
            throws Exception {
        return (Environment2) dispatchCase(66476, secureEnvironment);
    }

    public SessionData wrapSession(final SessionState2 session)
            throws Exception {
        // Its argument and result types match case 14, which turns the session's long values into
        // bytes and decrypts them.
        return (SessionData) dispatchCase(78798, session);
    }

    public SessionState2 unwrapSession(final SessionData secureSession)
            throws Exception {
        return (SessionState2) dispatchCase(34473, secureSession);
    }

    public TransactionData3 wrapTransactionHistory(final TransactionInfo3 transactionHistory)
            throws Exception {
        return (TransactionData3) dispatchCase(105881, transactionHistory);
    }

    public TransactionInfo3 unwrapTransactionHistory(final TransactionData3 secureTransactionHistory)
            throws Exception {
        return (TransactionInfo3) dispatchCase(36936, secureTransactionHistory);
    }

    /**
     * Static, so it needs no key store; dispatchStatic handles only this packet case.
     */
    public static CommandBuffer parse(final byte[] data) {
        // Parses a packet framed by 0x02 and 0x03 marker bytes into a command buffer.
        return (CommandBuffer) dispatchStatic(67724, new Object[]{data});
    }

    public byte[] toBytes(String data) throws Exception {
        return (byte[]) dispatchCase(70184, data);
    }

    public String bytesToString(byte[] data)
            throws Exception {
        return (String) dispatchCase(11087, data);
    }

    public byte[] longToBytes(final long data)
            throws Exception {
        // The long is boxed to Long here, and case 16 unboxes it before longToBytes and decrypt.
        return (byte[]) dispatchCase(94803, data);
    }

    public static Object dispatchStatic(final int i, Object... args) {
        // Case 19 finds the first 0x02, reads a two-byte data length, and checks the bounds, the
        // 0x03 end byte and a CRC16 over the data. It then maps the first data byte to a command
        // and the second to options, and copies the rest as payload. Example: a 10-byte packet 02
        // L L C O P P K K 03 with length 4 yields a payload of 2 bytes.
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 19:
                final byte[] packet = (byte[]) args[0];
                CommandBuffer commandBuffer = new CommandBuffer();
                // The length is narrowed to short; the scan and bounds checks count down from this
                // value.
                int remaining = (short) packet.length;
                commandBuffer.setLength(0);
                // Fewer than 8 bytes cannot hold a frame. This returns the empty buffer with
                // length 0 and no command, which every rejection below also returns.
                if (8 > remaining) {
                    return commandBuffer;
                } else {
                    char index = 0;
                    char next;
                    // Scans for the start marker.
                    while (true) {
                        // next stays one past index, so after the break it points at the first
                        // byte after the start marker; a marker at index 0 leaves next at 1.
                        next = (char) (index + 1);
                        if (2 == packet[index]) {
                            break;
                        }
                        // remaining counts the bytes from the current index to the end. If it
                        // reaches 0 with no marker, the check below rejects the packet.
                        remaining = (short) (remaining - 1);
                        if (remaining <= 0) {
                            break;
                        }
                        index = next;
                    }

                    if (7 > remaining) {
                        return commandBuffer;
                    } else {
                        // The length comes from the two bytes after the marker, combined by
                        // ReflectiveMethodRunner.orBytes, and the data starts right after them.
                        char dataLength = ReflectiveMethodRunner.orBytes(packet[next], packet[next + 1]);
                        char dataStart = (char) (next + 2);
                        // This requires remaining to be at least dataLength plus 6: the marker,
                        // two length bytes, the data, two checksum bytes and the end byte. In the
                        // 10-byte example remaining is 10, and 8 < 8 is false, so the packet
                        // passes.
                        if ((short) (remaining - 2) < dataLength + 4) {
                            return commandBuffer;
                        } else {
                            // The two checksum bytes follow the data and the end byte follows
                            // them; in the example checksumIndex is 7 and the 0x03 sits at index
                            // 9.
                            int checksumIndex = dataStart + dataLength;
                            if (3 != packet[checksumIndex + 2]) {
                                return commandBuffer;
                            } else {
                                char checksum = ReflectiveMethodRunner.orBytes(packet[checksumIndex],
                                        packet[checksumIndex + 1]);
                                // The CRC covers only the dataLength data bytes, not the marker,
                                // length or checksum bytes.
                                if (Crc16.checksum(packet, dataStart, dataLength) != checksum) {
                                    return commandBuffer;
                                } else {
                                    // The payload is the data minus its command and options bytes:
                                    // 2 bytes copied from index 5 in the example. Both bytes index
                                    // the enum arrays directly, so a value outside either range
                                    // throws ArrayIndexOutOfBoundsException, and dataLength below
                                    // 2 throws NegativeArraySizeException.
                                    final int payloadLength = dataLength - 2;
                                    final byte[] payload = new byte[payloadLength];
                                    final KeyAlgorithm[] commands = KeyAlgorithm.values();
                                    char optionsIndex = (char) (dataStart + 1);
                                    commandBuffer.setCommand(commands[packet[dataStart]]);
                                    commandBuffer
                                            .setOptions(
                                                    MessageTypes.values()[packet[optionsIndex]]);
                                    DatabaseClearTask2.copyBytes(payload, packet,
                                            (char) (optionsIndex + 1), payloadLength);
                                    commandBuffer.setBuffer(payload);
                                    commandBuffer.setLength(payloadLength);
                                    return commandBuffer;
                                }
                            }
                        }
                    }
                }
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... args) {
        return dispatchCase(i, args);
    }

    private Object dispatchCase(int i, Object... args) {
        // The try covers every case, so any thrown exception leaves through rethrow unchanged and
        // the wrappers can declare throws Exception.
        try {
            TerminalConfig3 terminalConfig = null;
            Environment2 environment = null;
            TransactionInfo3 history = null;
            PosConfiguration appProfile = null;
            ConfigStore config = null;
            SessionInfo deviceId = null;

            // Cases 1 to 7 take a protected holder and return null for a null argument. Cases 9 to
            // 15 build a protected holder and have no null check, so a null argument throws
            // NullPointerException through rethrow.
            switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
                case 1:
                    UuidHolder secureDeviceUniqueId = (UuidHolder) args[0];
                    if (secureDeviceUniqueId != null) {
                        deviceId = new SessionInfo();
                        // Encrypted bytes become a String through the platform default charset, as
                        // in every string field below.
                        deviceId.setUuid(new String(this.core.encrypt(secureDeviceUniqueId.getUuid())));
                        return deviceId;
                    }
                    return null;

                case 2:
                    TerminalConfig3 secureEnvironment = (TerminalConfig3) args[0];
                    if (secureEnvironment != null) {
                        environment = new Environment2();
                        // Numeric fields come back as bytes and become a long through
                        // DataCodec.bytesToLong, or an int through DataCodec.bytesToIntAt at
                        // offset 0.
                        environment
                                .setTimeout(DataCodec.bytesToLong(this.core.encrypt(secureEnvironment.getUrl())));
                        environment
                                .setDeviceId(new String(this.core.encrypt(secureEnvironment.getDeviceId())));
                        // logLevel is optional; when the holder's value is null, the new object's
                        // log level is left unset.
                        if (secureEnvironment.getLogLevel() != null) {
                            environment.setLogLevel(
                                    new String(this.core.encrypt(secureEnvironment.getLogLevel())));
                        }

                        // These flags and the device hash are copied as they are, with no key
                        // operation; the tap config code is mapped through
                        // EnvironmentType.fromCode.
                        environment.setDeviceHash(secureEnvironment.getDeviceHash());
                        environment.setForcePin(secureEnvironment.isForcePin());
                        environment.setPinSupport(secureEnvironment.isPinSupport());
                        environment
                                .setIssuerIdNumExtendedSupport(secureEnvironment.isIssuerIdNumExtendedSupport());
                        environment.setEnvironmentType(EnvironmentType.fromCode(secureEnvironment.getTapConfigType()));
                        // A null parameter hash gives 0 and skips encrypt.
                        environment.setParameterHashCode(secureEnvironment.getParameterHash() != null
                                ? DataCodec.bytesToIntAt(this.core.encrypt(secureEnvironment.getParameterHash()), 0)
                                : 0);
                        return environment;
                    }
                    return null;

                case 3:
                    PasswordHolder secureMerchantPassword = (PasswordHolder) args[0];
                    if (secureMerchantPassword != null) {
                        MerchantPassword merchantPassword = new MerchantPassword();
                        merchantPassword.setValue(
                                new String(this.core.encrypt(secureMerchantPassword.getPassword())));
                        return merchantPassword;
                    }
                    return null;

                case 4:
                    StateBox secureScaParameters = (StateBox) args[0];
                    if (secureScaParameters != null) {
                        // The stored bytes are parsed as JSON by a Moshi adapter built on each
                        // call; malformed data makes fromJson throw, and that exception reaches
                        // the caller through rethrow.
                        String data2 = new String(secureScaParameters.getData());
                        JsonAdapter<ConfigData> jsonAdapter2 = new Moshi.Builder().build().adapter(ConfigData.class);
                        return jsonAdapter2.fromJson(data2);
                    }
                    return null;

                case 5:
                    SessionData secureSession = (SessionData) args[0];
                    if (secureSession != null) {
                        SessionState2 session = new SessionState2();
                        // The session id and nonce are required and each go through encrypt and
                        // then bytesToLong; nextNonce is set only when the holder has one.
                        session.setSessionId(
                                DataCodec.bytesToLong(this.core.encrypt(secureSession.getEncSessionData())));
                        session.setNonce(DataCodec.bytesToLong(this.core.encrypt(secureSession.getKsn())));
                        if (secureSession.getNextNonce() != null) {
                            session.setNextNonce(
                                    DataCodec.bytesToLong(this.core.encrypt(secureSession.getNextNonce())));
                        }

                        session.setEncSessionData(secureSession.getSessionId());
                        session.setKsn(this.core.encrypt(secureSession.getNonce()));
                        return session;
                    }
                    return null;

                case 6:
                    TransactionData3 secureTransactionHistory = (TransactionData3) args[0];
                    if (secureTransactionHistory != null) {
                        history = new TransactionInfo3();
                        // Each of the five fields goes through encrypt and back to a String; any
                        // null field makes encrypt's input null.
                        history.setSequenceCounter(
                                new String(this.core.encrypt(secureTransactionHistory.getTrnxSeqCounter())));
                        history.setMerchantId(
                                new String(this.core.encrypt(secureTransactionHistory.getMerchantId())));
                        history.setTerminalId(
                                new String(this.core.encrypt(secureTransactionHistory.getTerminalId())));
                        history.setTransactionDate(
                                new String(this.core.encrypt(secureTransactionHistory.getTransactionDate())));
                        history.setTransactionTime(
                                new String(this.core.encrypt(secureTransactionHistory.getTransactionTime())));
                        return history;
                    }
                    return null;

                case 7:
                    ConfigStore secureAppProfile = (ConfigStore) args[0];
                    if (secureAppProfile != null) {
                        appProfile = new PosConfiguration();
                        // Four fields are rebuilt as Strings, and two are rebuilt as ints through
                        // bytesToIntAt at offset 0.
                        appProfile.setApp2AppJson(
                                new String(this.core.encrypt(secureAppProfile.getTipOptions())));
                        appProfile.setMenuOptionsJson(
                                new String(this.core.encrypt(secureAppProfile.getPaymentOptionsFlag())));
                        appProfile.setReceiptOptionsJson(
                                new String(this.core.encrypt(secureAppProfile.getReceiptOptions())));
                        appProfile.setTipOptionsJson(
                                new String(this.core.encrypt(secureAppProfile.getMenuOptions())));
                        appProfile.setReceiptButtonsPermissionValue(
                                DataCodec.bytesToIntAt(this.core.encrypt(secureAppProfile.getApp2AppConfigurations()), 0));
                        appProfile.setPaymentOptionsFlagValue(
                                DataCodec.bytesToIntAt(this.core.encrypt(secureAppProfile.getReceiptButtonsPermission()), 0));
                        return appProfile;
                    }
                    return null;

                case 8:
                    byte[] data3 = (byte[]) args[0];
                    // This case has no null check; the argument goes straight to encrypt.
                    return new String(this.core.encrypt(data3));

                case 9:
                    PosConfiguration secureAppProfile2 = (PosConfiguration) args[0];
                    config = new ConfigStore();
                    // Strings become bytes through getBytes, and ints through
                    // DataCodec.intToByteArray, before each decrypt.
                    config.setApp2AppConfigurations(this.core.decrypt(secureAppProfile2.getTipOptionsJson().getBytes()));
                    config.setMenuOptions(this.core.decrypt(secureAppProfile2.getReceiptOptionsJson().getBytes()));
                    config.setReceiptOptions(this.core.decrypt(secureAppProfile2.getApp2AppJson().getBytes()));
                    config.setTipOptions(this.core.decrypt(secureAppProfile2.getMenuOptionsJson().getBytes()));
                    config.setPaymentOptionsFlag(
                            this.core.decrypt(DataCodec.intToByteArray(secureAppProfile2.getPaymentOptionsFlag())));
                    config.setReceiptButtonsPermission(
                            this.core.decrypt(DataCodec.intToByteArray(secureAppProfile2.getReceiptButtonsPermission())));
                    return config;

                case 10:
                    SessionInfo secureDeviceId = (SessionInfo) args[0];
                    UuidHolder deviceUniqueId = new UuidHolder();
                    deviceUniqueId.setUuid(this.core.decrypt(secureDeviceId.getUuid().getBytes()));
                    return deviceUniqueId;

                case 11:
                    Environment2 secureEnvironment2 = (Environment2) args[0];
                    terminalConfig = new TerminalConfig3();
                    terminalConfig.setDeviceId(this.core.decrypt(DataCodec.longToBytes(secureEnvironment2.getTimeout())));
                    terminalConfig.setDeviceHash(this.core.decrypt(String.valueOf(secureEnvironment2.getDeviceId()).getBytes()));
                    // The parameter hash is set only when it is non-null and non-empty; otherwise
                    // the holder's field stays unset.
                    if (secureEnvironment2.getParameterHash() != null && !secureEnvironment2.getParameterHash().isEmpty()) {
                        terminalConfig.setParameterHash(this.core.decrypt(secureEnvironment2.getParameterHash().getBytes()));
                    }
                    terminalConfig.setEncDeviceId(secureEnvironment2.getEncDeviceId());
                    terminalConfig.setPinSupport(secureEnvironment2.isPinSupported());
                    terminalConfig.setForcePin(secureEnvironment2.isForcePin());
                    terminalConfig.setIssuerIdNumExtendedSupport(secureEnvironment2.isIssuerIdNumExtendedSupported());
                    // A null environment type is replaced by EnvironmentType.DEFAULT, so a tap
                    // config code is always written.
                    terminalConfig.setTapConfigType((secureEnvironment2.getEnvironmentType() == null
                            ? EnvironmentType.DEFAULT
                            : secureEnvironment2.getEnvironmentType()).getCode());
                    terminalConfig.setLogLevel(this.core.decrypt(DataCodec.intToByteArray(secureEnvironment2.getLogLevel())));
                    return terminalConfig;

                case 12:
                    MerchantPassword secureMerchantPassword2 = (MerchantPassword) args[0];
                    PasswordHolder merchantPassword2 = new PasswordHolder();
                    merchantPassword2.setPassword(this.core.decrypt(secureMerchantPassword2.getValue().getBytes()));
                    return merchantPassword2;

                case 13:
                    ConfigData scaParameters = (ConfigData) args[0];
                    StateBox secureScaParameters3 = new StateBox();
                    // A fresh Moshi adapter serializes the parameters, and only the JSON bytes are
                    // stored, with no key operation.
                    JsonAdapter<ConfigData> jsonAdapter3 = new Moshi.Builder().build().adapter(ConfigData.class);
                    String data3x = jsonAdapter3.toJson(scaParameters);
                    secureScaParameters3.setData(data3x.getBytes());
                    return secureScaParameters3;

                case 14:
                    SessionState2 session2 = (SessionState2) args[0];
                    SessionData secureSession2 = new SessionData();
                    secureSession2.setSessionId(this.core.decrypt(DataCodec.longToBytes(session2.getSessionId())));
                    secureSession2.setNonce(this.core.decrypt(DataCodec.longToBytes(session2.getNonce())));
                    // A next nonce of 0 counts as absent and is left unset in the holder.
                    if (session2.getNextNonce() != 0L) {
                        secureSession2.setNextNonce(this.core.decrypt(DataCodec.longToBytes(session2.getNextNonce())));
                    }

                    secureSession2.setEncSessionData(session2.getKsn());
                    secureSession2.setKsn(this.core.decrypt(session2.getEncSessionData()));
                    return secureSession2;

                case 15:
                    TransactionInfo3 transactionHistory = (TransactionInfo3) args[0];
                    TransactionData3 secureTransactionHistory2 = new TransactionData3();
                    secureTransactionHistory2
                            .setTrnxSeqCounter(this.core.decrypt(transactionHistory.getTerminalId().getBytes()));
                    secureTransactionHistory2
                            .setMerchantId(this.core.decrypt(transactionHistory.getTransactionDate().getBytes()));
                    secureTransactionHistory2
                            .setTerminalId(this.core.decrypt(transactionHistory.getMerchantId().getBytes()));
                    secureTransactionHistory2
                            .setTransactionDate(this.core.decrypt(transactionHistory.getSequenceCounter().getBytes()));
                    secureTransactionHistory2
                            .setTransactionTime(this.core.decrypt(transactionHistory.getTransactionTime().getBytes()));
                    return secureTransactionHistory2;

                case 16:
                    // The boxed Long is unboxed here, so a null argument throws
                    // NullPointerException.
                    long value = (Long) args[0];
                    return this.core.decrypt(DataCodec.longToBytes(value));

                case 17:
                    String string = (String) args[0];
                    // getBytes uses the platform default charset, so the bytes decrypted depend on
                    // it.
                    return this.core.decrypt(string.getBytes());

                default:
                    return null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }


}
