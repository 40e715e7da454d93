/*
 * Runnable that passes a fixed code to its dispatcher when run; an upload of a new ResultLogger
 * wrapping this task goes through the owning EncryptedLogQueue only when that code modulo a
 * PcgRandom-derived value leaves 995.
 */
package orion.acquila.libra.support;

public class RecordTask implements Runnable {
    final EncryptedLogQueue owner;

    RecordTask(final EncryptedLogQueue owner) {
        this.owner = owner;
    }

    private Object dispatch2(final int code,
                             final Object... args) {
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            this.owner.upload(new ResultLogger(this));
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the reader cannot open, the lookup fails or closing
     * throws; in that last case a header already found is lost.
     */
    public static SectionHeader openRecord(final EncodedRecord record, final String name) {
        try (final ArchiveReader reader = new RecordReader(record)) {
            return reader.findEntryHeader(name);
        } catch (final Exception e) {
        }
        return null;
    }

    public Object dispatch(final int code,
                           final Object... args) {
        return this.dispatch2(code, args);
    }

    @Override
    public void run() {
        this.dispatch2(78548);
    }
}
