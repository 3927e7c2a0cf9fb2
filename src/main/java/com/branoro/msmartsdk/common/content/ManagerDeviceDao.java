/*
 * Converts ManagerDevice objects to rows of the MANAGER_DEVICE table and back, for the AbstractDao
 * base class. id and manager_id are nullable and bound only when set. The device type is a NOT
 * NULL integer column that holds a signed byte: it is widened on write and narrowed on read. The
 * Properties ordinals, column list, bind indices and cursor offsets must stay in the same order.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MANAGER_DEVICE".
 */
public class ManagerDeviceDao extends AbstractDao<ManagerDevice, Long> {

    public static final String TABLENAME = "MANAGER_DEVICE";

    /**
     * Properties of entity ManagerDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Manager_id = new Property(1, Long.class, "manager_id", false, "MANAGER_ID");
        public final static Property Device_type = new Property(2, byte.class, "device_type", false, "DEVICE_TYPE");
    };

    public ManagerDeviceDao(DaoConfig config) {
        super(config);
    }

    public ManagerDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_TYPE is NOT NULL to match the primitive byte field, which always has a value.
        db.execSQL("CREATE TABLE " + constraint + "\"MANAGER_DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MANAGER_ID\" INTEGER," + // 1: manager_id
                "\"DEVICE_TYPE\" INTEGER NOT NULL);"); // 2: device_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MANAGER_DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ManagerDevice entity) {
        // Clearing the reused statement makes an unset id or manager_id bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long manager_id = entity.getManager_id();
        if (manager_id != null) {
            stmt.bindLong(2, manager_id);
        }
        // The signed byte is widened as is. For example, -2 is stored as -2, not 254.
        stmt.bindLong(3, entity.getDevice_type());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ManagerDevice readEntity(Cursor cursor, int offset) {
        // The value is read as a short and cast to a byte. A stored -2 reads back as -2, but a
        // stored 300 would become 44, because the cast keeps only the low eight bits.
        ManagerDevice entity = new ManagerDevice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // manager_id
            (byte) cursor.getShort(offset + 2) // device_type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ManagerDevice entity, int offset) {
        // Refreshes in place with the same offsets and the same narrowing cast as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManager_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDevice_type((byte) cursor.getShort(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(ManagerDevice entity, long rowId) {
        // Copies SQLite's row id into the entity after an insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ManagerDevice entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
