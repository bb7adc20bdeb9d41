/*
 * Stores and reads a user's account row and key row through a lazily created singleton that owns
 * one DBHelper. Each public method hands its work to run(), which returns a cold Observable:
 * nothing touches the database until subscription, the work repeats on every subscription, and any
 * exception reaches the subscriber as an error. Both add methods go through replace(), which
 * deletes the existing rows for the user id and inserts the new row in one transaction, so a
 * failed insert leaves the old row in place. Reads build a UserAccount from the first matching
 * row.
 */
package com.braletor.blockchains.bcllogin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.eagle.base.core.BaseApplication;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

import static com.braletor.blockchains.bcllogin.db.DBHelper.ENUM_USER_ACCOUNT;
import static com.braletor.blockchains.bcllogin.db.DBHelper.ENUM_USER_KEY;
import static com.braletor.blockchains.bcllogin.db.DBHelper.TABLE_NAME_USER_ACCOUNT;
import static com.braletor.blockchains.bcllogin.db.DBHelper.TABLE_NAME_USER_KEY;

/**
 * The login module's database (bclbasic.db through {@link DBHelper}): one account row and one key
 * row per user id. Each Observable does its work on the thread that subscribes, when it subscribes;
 * adding emits whether the row was written, reading fails when there is no row.
 */
public class DBOperator implements IDBOperate {
    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * creating two instances and two helpers.
     */
    private static DBOperator instance;
    private final DBHelper mHelper;

    private DBOperator() {
        mHelper = new DBHelper(BaseApplication.getDefault());
    }

    public static synchronized DBOperator getInstance() {
        if (instance == null) {
            instance = new DBOperator();
        }
        return instance;
    }

