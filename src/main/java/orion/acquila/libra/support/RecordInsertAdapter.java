/*
 * Binds TerminalConfig3 fields to the parameters of a Room insert statement. The query method and
 * both bind overloads forward to a private dispatch with a fixed selector, and the remainder of
 * that selector modulo a seed-derived divisor picks the work: 4 yields the query text, 3 calls the
 * typed bind and 2 does the binding. Eleven parameters are filled in column order, with nullable
 * blobs bound as SQL NULL and booleans as 1 or 0.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class RecordInsertAdapter extends EntityInsertionAdapter {
    final BufferWriter bufferWriter;

    RecordInsertAdapter(BufferWriter bufferWriter, RoomDatabase database) {
        super(database);
        this.bufferWriter = bufferWriter;
    }

    @Override // androidx.room.SharedSQLiteStatement
    protected String createQuery() {
        return (String) dispatch(27086, new Object[0]);
    }

    protected void bind(SupportSQLiteStatement statement, TerminalConfig3 entity) {
        dispatch(32008, statement, entity);
    }

    @Override // androidx.room.EntityInsertionAdapter
    protected void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        dispatch(60322, supportSQLiteStatement, entity);
    }

    /**
     * Exposes the private dispatch so other classes can run any branch by selector.
     */
    public Object invokeDispatch(int selector, Object... args) {
        return dispatch(selector, args);
    }

    private Object dispatch(int selector, Object... args) {
        // Any remainder other than 2, 3 or 4 returns null and does nothing.
        int branch = selector % (SeedProvider.nextInt() ^ 0xeaea77f8);
        if (branch != 2) {
            if (branch != 3) {
                if (branch != 4) {
                    return null;
                }

                return StringDecodingProvider.decodeString("", (short) (SeedProvider.nextInt() ^ 22579));
            }
            // The typed bind forwards again with its own selector, so this path reaches the
            // binding only if that selector yields remainder 2.
            bind((SupportSQLiteStatement) args[0], (TerminalConfig3) args[1]);
            return null;
        }
        SupportSQLiteStatement supportSQLiteStatement = (SupportSQLiteStatement) args[0];
        TerminalConfig3 terminalConfig3 = (TerminalConfig3) args[1];
        supportSQLiteStatement.bindLong(1, terminalConfig3.version);
        // Each nullable blob column gets an explicit bindNull when its getter returns null.
        if (terminalConfig3.getUrl() == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindBlob(2, terminalConfig3.getUrl());
        }
        if (terminalConfig3.getEncDeviceId() == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindBlob(3, terminalConfig3.getEncDeviceId());
        }
        if (terminalConfig3.getDeviceId() == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindBlob(4, terminalConfig3.getDeviceId());
        }
        if (terminalConfig3.getLogLevel() == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindBlob(5, terminalConfig3.getLogLevel());
        }
        if (terminalConfig3.getDeviceHash() == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindBlob(6, terminalConfig3.getDeviceHash());
        }
        // Booleans are stored as integers, true as 1 and false as 0.
        supportSQLiteStatement.bindLong(7, terminalConfig3.isForcePin() ? 1L : 0L);
        supportSQLiteStatement.bindLong(8, terminalConfig3.isPinSupport() ? 1L : 0L);
        supportSQLiteStatement.bindLong(9, terminalConfig3.isIssuerIdNumExtendedSupport() ? 1L : 0L);
        supportSQLiteStatement.bindLong(10, terminalConfig3.getTapConfigType());
        // Both branches return null after filling parameter 11, the last one.
        if (terminalConfig3.getParameterHash() == null) {
            supportSQLiteStatement.bindNull(11);
            return null;
        }
        supportSQLiteStatement.bindBlob(11, terminalConfig3.getParameterHash());
        return null;
    }


}
