/*
 * Creates the app's SQLite database, at version 1, with three tables: user rows, PM readings and
 * saved devices. SQLWork supplies two of the table names and reads and writes all three.
 */
package com.pritarel.airdoctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

    private final static String  DB_NAME ="airdoctor.db";
    private final static int  DB_VERSION=1;
    public SQLHelper(Context context) {
        super(context,DB_NAME,null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match the keys SQLWork puts into ContentValues and reads from
        // cursors, so renaming one means changing both sides. "if not exists" keeps a second run
        // of these statements from failing.
        String userSql = "create table if not exists user_info_table(id integer primary key autoincrement,"
                + "user_name varchar(30),"
                + "user_img_url varchar(30),"
                + "user_address varchar(30))";
        db.execSQL(userSql);
        String pmValueSql = "create table if not exists " + SQLWork.PM_VALUE_TABLE
                + "(id integer primary key autoincrement,"
                + "time varchar(30),"
                + "pm25 integer,"
                + "pm1 integer,"
                + "pm10 integer,"
                + "pmkl integer)";
        db.execSQL(pmValueSql);
        // id is a plain INTEGER PRIMARY KEY, so SQLite fills it in when insertOneDevInfo leaves it
        // out.
        String devInfo = "create table if not exists " + SQLWork.DEVINFO_TABLE
                + "(id INTEGER PRIMARY KEY,name char(30),address char(30))";
        db.execSQL(devInfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
