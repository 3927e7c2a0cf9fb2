/*
 * Holds one greenDAO session on the SQLite file and a fixed set of table accessor objects, handed
 * out through getInstance. Each getInstance call reads the SDK's current application context. When
 * that context is a different object from the one the instance was built on, the old database is
 * closed and a new instance, with new accessors, takes its place. Only code in this package can
 * reach the session itself, through getDaoSession.
 */
package com.branoro.msmartsdk.common.content.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.common.content.DaoMaster;
import com.branoro.msmartsdk.common.content.DaoSession;
import com.branoro.msmartsdk.openapi.MSmartSDK;

/**
 * The SDK's database (greenDAO session on SQLite) and its table accessors. It opens on the
 * context of the SDK's init; an init with a new context closes it and opens it there.
 */
public class DBManager {

    /**
     * The file name given to the open helper, so every instance opens the same database file.
     */
    private static final String DB_NAME = "msmartsdk.db";

    /**
     * The current instance. It is replaced rather than reused when the context changes, and is
     * read and written only under getInstance's class lock.
     */
    private static DBManager instance;

    /**
     * The context the database was opened on. getInstance compares it by reference.
     */
    private final Context context;
    private final DaoSession daoSession;

    /**
     * These accessors are created once for each DBManager. After a context change, callers that
     * kept the old accessors still hold the old objects.
     */
    private final IDeviceDB deviceDB = new DeviceDBImpl();
    private final IUserDB userDB = new UserDBImpl();
    private final IUserDeviceDB userDeviceDB = new UserDeviceDBImpl();
    private final IFamilyDB familyDB = new FamilyDBImpl();
    private final IFamilyUserDB familyUserDB = new FamilyUserDBImpl();
    private final IFamilyDeviceDB familyDeviceDB = new FamilyDeviceDBImpl();
    private final AccountDBImpl accountDB = new AccountDBImpl();
    private final DeviceTypeNameDBImpl deviceTypeNameDB = new DeviceTypeNameDBImpl();
    private final UserFriendDBImpl userFriendDB = new UserFriendDBImpl();
    private final ManagerDBImpl managerDB = new ManagerDBImpl();
    private final ManagerDeviceDBImpl managerDeviceDB = new ManagerDeviceDBImpl();

    private DBManager(Context context) {
        this.context = context;
        // An upgrade keeps the stored rows and only adds the tables that are new.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME, null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With the flag set to true, existing tables are left as they are. A table whose
                // columns changed between versions keeps its old layout.
                DaoMaster.createAllTables(db, true);
            }
        };
        // Opening the database happens here, synchronously, so onCreate or onUpgrade runs during
        // construction.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized DBManager getInstance() {
        Context appContext = MSmartSDK.getInstance().getAppContext();
        // This is an identity check. A new init with the same context object keeps the instance,
        // and any other context object rebuilds it.
        if (null == instance || instance.context != appContext) {
            if (null != instance) {
                // The old database is closed before the replacement opens, so anyone still holding
                // the old session finds it closed.
                instance.daoSession.getDatabase().close();
            }
            instance = new DBManager(appContext);
        }
        return instance;
    }

    /**
     * Package-private, so only code in this package gets the session.
     */
    DaoSession getDaoSession() {
        return daoSession;
    }

    public IDeviceDB getDeviceDB() {
        return deviceDB;
    }

    public IUserDB getUserDB() {
        return userDB;
    }

    public IUserDeviceDB getUserDeviceDB() {
        return userDeviceDB;
    }

    public IFamilyDB getFamilyDB() {
        return familyDB;
    }

    public IFamilyUserDB getFamilyUserDB() {
        return familyUserDB;
    }

    public IFamilyDeviceDB getFamilyDeviceDB() {
        return familyDeviceDB;
    }

    public AccountDBImpl getAccountDB() {
        return accountDB;
    }

    public DeviceTypeNameDBImpl getDeviceTypeNameDB() {
        return deviceTypeNameDB;
    }

    public UserFriendDBImpl getUserFriendDB() {
        return userFriendDB;
    }

    public ManagerDBImpl getManagerDB() {
        return managerDB;
    }

    public ManagerDeviceDBImpl getManagerDeviceDB() {
        return managerDeviceDB;
    }
}
