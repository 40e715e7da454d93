// Stand-in for Couchbase Lite's DataSource: the collection a query reads.
package com.couchbase.lite;

public class DataSource {
    final Collection collection;
    String alias;

    DataSource(Collection collection, String alias) {
        this.collection = collection;
        this.alias = alias;
    }

    public static final class As extends DataSource {
        As(Collection collection, String alias) { super(collection, alias); }

        public DataSource as(String alias) {
            this.alias = alias;
            return this;
        }
    }

    public static As collection(Collection collection) { return new As(collection, collection.getName()); }

    /** The database's default collection, named after the database in results. */
    public static As database(Database database) { return new As(database.getDefaultCollection(), database.getName()); }
}
