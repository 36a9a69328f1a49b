/*
 * Opens the Users.db SQLite database and, when the file is first created, builds five tables:
 * user, education, pic, job and search. Version 1 is handed to the framework, which calls onCreate
 * only when the database does not yet exist and onUpgrade when a stored version is lower than the
 * given one; onUpgrade here does nothing, so an existing database keeps whatever tables it was
 * created with.
 */
package com.vellatra.eschool.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsersDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Users.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String BOOLEAN_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    private static final String TABLE_USER="user";

    private static final String TABLE_EDUCATION="education";

    private static final String TABLE_PIC="pic";

    private static final String TABLE_JOB="job";

    private static final  String TABLE_SEARCH_HISTORY="search";

    /**
     * m_id is a plain text column beside the integer _id key, so it carries no uniqueness
     * constraint.
     */
    private static final String SQL_CREATE_USER =
            "CREATE TABLE user (" +
                    "_id" + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    "m_id"+ " TEXT"+ COMMA_SEP +
                    "m_name" + " TEXT" + COMMA_SEP +
                    "m_mobile" + " TEXT" + COMMA_SEP +
                    "m_gender" + " TEXT" + COMMA_SEP +
                    "m_profession" + " TEXT" + COMMA_SEP +
                    "m_birthday" + " TEXT" + COMMA_SEP +
                    "m_email" + " TEXT" + COMMA_SEP +
                    "m_content" + " TEXT" + COMMA_SEP +
                    "m_label" + " TEXT" + COMMA_SEP +
                    "m_skill" + " TEXT" + COMMA_SEP +
                    "m_pic" + " TEXT" + " )";

    /**
     * education and job use text primary keys, so inserting a duplicate e_id or j_id fails.
     */
    private static final String SQL_CREATE_EDUCATION=
            "CREATE TABLE education (" +
                    "e_id" + " TEXT PRIMARY KEY" + COMMA_SEP +
                    "e_education" + " TEXT" + COMMA_SEP +
                    "e_subject" + " TEXT" + COMMA_SEP +
                    "e_school" + " TEXT" + COMMA_SEP +
                    "e_starttime" + " TEXT )";

    /**
     * pic and search use AUTOINCREMENT, so SQLite never reuses an id and later rows always get
     * higher ids even after deletes; SearchDataSource relies on s_id to order history.
     */
    private static final String SQL_CREATE_PIC=
            "create table pic (" +
                    "p_id" + " integer PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    "p_pic" + " TEXT" + ");";

    private static final String SQL_CREATE_JOB=
            "CREATE TABLE job (" +
                    "j_id" + " TEXT PRIMARY KEY" + COMMA_SEP +
                    "j_company" + " TEXT" + COMMA_SEP +
                    "j_jobdes" + " TEXT" + COMMA_SEP +
                    "j_jobname" + " TEXT" + COMMA_SEP +
                    "j_endtime" + " TEXT" + COMMA_SEP +
                    "j_starttime" + " TEXT )";

    private static final String SQL_CREATE_SEARCH_HISTORY=
            "create table search (" +
                    "s_id" + " integer PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    "s_text" + " TEXT" + ");";


    /**
     * Package-private, so only classes in this package such as SearchDataSource can construct it.
     */
    UsersDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs the five statements in turn; none references another table, so their order does not
     * matter.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_USER);
        db.execSQL(SQL_CREATE_EDUCATION);
        db.execSQL(SQL_CREATE_PIC);
        db.execSQL(SQL_CREATE_JOB);
        db.execSQL(SQL_CREATE_SEARCH_HISTORY);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not required as at version 1
    }
}
