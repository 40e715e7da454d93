/*
 * Implements the Room database for the TerminalDao: it opens the SQLite helper with a schema
 * identity check, builds the invalidation tracker over eleven tables, supplies an empty
 * auto-migration setup, hands out one lazily created DAO and clears all tables inside a
 * transaction. Every public override passes a fixed id to dispatch5, whose switch picks a case
 * from that id modulo a value derived from PcgRandom.nextInt(). The static access$ helpers reach
 * the inherited RoomDatabase state (mCallbacks, mDatabase, internalInitInvalidationTracker) the
 * same way through dispatchStatic. Any Throwable raised inside dispatch5 leaves through rethrow
 * unchanged, checked exceptions included.
 */
package com.pelriren.softpos.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import orion.acquila.libra.support.BufferWriter;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.DualKeyDecoder;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.LabelDecoder;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.PairedKeyDecoder;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.RegisterResponseHandler;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.SoftPosOpenDelegate;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.SymbolDecoder;
import orion.acquila.libra.support.TerminalDao;
import orion.acquila.libra.support.TextDecoder;
import orion.acquila.libra.support.ApplicationInfo2;

@SuppressWarnings({"unchecked","deprecation"})
public final class SoftPosDatabase_Impl extends SoftPosDatabase {
  // Holds the single DAO for this database; volatile so the unlocked null check in the
  // lazy-creation case sees a fully built object published by another thread.
  private volatile TerminalDao _softPosDao;

  // Static bridge that lets other classes read inherited RoomDatabase state; the result depends on
  // which dispatchStatic case the id selects.
  public static List access$000(SoftPosDatabase_Impl impl) {
    return (List)dispatchStatic(97256,impl);
  }

  public static List access$100(SoftPosDatabase_Impl impl) {
    return (List)dispatchStatic(102181,impl);
  }

  // Stores the given database into the inherited mDatabase field and returns it when the id
  // selects the assignment case.
  public static SupportSQLiteDatabase access$202(SoftPosDatabase_Impl impl, SupportSQLiteDatabase database) {
    return (SupportSQLiteDatabase)dispatchStatic(96027,impl,database);
  }

  // Runs the inherited internalInitInvalidationTracker on the given database when the id selects
  // that case; it returns nothing.
  public static void access$300(SoftPosDatabase_Impl impl, SupportSQLiteDatabase database) {
    dispatchStatic(97259,impl,database);
  }

  public static List access$400(SoftPosDatabase_Impl impl) {
    return (List)dispatchStatic(9859,impl);
  }

