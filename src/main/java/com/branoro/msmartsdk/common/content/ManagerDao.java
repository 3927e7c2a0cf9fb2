/*
 * Converts Manager objects to rows of the MANAGER table and back, for the AbstractDao base class.
 * Unlike the tables keyed by _id, this table uses MANAGER_ID as its INTEGER PRIMARY KEY, so the
 * manager id and SQLite's row id are the same number. Every column is nullable, so bindValues
 * binds only the fields that are set, and both readEntity methods map NULL back to null. The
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
 * DAO for table "MANAGER".
 */
public class ManagerDao extends AbstractDao<Manager, Long> {

    public static final String TABLENAME = "MANAGER";

    /**
     * Properties of entity Manager.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * MANAGER_ID is both the key property and the row id alias.
         */
        public final static Property Manager_id = new Property(0, Long.class, "manager_id", true, "MANAGER_ID");
        public final static Property Manager_chs_name = new Property(1, String.class, "manager_chs_name", false, "MANAGER_CHS_NAME");
        public final static Property Manager_eng_name = new Property(2, String.class, "manager_eng_name", false, "MANAGER_ENG_NAME");
    };

    public ManagerDao(DaoConfig config) {
        super(config);
    }

    public ManagerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so a Manager with only an id, or with no fields set at all, can
        // still be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"MANAGER\" (" + //
                "\"MANAGER_ID\" INTEGER PRIMARY KEY ," + // 0: manager_id
                "\"MANAGER_CHS_NAME\" TEXT," + // 1: manager_chs_name
                "\"MANAGER_ENG_NAME\" TEXT);"); // 2: manager_eng_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MANAGER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Manager entity) {
        // The statement is reused, so clearing it keeps a missing name from inheriting the
        // previous row's binding.
        stmt.clearBindings();

        Long manager_id = entity.getManager_id();
        if (manager_id != null) {
            stmt.bindLong(1, manager_id);
        }

        String manager_chs_name = entity.getManager_chs_name();
        if (manager_chs_name != null) {
            stmt.bindString(2, manager_chs_name);
        }

        String manager_eng_name = entity.getManager_eng_name();
        if (manager_eng_name != null) {
            stmt.bindString(3, manager_eng_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Manager readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, so empty names come back as null, not
        // as empty strings.
        Manager entity = new Manager( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // manager_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // manager_chs_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // manager_eng_name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Manager entity, int offset) {
        // Refreshes an existing Manager in place, in the same column order as the constructor
        // call.
        entity.setManager_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManager_chs_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setManager_eng_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(Manager entity, long rowId) {
        // When the insert bound a manager_id, rowId is that value; for example, inserting id 7
        // gives 7. When manager_id was null, SQLite picked the id and it is copied back here.
        entity.setManager_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Manager entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getManager_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
