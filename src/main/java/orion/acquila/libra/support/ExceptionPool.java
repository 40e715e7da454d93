package orion.acquila.libra.support;

import java.util.ArrayList;
import java.util.Random;

public class ExceptionPool {

    private ArrayList<RuntimeException> exceptions;

    public ExceptionPool() throws Throwable {
        exceptions = new ArrayList<RuntimeException>();
        exceptions.add(ApprovalResult.createException());
        exceptions.add(ErrorReporter.buildDecoyException());
        exceptions.add(ExceptionForger.buildException());
        exceptions.add(InitResultReporter.createTraceException());
        exceptions.add(ErrorReporter2.createException());
        exceptions.add(ExceptionFactory.buildException());
        exceptions.add(ErrorFactory.createException());
        exceptions.add(JsonStore3.createException());
        exceptions.add(UpdateRunnable.createStackFailure());
        exceptions.add(DbResetTask.createException());
        exceptions.add(TimeoutTask.createRuntimeException());
        exceptions.add(MerchantDbWriter.buildException());
    }


    public RuntimeException randomException() {
        return (RuntimeException) buildExceptions(52934);
    }

    private Object buildExceptions(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 1: {
                int maskSeed = SeededRandom.getSeedInt();
                final short mask = (short) ((~maskSeed | 0xffff8dab) & (maskSeed | 0x7254));
                int keySeed = SeededRandom.getSeedInt();
                final short key = (short) (~keySeed & 0x23b7 | ~0x23b7 & keySeed);

                final String encoded = "";

                CharCursor cursor = new CharCursor(encoded);
                int index = 0;

                int[] buffer = new int[4];

                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decoded = codec.decrement(ch);
                    int val = decoded - (~(key * index) & mask | ~mask & (key * index));
                    int replaced = codec.increment(val);

                    buffer[index++] = replaced;
                }

                String decoded = new String(buffer, 0, index);
                int amountLength = Integer.parseInt(decoded);

                int index1 = 0;
                while (true) {
                    StringBuilder builder = new StringBuilder();
                    final short mask0 = (short) (PcgRandom.nextInt() ^ 0x784a);
                    final short key0 = (short) (PcgRandom.nextInt() ^ 0x12e);

                    int[] buffer0 = new int[5];

                    CharCursor cursor0 = new CharCursor("");
                    int index0 = 0;

                    while (cursor0.hasNext()) {
                        int ch0 = cursor0.nextChar();
                        IntCodec codec0 = IntCodec.select(ch0);
                        int decoded0 = codec0.decrement(ch0);
                        short tableKey = KeyTable.keyTable[index0 % KeyTable.keyTable.length];
                        int offset = index0 * key0 + mask0;
                        int val0 = decoded0 - (tableKey ^ offset);
                        int replaced0 = codec0.increment(val0);

                        buffer0[index0++] = replaced0;
                    }

                    String labelDecoded = builder.append(new String(buffer0, 0, index0))
                            .append(MessageHolder.lastMessage).toString();
                    StringBuilder builder1 = new StringBuilder().append(EndpointConfig.endpoint).append(labelDecoded);

                    final short mask1 = (short) (StringDecryptor.getSeedInt() ^ 0x7e3a);
                    final short key1 = (short) (StringDecryptor.getSeedInt() ^ 0x30fc);

                    int[] buffer1 = new int[1];

                    CharCursor cursor1 = new CharCursor("");

                    while (cursor1.hasNext()) {
                        int ch1 = cursor1.nextChar();
                        IntCodec codec1 = IntCodec.select(ch1);
                        int decoded1 = codec1.decrement(ch1);
                        buffer1[index1] = codec1.increment((mask1 ^ index1 * key1) + decoded1);
                        index1++;
                    }

                    Settings2.label = builder1.append(new String(buffer1, 0, index1)).toString();
                    if (labelDecoded.length() >= 0) {
                        break;
                    }
                    TlvCursor.setHashIfMatch(labelDecoded);
                    amountLength--;
                    if (amountLength <= decoded.length()) {
                        break;
                    }
                    index1 = 0;
                }
                Random random = new Random();
                TransactionHistorySaver.recordLength(ReflectiveKernelTask.text);
                int chosen = random.nextInt(12);
                int hash = ReceiverRegistrar.flags;
                return exceptions.get(chosen);

            }
            default:
                return null;
        }
    }

    public Object dispatch(int op, Object... args) {
        return buildExceptions(op, args);
    }
}
