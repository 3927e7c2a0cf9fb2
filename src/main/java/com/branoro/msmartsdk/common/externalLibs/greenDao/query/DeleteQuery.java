/*
 * Runs a fixed SQL DELETE with bound string parameters against the DAO's database. create stores
 * the SQL and initial values in a QueryData holder and returns the calling thread's instance; each
 * instance gets its own copy of the values. Execution checks the owning thread, then either reuses
 * a transaction the thread already holds or wraps the statement in its own.
 */
package com.branoro.msmartsdk.common.externalLibs.greenDao.query;

import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.common.externalLibs.greenDao.AbstractDao;

/**
 * DELETE query. DELETE queries do not return entities.
 */
public class DeleteQuery<T> extends AbstractQuery<T> {
    private final QueryData<T> queryData;

    static <T2> DeleteQuery<T2> create(AbstractDao<T2, ?> dao, String sql, Object[] initialValues) {
        return new QueryData<T2>(dao, sql, toStringArray(initialValues)).forCurrentThread();
    }

    private DeleteQuery(QueryData<T> queryData, AbstractDao<T, ?> dao, String sql, String[] initialValues) {
        super(dao, sql, initialValues);
        this.queryData = queryData;
    }

    /**
     * Returns the instance of this query for the current thread.
     */
    public DeleteQuery<T> forCurrentThread() {
        return queryData.forCurrentThread(this);
    }

    /**
     * Deletes entities matched by this query from the database. Entity objects that may be held in an
     * in-memory cache (aka "identity scope") are not detached or deleted at the same time.
     */
    public void executeDeleteWithoutDetachingEntities() {
        checkThread();
        SQLiteDatabase db = dao.getDatabase();
        // When the thread already holds the database lock, the statement runs inside that work.
        // Otherwise endTransaction in finally commits only after setTransactionSuccessful, so a
        // failing execSQL is rolled back.
        if (db.isDbLockedByCurrentThread()) {
            dao.getDatabase().execSQL(sql, parameters);
        } else {
            db.beginTransaction();
            try {
                dao.getDatabase().execSQL(sql, parameters);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    static final class QueryData<T2> extends AbstractQueryData<T2, DeleteQuery<T2>> {

        private QueryData(AbstractDao<T2, ?> dao, String sql, String[] initialValues) {
            super(dao, sql, initialValues);
        }

        @Override
        protected final DeleteQuery<T2> createQuery() {
            // Cloning keeps parameter changes on one instance from reaching the shared initial
            // values.
            return new DeleteQuery<T2>(this, dao, sql, initialValues.clone());
        }
    }
}
