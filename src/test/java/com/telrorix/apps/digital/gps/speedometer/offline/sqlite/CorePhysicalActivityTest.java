/*
 * Checks, under Robolectric, that TblPysicalActivityPerform adds up steps and step goals per day
 * from rows in its sessions table inside the shared TelroRixDB file. Rows are inserted directly
 * through the helper's writable database. The day getters are expected to return -1 while the
 * table is missing and 0 for a day with no rows. The second test swaps in a readable database
 * whose cursor factory records every cursor, so it can check that each getter closes the cursor it
 * opens.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Day totals of steps and step goals in the shared TelroRixDB. */
@RunWith(RobolectricTestRunner.class)
public class CorePhysicalActivityTest {
    /**
     * Robolectric's application context; both helpers open their database through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one session row without going through any app code; each date carries a time after
     * the day, so the getters must match on the day part alone.
     */
    private static void addSession(TblPysicalActivityPerform perform, String date, int steps, int goal) {
        ContentValues values = new ContentValues();
        values.put(TblPysicalActivityPerform.DATE, date);
        values.put(TblPysicalActivityPerform.NO_OF_STEP, steps);
        values.put(TblPysicalActivityPerform.GOAL_STEP, goal);
        perform.getWritableDatabase().insert(TblPysicalActivityPerform.TBL_PHYSICAL_ACTION, null, values);
    }

    @Test
    public void dayTotalsSumOnlyThatDaysSessions() {
        // The activity list's helper makes the file first, so the sessions table comes from createTables.
        new TblPhysicalActivity(app).createTables();
        TblPysicalActivityPerform perform = new TblPysicalActivityPerform(app);
        String today = Utility.getCurrentDate();
        // The sessions table has not been created yet, and the getter is expected to report -1
        // rather than 0.
        assertEquals(-1, perform.getTakenDayStep(today));

        perform.createTables();
        // An existing but empty table gives 0.
        assertEquals(0, perform.getTakenDayStep(today));
        addSession(perform, today + " 08:10:00", 1200, 5000);
        addSession(perform, today + " 18:40:00", 2300, 5000);
        addSession(perform, "2000-01-01 09:00:00", 700, 4000);

        // Today's two rows add up to 1200 + 2300 = 3500, and the fixed past day's 700 is left out.
        assertEquals(3500, perform.getTakenDayStep(today));
        // Goals are summed per row too: 5000 + 5000 = 10000.
        assertEquals(10000, perform.getTakeDayGoalStep(today));
        assertEquals(700, perform.getTakenDayStep("2000-01-01"));
        // A day with no rows gives 0, not -1, because the table exists.
        assertEquals(0, perform.getTakeDayGoalStep("2000-01-02"));

        perform.dropTables();
        // After the drop the table is missing again, so the result goes back to -1.
        assertEquals(-1, perform.getTakeDayGoalStep(today));
        // Drops the other helper's table so later tests start without it.
        new TblPhysicalActivity(app).dropTables();
    }

    @Test
    public void dayTotalsCloseTheirCursors() {
        List<Cursor> cursors = new ArrayList<>();
        TblPysicalActivityPerform perform = new TblPysicalActivityPerform(app) {
            @Override
            public SQLiteDatabase getReadableDatabase() {   // the same file, with each cursor recorded
                // Opens the TelroRixDB file by path with a cursor factory that keeps each cursor
                // it builds, so the cursors can be inspected after the getters return.
                return SQLiteDatabase.openDatabase(app.getDatabasePath("TelroRixDB").getPath(), (db, driver, table, query) -> {
                    cursors.add(new SQLiteCursor(driver, table, query));
                    return cursors.get(cursors.size() - 1);
                }, SQLiteDatabase.OPEN_READWRITE);
            }
        };
        perform.createTables();
        addSession(perform, Utility.getCurrentDate() + " 08:10:00", 1200, 5000);
        assertEquals(1200, perform.getTakenDayStep(Utility.getCurrentDate()));
        assertEquals(5000, perform.getTakeDayGoalStep(Utility.getCurrentDate()));
        // Each getter runs one query, which gives two cursors, and each must already be closed by
        // the time its getter has returned.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }
}
