package com.pelriren.softpos;

import java.util.concurrent.ExecutorService;
import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.CardlessTransactionService;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.HostGateway;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SecureProfileSaver;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SoftPosInitializer2;
import orion.acquila.libra.support.TerminalRegistrar;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.TransactionProcessor;

public class SoftPosService {

    public static boolean isCheckPOSSuccess = false;

    private boolean isInitSuccess;
    public static final String TIMESTAMP_DELTA;
    public static final String HSM_FIRMWARE_BUG_STATUS;
    public static final String HSM_FIRMWARE;
    private final SoftPosInitializer2 initializeManager;
    private final TerminalRegistrar registerManager;
    private final TransactionProcessor transactionHelper;
    private final CardlessTransactionService cardlessTransactionManager;
    private final TransactionManager2 transactionManager;
    private final AppContextHolder softPosManager;
    private final HostGateway serviceImpl;
    private ExecutorService executor;

    // Decodes the obfuscated string constants.
    static {
        short offsetKey = (short) (SeedGenerator.nextInt() ^ 0x52ce);
        short shiftKey = (short) (SeedGenerator.nextInt() ^ 0x6c87);
        int[] deltaChars = new int[14];
        CharCursor deltaCursor = new CharCursor("");
        int deltaLength = 0;
        while (deltaCursor.hasNext()) {
            int codePoint = deltaCursor.next();
            IntCodec codec = IntCodec.of(codePoint);
            int value = codec.decode(codePoint) - (offsetKey + deltaLength) + shiftKey;
            deltaChars[deltaLength] = codec.encode(value);
            deltaLength++;
        }
        TIMESTAMP_DELTA = new String(deltaChars, 0, deltaLength);

        HSM_FIRMWARE_BUG_STATUS = SecureProfileSaver.decodeText("",
                (short) (PcgRandom.nextInt() ^ 0x3938));

        short firmwareKey = (short) (PcgRandom.nextInt() ^ 0x1e09);
        int[] firmwareChars = new int[15];
        CharCursor firmwareCursor = new CharCursor("");
        int firmwareLength = 0;
        while (firmwareCursor.hasNext()) {
            int codePoint = firmwareCursor.next();
            IntCodec codec = IntCodec.of(codePoint);
            int value = codec.decode(codePoint);
            int tripledKey = firmwareKey + firmwareKey + firmwareKey;
            firmwareChars[firmwareLength] = codec.encode(value - (tripledKey + firmwareLength));
            firmwareLength++;
        }
        HSM_FIRMWARE = new String(firmwareChars, 0, firmwareLength);
    }

    public static void handleUncaughtException(Thread.UncaughtExceptionHandler exceptionHandler, Thread thread, Throwable throwable) {
        dispatch(78855, exceptionHandler, thread, throwable);

    }
}
