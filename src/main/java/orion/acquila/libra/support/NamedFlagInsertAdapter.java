/*
 * Room insertion adapter for NamedFlagEntity rows. Room asks createQuery for the statement text
 * and calls bind for each entity; both overrides forward to dispatch with fixed codes. dispatch
 * picks its case from code % (PcgRandom.nextInt() ^ 0xEAEA77F8). Case 2 writes the three columns,
 * case 3 redirects the generic bind to the typed one, and case 4 assembles the statement text.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class NamedFlagInsertAdapter extends EntityInsertionAdapter {
   final BufferWriter owner;

   NamedFlagInsertAdapter(final BufferWriter owner, RoomDatabase database) {
      super(database);
      this.owner = owner;
   }

   // Routes every call through an obfuscated operation code.
   private Object dispatch(int code, Object... args) {
      // A remainder of 0, 1 or anything outside 2 to 4 falls through to a null result.
      switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
         case 0:
         case 1:
         default:
            break;
         case 2:
            SupportSQLiteStatement statement = (SupportSQLiteStatement)args[0];
            NamedFlagEntity entity = (NamedFlagEntity)args[1];
            // Positions are fixed: 1 is id, 2 is name and 3 is enabled. A null name binds SQL
            // NULL.
            statement.bindLong(1, (long)entity.id);
            if (entity.name == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.name);
            }

            Integer enabledValue;
            // enabled has three states: true binds 1, false binds 0, and null binds SQL NULL
            // rather than defaulting to 0.
            if (entity.enabled == null) {
               enabledValue = null;
            } else {
               enabledValue = entity.enabled ? 1 : 0;
            }

            if (enabledValue == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, (long)enabledValue);
            }

            return null;
         case 3:
            // The cast to NamedFlagEntity throws ClassCastException for any other entity type
            // before binding starts.
            this.bind((SupportSQLiteStatement)args[0], (NamedFlagEntity)args[1]);
            return null;
         case 4:
            short shift = (short)(SeedStream.nextInt3() ^ 6325);
            int[] queryChars = new int[110];
            CharCursor cursor = new CharCursor("");
            int length = 0;

            while (cursor.hasNext()) {
               int ch = cursor.nextChar();
               IntCodec codec = IntCodec.select(ch);
               int raw = codec.decrement(ch);
               short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
               // The carry loop turns offset into 2 * shift + length, and each character is
               // codec.increment(raw + (tableKey ^ offset)). With shift = 1 and length = 2, offset
               // is 4.
               int offset = shift + shift;
               int index = length;

               while (index != 0) {
                  int sum = offset ^ index;
                  index = (offset & index) << 1;
                  offset = sum;
               }

               int keyed = ~tableKey & offset | ~offset & tableKey;

               while (raw != 0) {
                  int sum = keyed ^ raw;
                  raw = (raw & keyed) << 1;
                  keyed = sum;
               }

               queryChars[length] = codec.increment(keyed);
               // (length | 1) + (length & 1) advances length by exactly one.
               length = (length | 1) + (length & 1);
            }

            return new String(queryChars, 0, length);
      }

      return null;
   }

   @Override
   protected void bind(SupportSQLiteStatement statement, Object entity) {
      this.dispatch(115717, statement, entity);
   }

   protected void bind(SupportSQLiteStatement statement, NamedFlagEntity entity) {
      this.dispatch(110792, statement, entity);
   }

   @Override
   protected String createQuery() {
      // The String cast matches case 4's result; a null from any other case passes through the
      // cast as null.
      return (String)this.dispatch(49244);
   }

   public Object execute(int code, Object... args) {
      return dispatch(code, args);
   }


}
