/*
 * Maps DeviceInfo objects to rows of user_dev_info and back through greenDAO's AbstractDao.
 * bindValues writes an entity's id, name and address to statement parameters 1 to 3, and readKey
 * and readEntity read the same three columns from a cursor starting at a given offset. After an
 * insert, updateKeyAfterInsert copies the row id SQLite assigned back into the entity. createTable
 * and dropTable issue the table's DDL, and Properties gives each column's ordinal so queries and
 * cursor reads agree on the order id, name, address.
 */
package com.pritarel.airdoctor.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.pritarel.airdoctor.bean.DeviceInfo;

/**
 * DAO for table "user_dev_info", in the form greenDAO 3.3.0 generates (no generator runs in this
 * build). The columns are those of the older SQLHelper, so either may create the table, and the
 * names ChangeDeviceNameActivity saves through SQLWork are the ones read here.
 */
public class UserInfoTableDao extends AbstractDao<DeviceInfo, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "user_dev_info";

    /**
     * Properties of entity DeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 2 are the offsets readKey and readEntity add to the cursor's start
         * column, and the true flag marks id as the primary key.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Address = new Property(2, String.class, "address", false, "address");
    }


    public UserInfoTableDao(DaoConfig config) {
        super(config);
    }

    public UserInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "user_dev_info"
        // (...), so it does nothing when another helper has already made the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, id INTEGER PRIMARY KEY is the rowid alias, so inserting a NULL id makes
        // SQLite choose the row id itself.
        db.execSQL("CREATE TABLE " + constraint + "\"user_dev_info\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: recordId
                "\"name\" TEXT," + // 1: name
                "\"address\" TEXT);"); // 2: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_dev_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfo entity) {
        // Clearing first matters because a null field skips its bind below, so a reused statement
        // would otherwise keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        // A null recordId leaves parameter 1 NULL, so an insert gets its id from SQLite and
        // updateKeyAfterInsert then stores that id in the entity.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
    }

    /**
     * Same binding for the Android SQLiteStatement form of the call; both overloads must keep
     * parameters 1, 2 and 3 in the column order id, name, address.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfo entity) {
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor; a NULL id yields a null key rather
        // than getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInfo readEntity(Cursor cursor, int offset) {
        // Columns offset, offset+1 and offset+2 feed recordId, name and address in that order, so
        // the constructor's argument order must follow Properties.
        DeviceInfo entity = new DeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            0, null, 0 // not stored
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceInfo entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(DeviceInfo entity, long rowId) {
        // rowId is what SQLite returned for the insert, and because id is the rowid alias it
        // equals the stored id; for example, the first row inserted into an empty table gets 1.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceInfo entity) {
        // Unlike getKey, this throws on a null entity; it returns false when the entity has no id
        // yet.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows for these entities.
        return true;
    }

}
