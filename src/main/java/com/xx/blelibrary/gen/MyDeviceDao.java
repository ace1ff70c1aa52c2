/*
 * Maps MyDevice objects to rows of the MY_DEVICE SQLite table through greenDAO. One column order
 * runs through the whole class: the Properties ordinals, the createTable columns, the bind indices
 * (ordinal plus one) and the cursor offsets all follow it, so adding or moving a field means
 * changing every one of them together. Writes go through bindValues, reads through readEntity, and
 * after an insert updateKeyAfterInsert copies the new row id into the entity.
 */
package com.xx.blelibrary.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.xx.blelibrary.model.MyDevice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import unnamed.DeviceDaoSession;

/**
 * DAO for table "MY_DEVICE", one row per stored tag.
 */
public class MyDeviceDao extends AbstractDao<MyDevice, Long> {

    public static final String TABLENAME = "MY_DEVICE";

    /**
     * Properties of entity MyDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in createTable and its cursor offset in
         * readEntity; the last is the column name queries use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property ConnectState = new Property(3, Long.class, "connectState", false, "CONNECT_STATE");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property IsAralm = new Property(5, String.class, "isAralm", false, "IS_ARALM");
        public final static Property Lost_time = new Property(6, String.class, "lost_time", false, "LOST_TIME");
        public final static Property Lost_latitude = new Property(7, double.class, "lost_latitude", false, "LOST_LATITUDE");
        public final static Property Lost_longitude = new Property(8, double.class, "lost_longitude", false, "LOST_LONGITUDE");
        public final static Property IsPositionFailed = new Property(9, boolean.class, "isPositionFailed", false, "IS_POSITION_FAILED");
        public final static Property IsFirst = new Property(10, boolean.class, "isFirst", false, "IS_FIRST");
        public final static Property LostAddress = new Property(11, String.class, "lostAddress", false, "LOST_ADDRESS");
        public final static Property IsDisConnectedBySystem = new Property(12, boolean.class, "isDisConnectedBySystem", false, "IS_DIS_CONNECTED_BY_SYSTEM");
    }

    public MyDeviceDao(DaoConfig config) {
        super(config);
    }

    public MyDeviceDao(DaoConfig config, DeviceDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table and its rows are left untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MY_DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ADDRESS\" TEXT," + // 2: address
                "\"CONNECT_STATE\" INTEGER," + // 3: connectState
                "\"URL\" TEXT," + // 4: url
                "\"IS_ARALM\" TEXT," + // 5: isAralm
                "\"LOST_TIME\" TEXT," + // 6: lost_time
                "\"LOST_LATITUDE\" REAL NOT NULL ," + // 7: lost_latitude
                "\"LOST_LONGITUDE\" REAL NOT NULL ," + // 8: lost_longitude
                "\"IS_POSITION_FAILED\" INTEGER NOT NULL ," + // 9: isPositionFailed
                "\"IS_FIRST\" INTEGER NOT NULL ," + // 10: isFirst
                "\"LOST_ADDRESS\" TEXT," + // 11: lostAddress
                "\"IS_DIS_CONNECTED_BY_SYSTEM\" INTEGER NOT NULL );"); // 12: isDisConnectedBySystem
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyDevice entity) {
        // greenDAO reuses compiled statements, so old bindings are cleared first; a field left
        // unbound below is then written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, and SQLite then assigns the next rowid for the INTEGER
            // PRIMARY KEY.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
        Long connectState = entity.getConnectState();
        if (connectState != null) {
            stmt.bindLong(4, connectState);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String isAralm = entity.getIsAralm();
        if (isAralm != null) {
            stmt.bindString(6, isAralm);
        }
        String lost_time = entity.getLost_time();
        if (lost_time != null) {
            stmt.bindString(7, lost_time);
        }
        // These columns are NOT NULL and come from primitives, so they are always bound, with no
        // null check.
        stmt.bindDouble(8, entity.getLost_latitude());
        stmt.bindDouble(9, entity.getLost_longitude());
        // Booleans are stored as 1 or 0 in INTEGER columns.
        stmt.bindLong(10, entity.getIsPositionFailed() ? 1L : 0L);
        stmt.bindLong(11, entity.getIsFirst() ? 1L : 0L);
        String lostAddress = entity.getLostAddress();
        if (lostAddress != null) {
            stmt.bindString(12, lostAddress);
        }
        stmt.bindLong(13, entity.getIsDisConnectedBySystem() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyDevice entity) {
        // The platform statement is wrapped so both overloads share one bind order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns at the given offset, so the read also works
        // when those columns start partway through a cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MyDevice readEntity(Cursor cursor, int offset) {
        MyDevice entity = new MyDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MyDevice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConnectState(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsAralm(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLost_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // NOT NULL columns are read without isNull checks; the boolean columns read any non-zero
        // value as true.
        entity.setLost_latitude(cursor.getDouble(offset + 7));
        entity.setLost_longitude(cursor.getDouble(offset + 8));
        entity.setIsPositionFailed(cursor.getShort(offset + 9) != 0);
        entity.setIsFirst(cursor.getShort(offset + 10) != 0);
        entity.setLostAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsDisConnectedBySystem(cursor.getShort(offset + 12) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MyDevice entity, long rowId) {
        // Copying the row id back lets a later insertOrReplace of the same object replace this row
        // instead of adding another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyDevice entity) {
        // A null entity has no key, and null is returned instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyDevice entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