  // Operations are selected by an encoded id; every SQL text and name is decoded character by character.
  private Object dispatch5(final int id, final Object... args) {
    // The case is chosen at run time as id modulo (PcgRandom.nextInt() ^ 0xeaea77f8), so the
    // mapping from each caller's id to a case holds only while that generator returns the expected
    // value.
    try{switch(id%(PcgRandom.nextInt()^0xeaea77f8)){
      case 12:{
      final String closingStatement;
      {
        // Both closing strings are built before any database work, so a failure while building
        // them aborts before the transaction starts.
        final int seed=SeedStream.nextInt3();
        // (~s | M) & (s | ~M) equals s ^ ~M, so with M = 0xffffe03a this key is seed ^ 0x1fc5 cut
        // to 16 bits.
        final short key=(short)((~seed|0xffffe03a)&(seed|0x1fc5));
        final int[] chars=new int[6];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        // Each unit from the cursor goes through the IntCodec chosen for that unit: decode, shift
        // by a key mixed with the position, encode back. The int array's size caps the length, and
        // a longer source throws ArrayIndexOutOfBoundsException, which the outer catch rethrows.
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(value-(key^length));
          length++;
        }
        // The String(int[], int, int) constructor reads the ints as code points, so only the first
        // length entries are used and an invalid code point throws IllegalArgumentException.
        closingStatement=new String(chars,0,length);
      }
      final String closingQuery;
      {
        final short key=(short)(ScrambledRandom.nextInt2()^0xffff9e7e);
        final int[] chars=new int[27];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          // The shift cycles through KeyTable.keys by position modulo the table length, each entry
          // XORed with key + position.
          chars[length]=codec.encode(value-(KeyTable.keys[length%KeyTable.keys.length]^(key+length)));
          length++;
        }
        closingQuery=new String(chars,0,length);
      }
      // Room throws here when called on the main thread unless main-thread queries were allowed,
      // so the clear never blocks the UI thread.
      super .assertNotMainThread ();
      // Works on the writable database from the open helper; the statements below run on this
      // handle while the transaction is opened through the RoomDatabase wrapper.
      final androidx.sqlite.db.SupportSQLiteDatabase _db=super.getOpenHelper().getWritableDatabase();
      try {
        // All the statements below commit together, or none do if one throws before
        // setTransactionSuccessful.
        super .beginTransaction ();
        {
          final short key=(short)(SeedStream.nextInt3()^0xbbc);
          final int seed=SeedStream.nextInt3();
          // (~s & M) | (~M & s) equals s ^ M, so this step is seed ^ 0x359b; each unit is shifted
          // by (position * step) ^ key.
          final short step=(short)(~seed&0x359b|~0x359b&seed);
          final int[] chars=new int[31];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            chars[length]=codec.encode(value-((length*step)^key));
            length++;
          }
          // Each statement is run as soon as it is built, so a failure in a later block leaves the
          // earlier ones inside the same uncommitted transaction.
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int first=SeedGenerator.getSeedInt();
          final int second=SeedGenerator.getSeedInt();
          // The two keys come from two successive SeedGenerator values; (~f & ~M) | (M & f) equals
          // f ^ ~M, and the second expression is second ^ ~0x9d4.
          _db.execSQL(RegisterResponseHandler.decodeString("",(short)(~first&~0x11a1|0x11a1&first),(short)((~second|0x9d4)&(second|0xfffff62b))));
        }
        {
          final short key=(short)(PcgRandom.nextInt()^0x5e36);
          final int seed=PcgRandom.nextInt();
          final short step=(short)(~seed&0x47bd|~0x47bd&seed);
          final int[] chars=new int[34];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            // Unlike the earlier step-based block, this one adds the position term to the decoded
            // value rather than subtracting it.
            chars[length]=codec.encode(((length*step)^key)+value);
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int seed=StringDecryptor.getSeedInt();
          final short key=(short)(~seed&0x161|~0x161&seed);
          final short step=(short)(StringDecryptor.getSeedInt()^0x77c2);
          final int[] chars=new int[38];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            // The table entry is XORed with 2 * key + position * step, and that sum is added to
            // the decoded value.
            chars[length]=codec.encode((KeyTable.keys[length%KeyTable.keys.length]^(key+key+length*step))+value);
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        _db.execSQL(ApplicationInfo2.decodeString("",(short)(SeedGenerator.getSeedInt()^0xfffff9fd)));
        {
          final int seed=MersenneRandom.nextInt();
          final short key=(short)(~seed&0x50b3|~0x50b3&seed);
          final int offsetSeed=MersenneRandom.nextInt();
          final short offset=(short)((~offsetSeed|0xfffff0e9)&(offsetSeed|0xf16));
          final int[] chars=new int[36];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            // The key, position and offset all add to the value here, with no table lookup.
            chars[length]=codec.encode(key+length+value+offset);
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int seed=SeedSource.getSeedInt();
          final short key=(short)((~seed|0x59f2)&(seed|0xffffa60d));
          final int[] chars=new int[25];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            chars[length]=codec.encode(key+length+value);
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int seed=MersenneRandom.nextInt();
          final short key=(short)(~seed&0x7be0|~0x7be0&seed);
          final int offsetSeed=MersenneRandom.nextInt();
          final short offset=(short)(~offsetSeed&0x6c80|~0x6c80&offsetSeed);
          final int[] chars=new int[29];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            // Same pattern as the block above, except that the offset is subtracted.
            chars[length]=codec.encode(key+length+value-offset);
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int seed=SeedStream.nextInt3();
          final short key=(short)((~seed|0xffffe7e3)&(seed|0x181c));
          final int[] chars=new int[32];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            chars[length]=codec.encode(value-(key+length));
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int seed=StringDecryptor.getSeedInt();
          final short key=(short)(~seed&0x4e97|~0x4e97&seed);
          final int[] chars=new int[30];
          final CharCursor cursor=new CharCursor("");
          int length=0;
          while(cursor.hasNext()){
            final int unit=cursor.next();
            final IntCodec codec=IntCodec.of(unit);
            final int value=codec.decode(unit);
            // The shift is 2 * key + position, subtracted from each decoded value.
            chars[length]=codec.encode(value-(key+key+length));
            length++;
          }
          _db.execSQL(new String(chars,0,length));
        }
        {
          final int seed=SeedStream.nextInt3();
          // The last statement of the clear comes from TextDecoder with a key of seed ^ 0x15a2.
          _db.execSQL(TextDecoder.decode("",(short)(~seed&0x15a2|~0x15a2&seed)));
        }
        // Marks the work for commit; endTransaction in the finally block then commits, and without
        // this call it rolls back.
        super .setTransactionSuccessful ();
      }finally {
        // endTransaction runs on success and on failure, so the transaction is never left open
        // when an exception escapes.
        super .endTransaction ();
        // The cursor is closed at once because only the query's side effect is needed, and an open
        // cursor would hold database resources.
        _db.query(closingQuery).close();
        // The closing statement runs only when no enclosing transaction is still active.
        if (!_db.inTransaction())
          _db.execSQL(closingStatement);
      }
      // Falls through to the final return null, since clearing returns nothing.
      break;
    }
      case 18:{
      // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
      // check inside the lock stops two threads from each creating one.
      if(_softPosDao!=null)return this._softPosDao;
      synchronized (this){
        if(_softPosDao==null)_softPosDao=new BufferWriter(this);
        return _softPosDao;
      }
    }
      case 16:{
      // Returns a new empty set each call, so no auto-migration spec has to be supplied.
      return new HashSet<Class<? extends AutoMigrationSpec>>();
    }
      case 17:{
      final Map<Class<?>,List<Class<?>>> _typeConvertersMap=new HashMap<Class<?>,List<Class<?>>>();
      // Room reads this map as the type converters each DAO needs; the only entry pairs
      // TerminalDao with the list that BufferWriter.create() returns.
      _typeConvertersMap.put(TerminalDao.class,BufferWriter.create());
      return _typeConvertersMap;
    }
      case 14:{
      final DatabaseConfiguration config=(DatabaseConfiguration)args[0];
      // The delegate receives this database so the open callbacks can reach its state.
      final SoftPosOpenDelegate _openCallback=new SoftPosOpenDelegate(this,17);
      // RoomOpenHelper compares this hash with the one stored in the database file when opening,
      // and a mismatch without a migration stops the open.
      final String _identityHash;
      {
        final short key=(short)(SeededRandom.getSeedInt()^0xfda);
        final int[] chars=new int[32];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode((KeyTable.keys[length%KeyTable.keys.length]^(key+key+length))+value);
          length++;
        }
        _identityHash=new String(chars,0,length);
      }
      final int legacySeed=StringDecryptor.getSeedInt();
      // The second hash is passed as the legacy hash for the same check; its two keys come from
      // two successive StringDecryptor values.
      final String _legacyHash=DualKeyDecoder.decode("",(short)(~legacySeed&0x4e7c|~0x4e7c&legacySeed),(short)(StringDecryptor.getSeedInt()^0x34dc));
      final RoomOpenHelper _roomOpenHelper=new RoomOpenHelper(config,_openCallback,_identityHash,_legacyHash);
      // The SQLite configuration reuses the context and database name from Room's configuration
      // and routes create, upgrade and open events to the RoomOpenHelper.
      final SupportSQLiteOpenHelper.Configuration _sqliteConfig=SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_roomOpenHelper).build();
      // The factory from the configuration builds the helper, so the SQLite implementation stays
      // whatever the database builder chose.
      final SupportSQLiteOpenHelper _helper=config.sqliteOpenHelperFactory.create(_sqliteConfig);
      return _helper;
    }
      case 15:{
      // The spec map is accepted, but the result is always a new empty list, meaning no automatic
      // migrations.
      final Map<Class<? extends AutoMigrationSpec>,AutoMigrationSpec>autoMigrationSpecsMap=(Map<Class<? extends AutoMigrationSpec>,AutoMigrationSpec>)args[0];
      final List<Migration> _autoMigrations=new ArrayList<Migration>();
      return _autoMigrations;
    }
      case 13:{
      // Both maps start empty with capacity 0, so the tracker sees no shadow tables and no views.
      final HashMap<String,String>shadowTablesMap=new HashMap<String,String>(0);
      final HashMap<String,Set<String>>viewTables=new HashMap<String,Set<String>>(0);
      // The tracker watches exactly these eleven names; they are filled out of order, but only the
      // index each lands on matters.
      final String[] tableNames=new String[11];
      {
        final int seed=MersenneRandom.nextInt();
        final short key=(short)((~seed|0xffff9359)&(seed|0x6ca6));
        final short offset=(short)(MersenneRandom.nextInt()^0x3bba);
        final int[] chars=new int[16];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(value-(key+length)-offset);
          length++;
        }
        // Each name is decoded with its own seed source and its own formula, so the blocks cannot
        // be merged or share one key.
        tableNames[9]=new String(chars,0,length);
      }
      {
        final short key=(short)(SeedGenerator.getSeedInt()^0xffff842d);
        final int seed=SeedGenerator.getSeedInt();
        final short offset=(short)((~seed|0x381b)&(seed|0xffffc7e4));
        final int[] chars=new int[16];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(value-(key+length)+offset);
          length++;
        }
        tableNames[10]=new String(chars,0,length);
      }
      {
        final int seed=MersenneRandom.nextInt();
        final short key=(short)(~seed&0x1e10|~0x1e10&seed);
        final int[] chars=new int[17];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode((key+key+key+length)+value);
          length++;
        }
        tableNames[0]=new String(chars,0,length);
      }
      {
        final int seed=MersenneRandom.nextInt();
        tableNames[1]=SymbolDecoder.decode("",(short)((~seed|0xfffff1c5)&(seed|0xe3a)));
      }
      {
        final int seed=SeedSource.getSeedInt();
        tableNames[2]=LabelDecoder.decode("",(short)(~seed&~0x6a5a|0x6a5a&seed));
      }
      {
        final short key=(short)(ScrambledRandom.nextInt2()^0xffff8a9c);
        final int[] chars=new int[24];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(value-(key^length));
          length++;
        }
        tableNames[3]=new String(chars,0,length);
      }
      {
        final int seed=ScrambledRandom.nextInt2();
        final short key=(short)(~seed&~0x18b0|0x18b0&seed);
        final int[] chars=new int[19];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(value-(KeyTable.keys[length%KeyTable.keys.length]^(key+length)));
          length++;
        }
        tableNames[4]=new String(chars,0,length);
      }
      {
        final int seed=SeededRandom.getSeedInt();
        final short key=(short)(~seed&0x77cf|~0x77cf&seed);
        final int stepSeed=SeededRandom.getSeedInt();
        final short step=(short)((~stepSeed|0xffffb117)&(stepSeed|0x4ee8));
        final int[] chars=new int[22];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(value-((length*step)^key));
          length++;
        }
        tableNames[5]=new String(chars,0,length);
      }
      {
        final short offset=(short)(SeedSource.getSeedInt()^0xffffa475);
        final int seed=SeedSource.getSeedInt();
        final short step=(short)(~seed&~0x1ace|0x1ace&seed);
        final int[] chars=new int[11];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          final short tableKey=KeyTable.keys[length%KeyTable.keys.length];
          chars[length]=codec.encode(value-((length*step+offset)^tableKey));
          length++;
        }
        tableNames[6]=new String(chars,0,length);
      }
      {
        final short key=(short)(PcgRandom.nextInt()^0x1d75);
        final int seed=PcgRandom.nextInt();
        final short step=(short)(~seed&0x307e|~0x307e&seed);
        final int[] chars=new int[15];
        final CharCursor cursor=new CharCursor("");
        int length=0;
        while(cursor.hasNext()){
          final int unit=cursor.next();
          final IntCodec codec=IntCodec.of(unit);
          final int value=codec.decode(unit);
          chars[length]=codec.encode(((length*step)^key)+value);
          length++;
        }
        tableNames[7]=new String(chars,0,length);
      }
      {
        final int seed=ScrambledRandom.nextInt2();
        tableNames[8]=PairedKeyDecoder.decode("",(short)(~seed&~0x67c|0x67c&seed),(short)(ScrambledRandom.nextInt2()^0xffffeba8));
      }
      // The tracker is built over this database and the eleven names; a null left in any slot
      // would break it, so every index from 0 to 10 must be filled first.
      final InvalidationTracker _ret=new InvalidationTracker(this,shadowTablesMap,viewTables,tableNames);
      return _ret;
    }
      // An id that maps to no case yields null, which the callers' casts pass on as a null result.
      default:return null;
    }
    // Reached only after the clearing case breaks out of the switch.
    return null;
    } catch(Throwable thrown){throw rethrow(thrown);}
  }

  // Uses the same id-modulo selection as dispatch5 but without the try block, so exceptions
  // propagate as thrown.
  public static Object dispatchStatic(final int id,final Object... args){
    // Ids that map to no case return null without touching the instance.
    switch(id%(PcgRandom.nextInt()^0xeaea77f8)){
      case 7:
      case 8:
      case 11:
        // Three cases share this branch and return the inherited callback list of the instance in
        // args[0].
        return ((SoftPosDatabase_Impl)args[0]).mCallbacks;
      case 9:
        // The assignment expression returns the value just stored, so the caller gets back the
        // database it passed in.
        return ((SoftPosDatabase_Impl)args[0]).mDatabase=(SupportSQLiteDatabase)args[1];
      case 10:
        ((SoftPosDatabase_Impl)args[0]).internalInitInvalidationTracker((SupportSQLiteDatabase)args[1]);
        return null;
      default:
        return null;
    }
  }

  @Override
  public void clearAllTables() {
    // The id is fixed and the case it reaches depends on the modulo in dispatch5; the result is
    // discarded.
    dispatch5(71410);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return (InvalidationTracker)dispatch5(76335);
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    return (SupportSQLiteOpenHelper)dispatch5(73874,config);
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return (List<Migration>)dispatch5(97264,autoMigrationSpecsMap);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return (Set<Class<? extends AutoMigrationSpec>>)dispatch5(39408);
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return (Map<Class<?>, List<java.lang.Class<?>>>)dispatch5(73877);
  }

  @Override
  public TerminalDao getSoftPosDao() {
    return (TerminalDao)dispatch5(24638);
  }

  // Public entry that forwards any id and arguments straight to dispatch5.
  @Override
  public Object dispatch(final int id,final Object... args){
    return dispatch5(id,args);}

  // Because of generic erasure the cast to T is never checked, so any Throwable, checked or not,
  // is thrown as is; the RuntimeException return type only lets callers write throw rethrow(x).
  private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
    throw (T)x;
  }


}
