/*
 * Converts User objects to rows of the USER table and back, for the AbstractDao base class.
 * USER_ID is the INTEGER PRIMARY KEY, so the user id is SQLite's row id: inserting a User with an
 * id stores the row under that id, and a null id lets SQLite choose one. The other eight columns
 * are nullable TEXT. bindValues binds each only when it is set, and both readEntity methods map
 * NULL back to null. The Properties ordinals 0 to 8, the column list, the bind indices 1 to 9 and
 * the cursor offsets 0 to 8 must stay in the same order.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The user id is both the key property and the row id alias; there is no separate _id
         * column.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", true, "USER_ID");
        public final static Property User_nickname = new Property(1, String.class, "user_nickname", false, "USER_NICKNAME");
        public final static Property User_sex = new Property(2, String.class, "user_sex", false, "USER_SEX");
        public final static Property User_age = new Property(3, String.class, "user_age", false, "USER_AGE");
        public final static Property User_phone = new Property(4, String.class, "user_phone", false, "USER_PHONE");
        public final static Property User_address = new Property(5, String.class, "user_address", false, "USER_ADDRESS");
        public final static Property User_signature = new Property(6, String.class, "user_signature", false, "USER_SIGNATURE");
        public final static Property User_email = new Property(7, String.class, "user_email", false, "USER_EMAIL");
        public final static Property User_mobile = new Property(8, String.class, "user_mobile", false, "USER_MOBILE");
    };

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so a User with only an id, or with no fields set at all, can
        // still be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: user_id
                "\"USER_NICKNAME\" TEXT," + // 1: user_nickname
                "\"USER_SEX\" TEXT," + // 2: user_sex
                "\"USER_AGE\" TEXT," + // 3: user_age
                "\"USER_PHONE\" TEXT," + // 4: user_phone
                "\"USER_ADDRESS\" TEXT," + // 5: user_address
                "\"USER_SIGNATURE\" TEXT," + // 6: user_signature
                "\"USER_EMAIL\" TEXT," + // 7: user_email
                "\"USER_MOBILE\" TEXT);"); // 8: user_mobile
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The base class reuses this statement for every row. Clearing it first ensures that each
        // field left null here is stored as NULL, not as the previous User's value.
        stmt.clearBindings();

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // Binding an id makes the insert use it as the row id. A second insert with the same
            // id fails on the PRIMARY KEY constraint.
            stmt.bindLong(1, user_id);
        }

        // Each string field below follows the same rule: bind at its column index only when
        // non-null, otherwise leave the slot cleared.
        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(2, user_nickname);
        }

        String user_sex = entity.getUser_sex();
        if (user_sex != null) {
            stmt.bindString(3, user_sex);
        }

        String user_age = entity.getUser_age();
        if (user_age != null) {
            stmt.bindString(4, user_age);
        }

        String user_phone = entity.getUser_phone();
        if (user_phone != null) {
            stmt.bindString(5, user_phone);
        }

        String user_address = entity.getUser_address();
        if (user_address != null) {
            stmt.bindString(6, user_address);
        }

        String user_signature = entity.getUser_signature();
        if (user_signature != null) {
            stmt.bindString(7, user_signature);
        }

        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(8, user_email);
        }

        String user_mobile = entity.getUser_mobile();
        if (user_mobile != null) {
            // Index 9 is the last column, USER_MOBILE. Any new column must take index 10 here and
            // ordinal 9 in Properties.
            stmt.bindString(9, user_mobile);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of this entity's nine columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The nine values are read in column order. Each NULL becomes null, so empty fields do not
        // come back as empty strings.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_sex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_age
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_signature
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // user_mobile
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing User in place, with the same offsets as the constructor path.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_nickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_sex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_age(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_phone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_address(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser_signature(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUser_email(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUser_mobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // rowId equals the bound user id when one was set. Otherwise it is the id SQLite chose,
        // and it is stored so the entity can be updated or deleted by key later.
        entity.setUser_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Both readEntity(cursor, entity, offset) and updateKeyAfterInsert write into existing
        // User objects, which this answer permits.
        return true;
    }

}
