/*
 * Manages the tblActivity table in the TelroRixDB file: creates it on first open, drops and
 * recreates it on a version change, and offers createTables and dropTables for explicit calls. The
 * column-name constants are for queries against this table.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

/**
 * Shares the TelroRixDB file and version 1 with TblPysicalActivityPerform; onCreate runs only when
 * the file is first made, so the other helper's table may have to come from createTables.
 */
public class TblPhysicalActivity extends SQLiteOpenHelper {

    private static final String DB_NAME = "TelroRixDB";
    private static final int VERSION = 1;

    public static final String TBL_ACTIVITY = "tblActivity";
    /**
     * No primary key, so duplicate Id values are allowed; IF NOT EXISTS makes repeated create
     * calls harmless.
     */
    public static final String CREATE_TABLE_TBL_ACTIVITY = "CREATE TABLE IF NOT EXISTS tblActivity (  " +
            "Id INTEGER , " +
            "Name TEXT , " +
            "ImgSrc TEXT , " +
            "Type TEXT" +
            " );";
    public static final String DROP_TBL_ACTIVITY = "DROP TABLE IF EXISTS tblActivity";

    public static final String ID = "Id";
    public static final String NAME = "Name";
    public static final String IMG_SRC = "ImgSrc";
    public static final String TYPE = "Type";


    public TblPhysicalActivity(Context context){
        super(context,DB_NAME,null,VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            db.execSQL(CREATE_TABLE_TBL_ACTIVITY);
            Utility.logCatMsg("Table Created");
        }catch (Exception e){
            Utility.logCatMsg("Table creation Error: " + e.getMessage() );
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating discards every stored row; errors are only logged.
        try{
            db.execSQL(DROP_TBL_ACTIVITY);
            Utility.logCatMsg("Drooped");
            this.onCreate(db);
        }catch (Exception e){
            Utility.logCatMsg("Table drop Error: " + e.getMessage() );
        }
    }

    public void createTables(){
        // Opening a new file runs onCreate first, and the statement below then does nothing
        // because of IF NOT EXISTS.
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL(CREATE_TABLE_TBL_ACTIVITY);
            Utility.logCatMsg(" TblPhysicalActivity Created");
        }catch (Exception e){
            Utility.logCatMsg("Table creation Error: " + e.getMessage() );
        }
    }

    public void dropTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Not wrapped in try, so an SQL error reaches the caller.
        db.execSQL(DROP_TBL_ACTIVITY);
        Utility.logCatMsg("TblPhysicalActivity Drooped");
    }
}
