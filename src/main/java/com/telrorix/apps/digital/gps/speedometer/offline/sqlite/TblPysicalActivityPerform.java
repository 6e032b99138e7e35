/*
 * Manages the tblAction table in the same TelroRixDB file as tblActivity and reads totals from it.
 * Creation, upgrade and the explicit create and drop methods follow the same pattern as the
 * tblActivity helper. The public queries sum NoOfStep or GoalStep over rows whose Date text starts
 * with a given date; private helpers count today's rows and add two HH:mm:ss durations.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TblPysicalActivityPerform extends SQLiteOpenHelper {
    private static final String DB_NAME = "TelroRixDB";
    private static final int VERSION = 1;

    /**
     * Stored in the same TelroRixDB file as tblActivity, so whichever helper opens the file first
     * runs its own onCreate there.
     */
    public static final String TBL_PHYSICAL_ACTION = "tblAction";
    /**
     * Date is text matched by prefix with LIKE, so stored values must begin with the same date
     * format that callers pass in.
     */
    public static final String CREATE_TABLE_TBL_ACTION = "CREATE TABLE IF NOT EXISTS tblAction (  " +
            "Id INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "ActivityId INTEGER  , " +
            "Name TEXT ,  " +
            "ImgSrc TEXT , " +
            "Type TEXT , " +
            "Time INTEGER , " +
            "Date TEXT ,  " +
            "TotalTime TEXT , " +
            "ActiveTime TEXT , " +
            "Distance TEXT , " +
            "NoOfStep INTEGER ,  " +
            "NoOfCalories INTEGER , " +
            "GoalStep INTEGER , " +
            "GoalCalories INTEGER , " +
            "Description TEXT , " +
            "MaxElevation TEXT , " +
            "MinElevation TEXT " +
            ");";
    public static final String DROP_TBL_ACTION = "DROP TABLE IF EXISTS tblAction";

    public static final String ID = "Id";
    public static final String ACTIVITY_ID = "ActivityId";
    public static final String NAME = "Name";
    public static final String IMG_SRC = "ImgSrc";
    public static final String TYPE = "Type";
    public static final String TIME = "Time";
    public static final String DATE = "Date";
    public static final String TOTAL_TIME = "TotalTime";
    public static final String ACTIVE_TIME = "ActiveTime";
    public static final String DISTANCE = "Distance";
    public static final String NO_OF_STEP = "NoOfStep";
    public static final String NO_OF_CALORIES = "NoOfCalories";
    public static final String GOAL_STEP = "GoalStep";
    public static final String GOAL_CALORIES = "GoalCalories";
    public static final String DESCRIPTION = "Description";
    public static final String MAX_ELEVATION = "MaxElevation";
    public static final String MIN_ELEVATION = "MinElevation";


    public TblPysicalActivityPerform(Context context){
        super(context,DB_NAME,null,VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            db.execSQL(CREATE_TABLE_TBL_ACTION);
            Utility.logCatMsg("Table Created");
        }catch (Exception e){
            Utility.logCatMsg("Table creation Error: " + e.getMessage() );
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // Dropping the table loses all recorded actions; the table is then recreated empty.
            db.execSQL(DROP_TBL_ACTION);
            Utility.logCatMsg("Drooped");
            this.onCreate(db);
        }catch (Exception e){
            Utility.logCatMsg("Table drop Error: " + e.getMessage() );
        }
    }

    public void createTables(){
        // Opening a new file runs onCreate first, and this statement then does nothing because of
        // IF NOT EXISTS.
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL(CREATE_TABLE_TBL_ACTION);
            Utility.logCatMsg(" TBL_PHYSICAL_ACTION Created");
        }catch (Exception e){
            Utility.logCatMsg("Table creation Error: " + e.getMessage() );
        }
    }

    public void dropTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Not wrapped in try, so an SQL error reaches the caller.
        db.execSQL(DROP_TBL_ACTION);
        Utility.logCatMsg("TBL_PHYSICAL_ACTION Drooped");
    }

    /**
     * Counts rows whose Date begins with Utility.getCurrentDate(); returns -1 on an exception or a
     * null cursor.
     */
    private int getTodayInsertRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor;
            String strSQL;
            // The date is written into the SQL text here, while the public queries pass it as a
            // bound parameter.
            strSQL = "select count(*) from tblAction Where Date like '" + Utility.getCurrentDate() + "%'";
            Utility.logCatMsg("SQLite code ");
            cursor = db.rawQuery(strSQL,null);
            if(cursor !=null){
                // count(*) always yields exactly one row, so moveToFirst succeeds and no matches
                // give 0.
                cursor.moveToFirst();
                Utility.logCatMsg(" Count "+ cursor.getInt(0));
                return cursor.getInt(0);
            }else{
                Utility.logCatMsg("*****NULL CURSOR******");

            }
        }catch (Exception e){
            Utility.logCatMsg("Fetching Exception in getTodayInsertRows(): " + e.getMessage());
            return  -1;
        }
        db.close();
        return -1;
    }

    /**
     * Both times are parsed in UTC, so each becomes milliseconds since midnight; the sum is
     * formatted back and wraps past a day. "01:30:00" plus "00:45:30" gives "02:15:30", and
     * "23:00:00" plus "02:00:00" gives "01:00:00". Any parse failure returns "00:00:00".
     */
    private String addTime(String time1,String time2){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateTime = new Date();
        String addTime = "00:00:00";

        try {
            dateTime = format.parse(time1);
            long timeInMilliseconds1 = dateTime.getTime();
            dateTime = format.parse(time2);
            long timeInMilliseconds2 = dateTime.getTime();

            long sumTimeInMilliseconds = timeInMilliseconds1 + timeInMilliseconds2;
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(timeZone);
            String sumTime = simpleDateFormat.format(new Date(sumTimeInMilliseconds));
            addTime = sumTime;
        }
        catch (ParseException pe)
        {
            Utility.logCatMsg("Error "+ pe.getMessage());
            pe.printStackTrace();

        }
        return  addTime;
    }

    /**
     * Sums NoOfStep over every row whose Date starts with currentDate; returns -1 on an exception.
     */
    public int getTakenDayStep(String currentDate){
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor;
            String strSQL;
            strSQL = "select sum(NoOfStep) from tblAction Where Date like ?";

            // Appending % makes a prefix match; a % or _ inside currentDate would also act as a
            // wildcard.
            cursor = db.rawQuery(strSQL,new String[]{currentDate + "%"});
            if(cursor !=null){
                // With no matching rows SQL SUM gives NULL rather than 0.
                cursor.moveToFirst();

                int steps = cursor.getInt(0);
                cursor.close();
                return steps;

            }else{
                Utility.logCatMsg("*****NULL CURSOR******");

            }
        }catch (Exception e){
            Utility.logCatMsg("Fetching Exception in getTakenDayStep(): " + e.getMessage());
            return  -1;
        }
        // Reached only when the cursor is null; the database is then closed and -1 returned, the
        // same value as for an exception.
        db.close();
        return -1;
    }

    /**
     * Same prefix query as getTakenDayStep, but summing GoalStep.
     */
    public int getTakeDayGoalStep(String currentDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor cursor;
            String strSQL;
            strSQL = "select sum(GoalStep) from tblAction Where Date like ?";

            cursor = db.rawQuery(strSQL,new String[]{currentDate + "%"});
            if(cursor !=null){
                cursor.moveToFirst();

                int goalSteps = cursor.getInt(0);
                cursor.close();
                return goalSteps;

            }else{
                Utility.logCatMsg("*****NULL CURSOR******");

            }
        }catch (Exception e){
            Utility.logCatMsg("Fetching Exception in getTakenDayStep(): " + e.getMessage());
            return  -1;
        }
        db.close();
        return -1;

    }
}
