/*
 * Wraps an SQLite database file with two tables: one holds contact rows with a name, a number and
 * a selected flag, and the other holds single favorite strings. The constructor only builds the
 * nested open helper. open() must be called before any query or write, because every other method
 * uses the database handle it sets, and close() releases that handle. The nested helper creates
 * both tables on first use and drops and recreates them on a version upgrade, so an upgrade loses
 * all rows. Callers pass the table name, while the column used in each where clause is fixed per
 * method.
 */
package com.prilaVio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilaVio.util.Constants;
import com.milelia.service.Logger;

public class DbHelper {

    /**
     * Contact rows have no primary key or unique column, so the same name can be stored more than
     * once. All three columns are text, including the selected flag, which getSelectedNames
     * compares against the string "yes".
     */
    private static final String DATABASE_CREATE_TABLE_CALL ="create table "+ Constants.CONTACTS_TABLE+" (" +
            Constants.CONTACT_NAME+" text not null," +
            Constants.CONTACT_NUMBER+" text not null," +
            Constants.CONTACT_SELECTED+" text not null );";

    /**
     * The favorite table has a single text column with no uniqueness rule, so repeated inserts of
     * one string give repeated rows.
     */
    private static final String DATABASE_CREATE_FAV_TABLE ="create table "+Constants.FAV_TABLE+" (" +
            Constants.FAV_CONTENT+" text not null );";

    private myDbhelper helper;
    /**
     * Stays null until open() runs, so calling close() or any query first throws a
     * NullPointerException.
     */
    private SQLiteDatabase myDatabase;
    private static final String TAG = DbHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "CallRecorder.db";


    public DbHelper(Context context) {
        helper = new myDbhelper(context, DATABASE_NAME, null, Constants.DB_VERSION);
    }

    /**
     * If a writable handle can't be obtained, it falls back to getReadableDatabase. It returns
     * this so that a call can be chained.
     */
    public DbHelper open() {
        try {
            myDatabase = helper.getWritableDatabase();
        } catch (SQLException exception) {
            myDatabase = helper.getReadableDatabase();
        }
        return this;
    }

    public void close() {
        myDatabase.close();
    }



    /* insert values the table */

    public long insertRows(ContentValues values, String tablename) {

        // Returns the new row id, or -1 when SQLite rejects the row, for example when a not-null
        // column is left out of values.
        return myDatabase.insert(tablename, null, values);
    }

    /*delete values from DB using favorite string */

    public long deleteRows(String fav, String tablename) {
        // Matches on the FAV_CONTENT column for whatever table is passed. Every row holding that
        // exact string is removed, and the count of deleted rows is returned.
        return myDatabase.delete(tablename,Constants.FAV_CONTENT+"=?", new String[] {
                fav });
      }


    public boolean isUriAlreadyExist(String tableName, String selectionFileUri,
                                        String selectionField) {
        boolean isExist = false;
        // selectionField is placed into the SQL text, while the value is bound as an argument. The
        // cursor is closed before returning.
        Cursor cursor = myDatabase.query(tableName, null, selectionField + "=?",
                new String[] { selectionFileUri }, null, null, null, null);
        if (cursor.getCount() > 0)
            isExist = true;
        cursor.close();
        return isExist;

    }

    /* Delete all values from table */

    public int emptyTable(String tableName) {
        // A null where clause deletes every row but keeps the table, and the number of removed
        // rows is returned.
        return myDatabase.delete(tableName, null, null);
    }

    public void removeTable(String Tablename) {
        // The name is joined straight into the SQL. IF EXISTS makes this a no-op when the table is
        // absent.
        myDatabase.execSQL("DROP TABLE IF EXISTS " + Tablename);
    }

    /* update all rows, or only those whose contact name matches */

    public int update(ContentValues args, String whereClause, String tablename) {
        int count=0;
        // A null whereClause updates every row. Otherwise whereClause is a contact name value
        // bound to CONTACT_NAME, not SQL text, so update(values, "Ann", table) changes only rows
        // named Ann.
        if (whereClause == null)
            count = myDatabase.update(tablename, args, null, null);
        else {
            String[] whereArgs = { whereClause };
            count = myDatabase.update(tablename, args, Constants.CONTACT_NAME+ "=?", whereArgs);
        }
        return count;
    }

    /* retrieve all content from database */

    public Cursor getAllValues(String tableName) {
        // The caller must read and close this cursor before calling close() on this helper.
        return myDatabase.query(tableName, null, null, null, null, null, null, null);
    }

    public Cursor getSpecificValuesbyName(String tableName,String contactName) {

        String[] queryValue = new String[] { contactName };
        return myDatabase.query(tableName,null, Constants.CONTACT_NAME + "=?", queryValue, null, null, null, null);
    }
    /*  retrieve selected contact names from data base */

    public Cursor getSelectedNames(String tableName) {

        String[] queryValue = new String[] { "yes" };
        return myDatabase.query(tableName,null,Constants.CONTACT_SELECTED + "=?", queryValue, null, null, null, null);
    }

    /**
     * Static nested class, so it can use only the outer class's static SQL strings and TAG.
     */
    private static class myDbhelper extends SQLiteOpenHelper {

        public myDbhelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }


        @Override
        public void onCreate(SQLiteDatabase _db) {
            Logger.printMessage(TAG, "***first", 11);
            _db.execSQL(DATABASE_CREATE_TABLE_CALL);
            _db.execSQL(DATABASE_CREATE_FAV_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            // Runs when Constants.DB_VERSION is raised above the version stored in the file. Both
            // tables are dropped and recreated, discarding every stored contact and favorite.
            _db.execSQL("DROP TABLE IF EXISTS " + Constants.CONTACTS_TABLE);
            _db.execSQL("DROP TABLE IF EXISTS " + Constants.FAV_TABLE);
            _db.execSQL(DATABASE_CREATE_TABLE_CALL);
            _db.execSQL(DATABASE_CREATE_FAV_TABLE);

            Logger.printMessage(TAG, "db_dropped"+"old version: "+_oldVersion+"new version: "+_newVersion, 11);
        }
    }

}
