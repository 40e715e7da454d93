/*
 * Mutable holder for five byte-array transaction fields: merchant id, terminal id, date, time and
 * sequence counter. Every getter and setter goes through accessField, where the action's remainder
 * modulo a PcgRandom-derived value picks the field. Setters store the passed array reference
 * directly.
 */
package orion.acquila.libra.support;

public class TransactionData3 {

    public int mode = 1;
    private byte[] transactionTime;
    private byte[] trnxSeqCounter;
    private byte[] merchantId;
    private byte[] terminalId;
    private byte[] transactionDate;

    public TransactionData3() {
    }

    public void setTrnxSeqCounter(byte[] trnxSeqCounter) {
        // The explicit Object array is what the varargs call would build, so args[0] is the new
        // value.
        accessField(11089, new Object[]{trnxSeqCounter});
    }

    public void setTransactionDate(byte[] transactionDate) {
        accessField(78792, new Object[]{transactionDate});
    }

    public void setTerminalId(byte[] terminalId) {
        accessField(52940, new Object[]{terminalId});
    }

    public byte[] getTrnxSeqCounter() {
        return (byte[]) accessField(2467);
    }

    public byte[] getTerminalId() {
        return (byte[]) accessField(103406);
    }

    public void setMerchantId(byte[] merchantId) {
        accessField(30781, new Object[]{merchantId});
    }

    public byte[] getMerchantId() {
        return (byte[]) accessField(65244);
    }

    public void setTransactionTime(byte[] transactionTime) {
        accessField(38170, new Object[]{transactionTime});
    }

    public byte[] getTransactionTime() {
        return (byte[]) accessField(107101);
    }

    public byte[] getTransactionDate() {
        return (byte[]) accessField(22161);
    }

    /**
     * Remainders 1 to 5 return merchantId, terminalId, transactionDate, transactionTime and
     * trnxSeqCounter in that order. Remainders 6 to 10 assign args[0] to the same fields in the
     * same order. Any other remainder returns null, and a setter value that is not a byte array
     * fails the cast.
     */
    private Object accessField(int action, Object... args) {
        int selector = action % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (selector == 2) {
            return this.terminalId;
        }
        if (selector == 3) {
            return this.transactionDate;
        }
        if (selector == 4) {
            return this.transactionTime;
        }
        if (selector == 5) {
            return this.trnxSeqCounter;
        }
        switch (selector) {
            case 6:
                this.merchantId = (byte[]) args[0];
                return null;
            case 7:
                this.terminalId = (byte[]) args[0];
                return null;
            case 8:
                this.transactionDate = (byte[]) args[0];
                return null;
            case 9:
                this.transactionTime = (byte[]) args[0];
                return null;
            case 10:
                this.trnxSeqCounter = (byte[]) args[0];
                return null;
            default:
                // Remainder 1 is not handled by the if chain or the outer switch, so it reaches
                // this nested switch, which returns merchantId.
                switch (selector) {
                    case 1:
                        return this.merchantId;
                    default:
                        return null;
                }
        }
    }

    public Object dispatch(int action, Object... args) {
        // Exposes the same selector to outside callers, so the getter and setter rules apply to
        // any action passed here.
        return accessField(action, args);
    }
}
