/*
 * Offers app-level reads and writes of the contact and favorite tables through one DbHelper held
 * in a static field. createInstance must run before getInstance, which otherwise logs and returns
 * null. It must also run before any other method, since they all use that static helper. Each
 * method opens the database, does its work and closes it again, so no handle stays open between
 * calls. Contact and favorite lists come back as plain string lists copied out of cursors.
 */
package com.prilaVio.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.prilaVio.util.Constants;
import com.milelia.service.Logger;

import java.util.ArrayList;

public class DbManager {

    /**
     * Shared by every method; set only in createInstance.
     */
    private static DbHelper db;
    private static DbManager dbManager = null;
    private static final String TAG = DbManager.class.getSimpleName();
    private Context context;
    private static SharedPreferences prefSettings;

    /* creates instance of DbManager class */
    public static void createInstance(Context context){
        // Calling this again replaces the manager, the helper and the preferences together.
        dbManager = new DbManager(context);
        db = new DbHelper(context);
        prefSettings = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /* returns single instance of database manager class */
    public static DbManager getInstance(){
        if(dbManager != null)
            return dbManager;
        else{
            Logger.printMessage("DBMANAGER", "db manager instance is null", 21);
            return null;
        }
    }

    private DbManager(Context context) {
        this.context = context;
    }


    /* check if table is empty or not */

    public boolean checkIfDataBasePresent(String tablename){
        // Returns true only when the table has at least one row. If the query throws, for example
        // because the table is missing, the exception is printed, n stays 0 and the result is
        // false. The database is still closed, because close() follows the catch.
        int n=0;
        Cursor cur;
        db.open();
        try{
            cur=db.getAllValues(tablename);
            n= cur.getCount();
            cur.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        db.close();
        if(n>0)
        {
            return true;
        }

        return false;
    }

    /* remove all contents from  table */

    public void clearTable(String tableName){
        db.open();
        db.emptyTable(tableName);
        db.close();
    }



    /*  retrieve contact names from data base */

    public ArrayList<String> getContactDataFromDB(){
        db.open();
        Cursor cur = db.getAllValues(Constants.CONTACTS_TABLE);
        int n = cur.getCount();
        Logger.printMessage(TAG, "***********count :"+n, 11);
        // The loop is driven by the row count rather than by moveToNext's result. With zero rows
        // the body never runs, and an empty list is returned.
        cur.moveToFirst();
        ArrayList<String> cName = new ArrayList<String>();
        for(int i=0;i<n;i++)
        {
            // The column index is looked up by name on each row.
            cName.add(cur.getString(cur.getColumnIndex(Constants.CONTACT_NAME)));
            cur.moveToNext();
        }
        cur.close();
        db.close();
        Logger.printMessage(TAG, "DataBase does not exist", 11);
        return cName;
    }


    /*  retrieve favorite contact names from fav table in database */

    public ArrayList<String> getFavDataFromDB(){
        db.open();
        Cursor cur = db.getAllValues(Constants.FAV_TABLE);
        int n = cur.getCount();
        Logger.printMessage(TAG, "***********count :"+n, 11);
        cur.moveToFirst();
        ArrayList<String> cName = new ArrayList<String>();
        for(int i=0;i<n;i++)
        {
            // Reads the single favorite column. Duplicate stored strings appear once each in the
            // list.
            cName.add(cur.getString(cur.getColumnIndex(Constants.FAV_CONTENT)));
            cur.moveToNext();
        }
        cur.close();
        db.close();
        Logger.printMessage(TAG, "DataBase does not exist", 11);
        return cName;
    }


    /*  insert a fav contact to the favorite table */

    public void addFavdata(String fav){
        ContentValues data = new ContentValues();
        db.open();
        Logger.printMessage(TAG, "****insert"+fav, 11);
        data.put(Constants.FAV_CONTENT, fav);
        // Each call adds a new row, even when the same string is already stored.
        db.insertRows(data, Constants.FAV_TABLE);
        db.close();
    }

    /*  remove a contact stored in fav table from data base*/

    public void removeFavData(String fav){
        db.open();
        Logger.printMessage(TAG, "****delete"+fav, 11);
        // Removes every row holding this exact string, not just one.
        db.deleteRows(fav,Constants.FAV_TABLE);
        db.close();
    }


    /* update the selected contacts to  the   table in database */

    public void updateNewContactDataToDB(ArrayList<String> saveSelectedContact)
    {
        Logger.printMessage(TAG, "****here", 11);
        // One ContentValues object is reused. Each pass puts all three keys again, so each insert
        // carries only the current name.
        ContentValues data = new ContentValues();
        db.open();
        for(int i=0;i<saveSelectedContact.size();i++) {
            Logger.printMessage(TAG, "****insert"+saveSelectedContact.get(i), 11);
            data.put(Constants.CONTACT_NAME, saveSelectedContact.get(i));
            // Every inserted name gets this same number string.
            data.put(Constants.CONTACT_NUMBER, "5550100100");
            data.put(Constants.CONTACT_SELECTED, "yes");

            // Rows are appended and existing rows with the same name are kept, so saving one list
            // twice doubles its rows. An empty list only opens and closes the database.
            db.insertRows(data,Constants.CONTACTS_TABLE);
        }
        db.close();
    }

}
