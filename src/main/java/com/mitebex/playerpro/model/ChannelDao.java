/*
 * Maps Channel objects to rows of the CHANNEL table for greenDAO, keyed by name. Four places
 * follow one column order: the Properties ordinals, createTable, the bind indices (ordinal plus
 * one) and the cursor offsets. The order is name, ch, logo, packId, isFavorite, isLock, openTimes,
 * lastTime, so changing a column means changing all four together. Booleans are stored as 0 or 1
 * with null kept as NULL. openTimes and lastTime are primitives in NOT NULL columns.
 */
package com.mitebex.playerpro.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Channel to the CHANNEL table, keyed by the channel name.
 */
public class ChannelDao extends AbstractDao<Channel, String> {

    public static final String TABLENAME = "CHANNEL";

    /**
     * Properties of entity Channel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments: ordinal, Java type, field name, primary-key flag and column name; Name is the
         * only primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Ch = new Property(1, String.class, "ch", false, "CH");
        public final static Property Logo = new Property(2, String.class, "logo", false, "LOGO");
        public final static Property PackId = new Property(3, Long.class, "packId", false, "PACK_ID");
        public final static Property IsFavorite = new Property(4, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsLock = new Property(5, Boolean.class, "isLock", false, "IS_LOCK");
        /**
         * Primitive int and long, matching the NOT NULL columns, so these two are never null.
         */
        public final static Property OpenTimes = new Property(6, int.class, "openTimes", false, "OPEN_TIMES");
        public final static Property LastTime = new Property(7, long.class, "lastTime", false, "LAST_TIME");
    }

    public ChannelDao(DaoConfig config) {
        super(config);
    }

    public ChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement has no effect when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHANNEL\" (" + //
                "\"NAME\" TEXT PRIMARY KEY NOT NULL," + // 0: name
                "\"CH\" TEXT," + // 1: ch
                "\"LOGO\" TEXT," + // 2: logo
                "\"PACK_ID\" INTEGER," + // 3: packId
                "\"IS_FAVORITE\" INTEGER," + // 4: isFavorite
                "\"IS_LOCK\" INTEGER," + // 5: isLock
                "\"OPEN_TIMES\" INTEGER NOT NULL," + // 6: openTimes
                "\"LAST_TIME\" INTEGER NOT NULL);"); // 7: lastTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHANNEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Channel entity) {
        // Statements are reused, so old values are cleared first; a null field then stays unbound,
        // which SQLite stores as NULL.
        stmt.clearBindings();

        String name = entity.name;
        if (name != null) {
            stmt.bindString(1, name);
        }

        String ch = entity.ch;
        if (ch != null) {
            stmt.bindString(2, ch);
        }

        String logo = entity.logo;
        if (logo != null) {
            stmt.bindString(3, logo);
        }

        Long packId = entity.packId;
        if (packId != null) {
            stmt.bindLong(4, packId);
        }

        Boolean isFavorite = entity.isFavorite;
        if (isFavorite != null) {
            // true is bound as 1 and false as 0.
            stmt.bindLong(5, isFavorite ? 1L: 0L);
        }

        Boolean isLock = entity.isLock;
        if (isLock != null) {
            stmt.bindLong(6, isLock ? 1L: 0L);
        }
        // Always bound, since primitives cannot be null.
        stmt.bindLong(7, entity.openTimes);
        stmt.bindLong(8, entity.lastTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Channel entity) {
        stmt.clearBindings();

        String name = entity.name;
        if (name != null) {
            stmt.bindString(1, name);
        }

        String ch = entity.ch;
        if (ch != null) {
            stmt.bindString(2, ch);
        }

        String logo = entity.logo;
        if (logo != null) {
            stmt.bindString(3, logo);
        }

        Long packId = entity.packId;
        if (packId != null) {
            stmt.bindLong(4, packId);
        }

        Boolean isFavorite = entity.isFavorite;
        if (isFavorite != null) {
            stmt.bindLong(5, isFavorite ? 1L: 0L);
        }

        Boolean isLock = entity.isLock;
        if (isLock != null) {
            stmt.bindLong(6, isLock ? 1L: 0L);
        }
        stmt.bindLong(7, entity.openTimes);
        stmt.bindLong(8, entity.lastTime);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; column 0 of them is name.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Channel readEntity(Cursor cursor, int offset) {
        // Nullable columns come back as null. Flags are read as short with any nonzero value
        // meaning true, so 1 gives true. openTimes and lastTime are read directly.
        Channel entity = new Channel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ch
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // logo
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // packId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isFavorite
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isLock
            cursor.getInt(offset + 6), // openTimes
            cursor.getLong(offset + 7) // lastTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Channel entity, int offset) {
        // Refills an existing Channel in place with the same column mapping as the constructor
        // path.
        entity.name = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.ch = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.logo = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.packId = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.isFavorite = cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0;
        entity.isLock = cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0;
        entity.openTimes = cursor.getInt(offset + 6);
        entity.lastTime = cursor.getLong(offset + 7);
    }

    @Override
    protected final String updateKeyAfterInsert(Channel entity, long rowId) {
        // The key is name rather than the row id, so an insert does not change it.
        return entity.name;
    }

    @Override
    public String getKey(Channel entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.name;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Channel entity) {
        // False for a channel whose name is null.
        return entity.name != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because readEntity(Cursor, Channel, int) can refill an existing object.
        return true;
    }

}