    /**
     * Keeps the user's key pair, replacing the one stored for the same user.
     */
    @Override
    public Observable<Boolean> addUserKey(final UserAccount userAccount) {
        return run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ContentValues values = new ContentValues();
                // The uid goes both into the row and, below, into replace as the key whose old
                // rows are deleted first.
                values.put(ENUM_USER_KEY.USER_ID.toString(), userAccount.getUid());
                values.put(ENUM_USER_KEY.PUBLIC_KEY.toString(), userAccount.getPublicKey());
                values.put(ENUM_USER_KEY.PRIVATE_KEY.toString(), userAccount.getPrivateKey());
                return replace(TABLE_NAME_USER_KEY, ENUM_USER_KEY.USER_ID.toString(), userAccount.getUid(), values);
            }
        });
    }

    /**
     * Keeps the user's account, replacing the one stored for the same user.
     */
    @Override
    public Observable<Boolean> addUserAccount(final UserAccount account) {
        return run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ContentValues values = new ContentValues();
                values.put(ENUM_USER_ACCOUNT.USER_ID.toString(), account.getUid());
                values.put(ENUM_USER_ACCOUNT.PHONE.toString(), account.getPhone());
                values.put(ENUM_USER_ACCOUNT.ACCOUNT.toString(), account.getAct());
                values.put(ENUM_USER_ACCOUNT.NAME.toString(), account.getName());
                values.put(ENUM_USER_ACCOUNT.EMAIL.toString(), account.getEmail());
                values.put(ENUM_USER_ACCOUNT.HEADERPIC.toString(), account.getHeaderpic());
                // Account columns only; the key row in the other table is untouched, so keys and
                // account are written independently.
                return replace(TABLE_NAME_USER_ACCOUNT, ENUM_USER_ACCOUNT.USER_ID.toString(), account.getUid(), values);
            }
        });
    }

    /**
     * The key pair of that user id (uid, publicKey, privateKey).
     */
    @Override
    public Observable<UserAccount> getUserKeyInfo(final String name) {
        return run(new Callable<UserAccount>() {
            @Override
            public UserAccount call() {
                // Null columns selects every column; the id is bound as a query argument, and
                // concatenating USER_ID calls its toString(), giving the same column name used
                // when writing.
                Cursor c = mHelper.getReadableDatabase().query(TABLE_NAME_USER_KEY, null,
                        ENUM_USER_KEY.USER_ID + "=?", new String[]{name}, null, null, null);
                try {
                    // An empty result becomes NoSuchElementException, which fromCallable delivers
                    // to the subscriber's onError; if several rows matched, only the first is
                    // read.
                    if (!c.moveToFirst()) {
                        throw new NoSuchElementException("no key for user " + name);
                    }
                    UserAccount account = new UserAccount();
                    // The uid comes from the argument, not the row; only the two key columns are
                    // read from the cursor.
                    account.setUid(name);
                    account.setPublicKey(c.getString(c.getColumnIndex(ENUM_USER_KEY.PUBLIC_KEY.toString())));
                    account.setPrivateKey(c.getString(c.getColumnIndex(ENUM_USER_KEY.PRIVATE_KEY.toString())));
                    return account;
                } finally {
                    // Closed in finally so the cursor is released on the throw above as well.
                    c.close();
                }
            }
        });
    }

    /**
     * The stored account of that user id.
     */
    @Override
    public Observable<UserAccount> getUserAccountInfo(final String name) {
        return run(new Callable<UserAccount>() {
            @Override
            public UserAccount call() {
                Cursor c = mHelper.getReadableDatabase().query(TABLE_NAME_USER_ACCOUNT, null,
                        ENUM_USER_ACCOUNT.USER_ID + "=?", new String[]{name}, null, null, null);
                try {
                    if (!c.moveToFirst()) {
                        throw new NoSuchElementException("no account for user " + name);
                    }
                    UserAccount account = new UserAccount();
                    // Reads the five profile columns; area and the key fields stay null on the
                    // returned object.
                    account.setUid(name);
                    account.setPhone(c.getString(c.getColumnIndex(ENUM_USER_ACCOUNT.PHONE.toString())));
                    account.setAct(c.getString(c.getColumnIndex(ENUM_USER_ACCOUNT.ACCOUNT.toString())));
                    account.setName(c.getString(c.getColumnIndex(ENUM_USER_ACCOUNT.NAME.toString())));
                    account.setEmail(c.getString(c.getColumnIndex(ENUM_USER_ACCOUNT.EMAIL.toString())));
                    account.setHeaderpic(c.getString(c.getColumnIndex(ENUM_USER_ACCOUNT.HEADERPIC.toString())));
                    return account;
                } finally {
                    c.close();
                }
            }
        });
    }

    /**
     * Removes the user's account row; emits whether there was one.
     */
    @Override
    public Observable<Boolean> deleteUserAccount(final UserAccount account) {
        return run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // delete returns the number of rows removed; for example, no row for that uid
                // gives 0 and emits false.
                return mHelper.getWritableDatabase().delete(TABLE_NAME_USER_ACCOUNT,
                        ENUM_USER_ACCOUNT.USER_ID + "=?", new String[]{account.getUid()}) > 0;
            }
        });
    }

    /**
     * Deletes the rows of that user id and inserts the new one, in one transaction.
     */
    private boolean replace(String table, String idColumn, String id, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, idColumn + "=?", new String[]{String.valueOf(id)});
            // insert returns -1 on failure; returning before setTransactionSuccessful makes
            // endTransaction roll back the delete, so the earlier row survives.
            if (db.insert(table, null, values) == -1) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            // Commits only when marked successful above; runs on every path, including exceptions
            // from delete or insert.
            db.endTransaction();
        }
    }

    /**
     * Runs the work when subscribed, with the database in use (counted by the helper).
     */
    private <T> Observable<T> run(final Callable<T> work) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // Marked in use before the work and released in finally, so a read that throws
                // NoSuchElementException still releases the database.
                mHelper.startUsingDatabase();
                try {
                    return work.call();
                } finally {
                    mHelper.closeDatabase();
                }
            }
        });
    }
}
