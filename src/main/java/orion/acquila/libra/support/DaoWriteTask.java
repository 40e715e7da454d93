package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DaoWriteTask implements Runnable {
    final boolean scaStatus;
    final SessionManager owner;
    final boolean[] operationFinished;
    final Object mainObject;
    DaoWriteTask(SessionManager owner, boolean scaStatus, Object mainObject, boolean[] operationFinished) {
        this.owner=owner;
        this.scaStatus=scaStatus;
        this.mainObject=mainObject;
        this.operationFinished=operationFinished;
    }

    public static String decodeString(String encodedString, short baseKey) {
        int idx = 0;
        int[] data = new int[encodedString.length()];
        CharCursor iterator = new CharCursor(encodedString);

        while (iterator.hasNext()) {
            int c = iterator.nextChar();
            CharDecoder processor = CharDecoder.select(c);
            int decodedCode = processor.decrement(c);
            int cycleKeyIndex = idx % KeyTable.keyTable.length;
            int offset = baseKey + idx;
            int keyWithOffset = KeyTable.keyTable[cycleKeyIndex] ^ offset;
            int finalCode = decodedCode - keyWithOffset;
            int modifiedCode = processor.increment(finalCode);
            data[idx++] = modifiedCode;
        }

        return new String(data, 0, idx);
    }

    private Object executeInsert(int controlCode, Object... inputParams) {
        Object switchResult;

        try {
            int randomNumber = PcgRandom.nextInt();
            int disruptor = randomNumber ^ 0xeaea77f8;
            int result = controlCode % disruptor;
            switch (result) {
                case 995:
                    int seedValue = SeedSource.randomInt();
                    int seedValue2 = SeedSource.randomInt();
                    String encodedRawQuery = "";
                    short raka = (short) ((~seedValue|6732)&(seedValue|4294962483L));
                    short rakb = (short) ((~seedValue2 & ~0x4d07) | (seedValue2 & 0x4d07));
                    String rawQuery = PairedKeyDecoder.decode(encodedRawQuery, raka, rakb);
                    Object[] bindArgs = {this.scaStatus};
                    SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(rawQuery, bindArgs);

                    Context context = AppContextHolder.context;

                    int sa = StringDecryptor.getSeedInt();
                    short seedA = (short) ((~sa|0xffffbcf4)&(sa|0x430b));
                    int sb = StringDecryptor.getSeedInt();
                    sb ^= 470;
                    short seedB = (short) sb;
                    int[] data = new int[23];
                    String input = "";
                    CharCursor iterator = new CharCursor(input);
                    int idx = 0;

                    while (iterator.hasNext()) {
                        int c = iterator.nextChar();
                        CharDecoder processor = CharDecoder.select(c);
                        int decodedCode = processor.decrement(c);
                        int cycleKeyIndex = idx % KeyTable.keyTable.length;
                        int keyByte = KeyTable.keyTable[cycleKeyIndex];
                        int offset = idx * seedB;
                        int keyWithOffset = (int) seedA;
                        while (offset != 0) {
                            int x = keyWithOffset ^ offset;
                            int y = (keyWithOffset & offset) << 1;
                            keyWithOffset = x;
                            offset = y;
                        }
                        int finalCode = decodedCode - (keyByte ^ keyWithOffset);
                        int modifiedCode = processor.increment(finalCode);
                        data[idx++] = modifiedCode;
                    }
                    String rawClassName = new String(data, 0, idx);
                    Class<?> applicationClass = Class.forName(rawClassName);

                    Class<?>[] paramTypes = new Class[0];
                    Object[] argsForMethod = new Object[0];
                    int a = SeedStream.nextInt3();
                    short aa0 = (short) (a^0x650f);
                    int b = SeedStream.nextInt3();
                    short bb0 = (short) ((~b|0xffffc6f2)&(b|0x390d));
                    int[] d = new int[21];

                    String inputb = "";
                    CharCursor iterator2 = new CharCursor(inputb);
                    int idx2 = 0;
                    while (iterator2.hasNext()) {
                        int c = iterator2.nextChar();
                        CharDecoder processor = CharDecoder.select(c);
                        int decodedCode = processor.decrement(c);
                        int p0 = idx2*bb0;
                        int p1 = p0|aa0;
                        int p2 = ~p0 | ~aa0;
                        int keyWithOffset = p1 & p2;
                        while (decodedCode != 0) {
                            int x = keyWithOffset ^ decodedCode;
                            int y = (keyWithOffset & decodedCode) << 1;
                            keyWithOffset = x;
                            decodedCode = y;
                        }
                        int modifiedCode = processor.increment(keyWithOffset);
                        d[idx2++] = modifiedCode;
                    }
                    String requestedMethodName = new String(d, 0, idx2);

                    Method applicationGetContextMethod = applicationClass.getMethod(requestedMethodName, paramTypes);
                    try {
                        applicationGetContextMethod.setAccessible(true);
                        switchResult=applicationGetContextMethod.invoke(context,argsForMethod);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Context applicationContext= (Context) switchResult;
                    SoftPosDatabase softPosDatabase = SoftPosDatabase.getInstance(applicationContext);
                    softPosDatabase.getSoftPosDao().executeRawQuery(simpleSQLiteQuery);
                    synchronized (this.mainObject) {
                        operationFinished[0] = true;
                        this.mainObject.notifyAll();
                    }
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public Object dispatch(int controlCode, Object... inputParams) {
        return executeInsert(controlCode, inputParams);
    }

    @Override
    public void run() {
        executeInsert(120402);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String decode(String a0, short a1) {
        return a0;
    }


}
