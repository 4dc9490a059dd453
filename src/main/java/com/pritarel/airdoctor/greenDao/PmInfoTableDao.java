package com.pritarel.airdoctor.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.pritarel.airdoctor.bean.PmDataRecord;

/**
 * DAO for table "pm_value_table", in the form greenDAO 3.3.0 generates (no generator runs in
 * this build). The columns are those of the older SQLHelper, so either may create the table.
 */
public class PmInfoTableDao extends AbstractDao<PmDataRecord, Long> {

    public static final String TABLENAME = "pm_value_table";

    /**
     * Properties of entity PmDataRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Time = new Property(1, long.class, "time", false, "time");
        public final static Property PmValue = new Property(2, int.class, "pmValue", false, "pm25");
        public final static Property Pm1 = new Property(3, int.class, "pm1", false, "pm1");
        public final static Property Pm10 = new Property(4, int.class, "pm10", false, "pm10");
        public final static Property Hcho = new Property(5, int.class, "hcho", false, "pmkl");
    }


    public PmInfoTableDao(DaoConfig config) {
        super(config);
    }

    public PmInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"pm_value_table\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"time\" INTEGER NOT NULL ," + // 1: time
                "\"pm25\" INTEGER NOT NULL ," + // 2: pmValue
                "\"pm1\" INTEGER NOT NULL ," + // 3: pm1
                "\"pm10\" INTEGER NOT NULL ," + // 4: pm10
                "\"pmkl\" INTEGER NOT NULL );"); // 5: hcho
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"pm_value_table\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PmDataRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getPmValue());
        stmt.bindLong(4, entity.getPm1());
        stmt.bindLong(5, entity.getPm10());
        stmt.bindLong(6, entity.getHcho());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PmDataRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getPmValue());
        stmt.bindLong(4, entity.getPm1());
        stmt.bindLong(5, entity.getPm10());
        stmt.bindLong(6, entity.getHcho());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PmDataRecord readEntity(Cursor cursor, int offset) {
        PmDataRecord entity = new PmDataRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.getInt(offset + 2), // pmValue
            cursor.getInt(offset + 3), // pm1
            cursor.getInt(offset + 4), // pm10
            cursor.getInt(offset + 5) // hcho
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PmDataRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setPmValue(cursor.getInt(offset + 2));
        entity.setPm1(cursor.getInt(offset + 3));
        entity.setPm10(cursor.getInt(offset + 4));
        entity.setHcho(cursor.getInt(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(PmDataRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PmDataRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PmDataRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
