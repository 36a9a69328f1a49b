/*
 * Stores search text as rows of the search table: getText returns every entry oldest first,
 * saveText appends one, hasData reports whether any row exists, and deleteAll clears the table.
 * The methods share only the stored context, so they may be called in any order.
 */
package com.vellatra.eschool.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.test.internal.util.Checks;

import java.util.ArrayList;

/**
 * Reads and writes search history in the "search" table of the UsersDbHelper database. Each call
 * opens the database through a new helper and closes it again.
 */
public class SearchDataSource {
    private static final String TABLE_SEARCH_HISTORY="search";
    private Context context;

    public SearchDataSource(Context context){
        this.context=context;
    }

    /**
     * Orders by the autoincrementing s_id, so entries come back in the order saveText inserted
     * them; an empty table yields an empty list.
     */
    public ArrayList<String> getText(){
        UsersDbHelper dbHelper=new UsersDbHelper(context);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String sql="select * from search ORDER BY s_id ASC";
        Cursor c=db.rawQuery(sql,null);
        ArrayList<String> texts = parseCursor(c);
        db.close();
        return texts;
    }

    /**
     * Reads only the s_text column and closes the cursor itself, so callers must not use it
     * afterwards.
     */
    private ArrayList<String> parseCursor(Cursor cursor) {
        ArrayList<String> texts = new ArrayList<String>();
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndexOrThrow("s_text")));
        }
        cursor.close();
        return texts;
    }

    public void saveText(@NonNull String text) {
        // Fails on null text before anything is written.
        Checks.checkNotNull(text);
        ContentValues values = new ContentValues();
        values.put("s_text", text);
        UsersDbHelper dbHelper=new UsersDbHelper(context);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.insert(TABLE_SEARCH_HISTORY, null, values);
        db.close();
    }

    public boolean hasData(){
        String sql="select count(*) from search";
        UsersDbHelper dbHelper=new UsersDbHelper(context);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        boolean flag=false;
        // count(*) always yields one row, so the result is true only when that count is above
        // zero.
        if(cursor.moveToFirst()){
            int num=cursor.getInt(0);
            if(num>0){
                flag=true;
            }
        }
        cursor.close();
        db.close();
        return flag;
    }

    public void deleteAll(){
        UsersDbHelper dbHelper=new UsersDbHelper(context);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete(TABLE_SEARCH_HISTORY,null,null);
        db.close();
    }
}
