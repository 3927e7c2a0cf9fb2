/*
 * Creates and drops the whole schema, opens the database through SQLiteOpenHelper, and hands out
 * DaoSession objects. The constructor registers every DAO class, which builds the configuration
 * map that each new session clones. A DAO left out of that list would make DaoSession's lookup
 * return null. SCHEMA_VERSION is passed to the helper, so raising it makes Android call onUpgrade
 * on existing databases.
 */
package com.branoro.msmartsdk.common.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true skips tables that already exist; with false, CREATE TABLE fails on any
        // table that is already there.
        DeviceDao.createTable(db, ifNotExists);
        DeviceTypeNameDao.createTable(db, ifNotExists);
        FamilyDao.createTable(db, ifNotExists);
        FamilyDeviceDao.createTable(db, ifNotExists);
        FamilyUserDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UserDeviceDao.createTable(db, ifNotExists);
        UserFriendDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        ManagerDao.createTable(db, ifNotExists);
        ManagerDeviceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DeviceDao.dropTable(db, ifExists);
        DeviceTypeNameDao.dropTable(db, ifExists);
        FamilyDao.dropTable(db, ifExists);
        FamilyDeviceDao.dropTable(db, ifExists);
        FamilyUserDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UserDeviceDao.dropTable(db, ifExists);
        UserFriendDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        ManagerDao.dropTable(db, ifExists);
        ManagerDeviceDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it supplies no onUpgrade; each subclass has to decide how to move between
     * versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The database file is new here, so every table is created without the IF NOT EXISTS
            // guard.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true for ifExists avoids an error for a table that an older database lacks.
            // onCreate then makes the tables again, empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceTypeNameDao.class);
        registerDaoClass(FamilyDao.class);
        registerDaoClass(FamilyDeviceDao.class);
        registerDaoClass(FamilyUserDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserDeviceDao.class);
        registerDaoClass(UserFriendDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(ManagerDao.class);
        registerDaoClass(ManagerDeviceDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope caches entities by key within the session, so the same row
        // loaded twice gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Passing IdentityScopeType.None, for example, turns that cache off.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
