/*
 * Creates and versions a local SQLite database with a user account table and a user key table,
 * whose column names come from the two enums. A fresh install builds both tables in onCreate,
 * while an existing install moving to version 5 gets the HEADERPIC column added in onUpgrade.
 * Callers bracket each use with startUsingDatabase and closeDatabase, and a counter shared under
 * one mutex closes the helper once every start has been matched by a close.
 */
package com.braletor.blockchains.bcllogin.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braletor.eagle.base.utils.L;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库的帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
    // 数据库名
    static final String DB_NAME = "bclbasic.db";
    //数据库版本号
    static final int DB_VER = 5;

    // 表名
    public static final String TABLE_NAME_USER_ACCOUNT = "TABLE_NAME_USER_ACCOUNT";//用户信息表名
    public static final String TABLE_NAME_USER_KEY = "TABLE_NAME_USER_KEY";//用户密钥表名

    /**
     * Column names are the enum constant names, so renaming a constant renames the column in new
     * SQL but not in databases already on devices.
     */
    public enum ENUM_USER_ACCOUNT {
        USER_ID,
        PHONE, NAME, SEX, EMAIL, ACCOUNT,HEADERPIC //用户信息
    }

    public enum ENUM_USER_KEY {
        USER_ID,
        PUBLIC_KEY, PRIVATE_KEY //用户密钥
    }


    /**
     * Lock object shared by startUsingDatabase and closeDatabase.
     */
    private byte[] mutex = new byte[1];
    /**
     * Number of callers currently using the database.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * 构造方法
     *
     * @param context 上下文
     */

    protected DBHelper(Context context) {
        // Raising DB_VER makes SQLiteOpenHelper call onUpgrade on devices that hold an older
        // version.
        super(context, DB_NAME, null, DB_VER);
    }

    // 创建表
    @Override
    public void onCreate(SQLiteDatabase db) {
        L.d("onCreate DB!");
        // A fresh install already gets HEADERPIC here, so the version 5 alter in onUpgrade is only
        // for existing databases.
        createTables(db);

    }

    /**
     * 创建表语句
     *
     * @param sqlDB
     */
    private void createTables(SQLiteDatabase sqlDB) {
        //用户信息
        String TABLE_CREATE_USER_ACCOUNT = "CREATE TABLE if not exists ["
                + TABLE_NAME_USER_ACCOUNT + "] ([" + ENUM_USER_ACCOUNT.USER_ID.toString()
                + "] TEXT NOT NULL, ["
                + ENUM_USER_ACCOUNT.PHONE.toString() + "] TEXT NOT NULL, ["
                + ENUM_USER_ACCOUNT.ACCOUNT.toString() + "] TEXT, ["
                + ENUM_USER_ACCOUNT.NAME.toString() + "] TEXT, ["
                + ENUM_USER_ACCOUNT.SEX.toString() + "] TEXT,["
                + ENUM_USER_ACCOUNT.EMAIL.toString() + "] TEXT,["
                + ENUM_USER_ACCOUNT.HEADERPIC.toString() + "] TEXT )";
        //用户密钥
        String TABLE_CREATE_USER_KEY = "CREATE TABLE if not exists ["
                + TABLE_NAME_USER_KEY + "] ([" + ENUM_USER_KEY.USER_ID.toString()
                + "] TEXT NOT NULL, ["
                + ENUM_USER_KEY.PUBLIC_KEY.toString() + "] TEXT NOT NULL, ["
                + ENUM_USER_KEY.PRIVATE_KEY.toString() + "] TEXT NOT NULL );";

        String sqlArray[] = {TABLE_CREATE_USER_ACCOUNT, TABLE_CREATE_USER_KEY};

        // The try encloses the loop, so an error stops the remaining statements and is only
        // printed, not rethrown.
        try {

            for (String sql : sqlArray) {

                sqlDB.execSQL(sql);
            }

        } catch (android.database.SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    // 更新数据库
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        L.e("onUpgrade-----------------oldVersion:" + oldVersion + "-->newVersion:" + newVersion);

        //将DB_VER改为5时执行
        if (newVersion == 5) {
            //用户信息添加头像字段
            String TABLE_ALTER_USER_ACCOUNT = "alter table " + TABLE_NAME_USER_ACCOUNT + " add column " + ENUM_USER_ACCOUNT.HEADERPIC.toString() + " TEXT;";

            // The alter runs whenever the new version is 5, whatever the old version, so an
            // upgrade from 4 to 5 adds the column.
            try {

                db.execSQL(TABLE_ALTER_USER_ACCOUNT);
            } catch (android.database.SQLException sqle) {
                sqle.printStackTrace();
            }
        }


    }

    // 增加数据库使用计数
    public void startUsingDatabase() {
        // The increment is taken under the same mutex as the decrement and close.
        synchronized (mutex) {
            L.d("start database for " + mOpenCounter.incrementAndGet());
        }
    }

    // 减少使用计数，计数为0时关闭数据库
    public void closeDatabase() {
        synchronized (mutex) {
            L.d("close database count: " + mOpenCounter.get());
            // For example, two starts then two closes move the count 2 to 1 without closing, then
            // 1 to 0, which closes the database.
            if (mOpenCounter.decrementAndGet() == 0) {
                L.d("closeDatabase is closing~~");
                close();
                L.d("closeDatabase close ok!");
            }
        }

    }
}
