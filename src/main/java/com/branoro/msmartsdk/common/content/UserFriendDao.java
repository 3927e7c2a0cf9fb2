/*
 * Maps UserFriend objects to and from rows of a three-column SQLite table that has no key column.
 * Writes go through bindValues and reads through the two readEntity forms, both in the same column
 * order: user, friend, note name. With no key, the key type is Void and every key method yields
 * null.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_FRIEND".
 */
public class UserFriendDao extends AbstractDao<UserFriend, Void> {

    public static final String TABLENAME = "USER_FRIEND";

    /**
     * Properties of entity UserFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position. It must match the CREATE TABLE order, the
         * bind index (position plus one) and the cursor offset.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", false, "USER_ID");
        public final static Property Friend_id = new Property(1, Long.class, "friend_id", false, "FRIEND_ID");
        public final static Property Friend_note_name = new Property(2, String.class, "friend_note_name", false, "FRIEND_NOTE_NAME");
    };

    public UserFriendDao(DaoConfig config) {
        super(config);
    }

    public UserFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_FRIEND\" (" + //
                "\"USER_ID\" INTEGER," + // 0: user_id
                "\"FRIEND_ID\" INTEGER," + // 1: friend_id
                "\"FRIEND_NOTE_NAME\" TEXT);"); // 2: friend_note_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserFriend entity) {
        // Clearing first is needed because a null field binds nothing. Without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // SQLite bind indexes start at 1, so column 0 is bound at index 1.
            stmt.bindLong(1, user_id);
        }

        Long friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindLong(2, friend_id);
        }

        String friend_note_name = entity.getFriend_note_name();
        if (friend_note_name != null) {
            stmt.bindString(3, friend_note_name);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public UserFriend readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the reads are at
        // offset, offset+1 and offset+2. The isNull checks keep NULL columns as null rather than
        // 0.
        UserFriend entity = new UserFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // friend_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // friend_note_name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserFriend entity, int offset) {
        // Fills an existing object in place, using the same column positions as the constructor
        // form above.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriend_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFriend_note_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected Void updateKeyAfterInsert(UserFriend entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(UserFriend entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
