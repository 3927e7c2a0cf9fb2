/*
 * Converts FamilyUser objects to rows of the FAMILY_USER table and back, for the AbstractDao base
 * class. The Properties ordinals, the CREATE TABLE columns, the bind indices (1 to 5) and the
 * cursor offsets (offset+0 to offset+4) must all keep the same order. The nullable Long columns
 * are bound only when set. role_id and is_default_family are NOT NULL and are always bound from
 * the entity's primitive fields. The default-family flag is stored as 1 or 0.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAMILY_USER".
 */
public class FamilyUserDao extends AbstractDao<FamilyUser, Long> {

    public static final String TABLENAME = "FAMILY_USER";

    /**
     * Properties of entity FamilyUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The _id column is an INTEGER PRIMARY KEY, so it is SQLite's row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Family_id = new Property(1, Long.class, "family_id", false, "FAMILY_ID");
        public final static Property User_id = new Property(2, Long.class, "user_id", false, "USER_ID");
        public final static Property Role_id = new Property(3, int.class, "role_id", false, "ROLE_ID");
        public final static Property Is_default_family = new Property(4, boolean.class, "is_default_family", false, "IS_DEFAULT_FAMILY");
    };

    public FamilyUserDao(DaoConfig config) {
        super(config);
    }

    public FamilyUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ROLE_ID and IS_DEFAULT_FAMILY are NOT NULL, which matches the int and boolean fields
        // that can never be null.
        db.execSQL("CREATE TABLE " + constraint + "\"FAMILY_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FAMILY_ID\" INTEGER," + // 1: family_id
                "\"USER_ID\" INTEGER," + // 2: user_id
                "\"ROLE_ID\" INTEGER NOT NULL," + // 3: role_id
                "\"IS_DEFAULT_FAMILY\" INTEGER NOT NULL);"); // 4: is_default_family
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAMILY_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FamilyUser entity) {
        // Clearing the reused statement means that an unset family_id or user_id is stored as NULL
        // and not left over from the last row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long family_id = entity.getFamily_id();
        if (family_id != null) {
            stmt.bindLong(2, family_id);
        }

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(3, user_id);
        }
        // The int is widened to a long. For example, a role id of 1001 is stored as 1001.
        stmt.bindLong(4, entity.getRole_id());
        // true is stored as 1 and false as 0.
        stmt.bindLong(5, entity.getIs_default_family() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FamilyUser readEntity(Cursor cursor, int offset) {
        // getInt reads ROLE_ID back. Any nonzero IS_DEFAULT_FAMILY value reads as true.
        FamilyUser entity = new FamilyUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // family_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // user_id
            cursor.getInt(offset + 3), // role_id
            cursor.getShort(offset + 4) != 0 // is_default_family
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FamilyUser entity, int offset) {
        // Fills an existing object in place, using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFamily_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRole_id(cursor.getInt(offset + 3));
        entity.setIs_default_family(cursor.getShort(offset + 4) != 0);
     }

    @Override
    protected Long updateKeyAfterInsert(FamilyUser entity, long rowId) {
        // Copies the row id that SQLite assigned back into the entity, so later updates and
        // deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FamilyUser entity) {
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
