/*
 * Drives the language list screen and the drawer's language dialog under Robolectric, then checks
 * the stored localization code and the locale of a MainActivity built afterwards. Each test starts
 * from the @Before set-up, which pauses frame callbacks and stores the start sound as off before
 * any MainActivity is created.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.ChangeAppLanguageActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Choosing the app's language on its screen and in the drawer's dialog: the code is stored, and
 * the main screen comes back in that locale, also after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLanguageChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void quietMainScreen() {
        // the main screen's rating star pulses for ever, which would keep idle() busy
        ShadowChoreographer.setPaused(true);
        // Written through SharedPrefs before MainActivity is built, so the main screen reads the
        // sound setting as off.
        new SharedPrefs(app).setStartAppSound(false);
    }

    @Test
    public void choosingOnTheLanguageScreenRestartsTheMainScreenInThatLanguage() {
        ChangeAppLanguageActivity screen = Robolectric.buildActivity(ChangeAppLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.language_list);
        assertTrue(checked(list, 0)); // English, the default
        assertTrue(!checked(list, 1));

        // Clicks row 1 with id 1 through the list's own click path, as a tap on the second row
        // would.
        list.performItemClick(list.getChildAt(1), 1, 1); // Spanish
        assertEquals("es", new SharedPrefs(app).getAppLocalizationCode());
        assertTrue(screen.isFinishing());
        // getNextStartedActivity pops the recorded intent, so it can be read once; the flag check
        // is a bit mask because other flags may be set alongside CLEAR_TASK.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Robolectric only records started activities, so MainActivity is built here from the
        // recorded intent to play the relaunch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // a later start reads the stored choice: Spanish is the one marked
        ChangeAppLanguageActivity again = Robolectric.buildActivity(ChangeAppLanguageActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.language_list);
        assertTrue(checked(list2, 1));
        assertTrue(!checked(list2, 0));
    }

    @Test
    public void choosingInTheDrawerDialogRecreatesTheMainScreenInThatLanguage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_language));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Eight languages, with row 0 (English by default) checked; row 4 is French.
        assertEquals(8, choices.getCount());
        assertEquals(0, choices.getCheckedItemPosition());

        shadowOf(choices).performItemClick(4); // French
        // Runs whatever the click posted to the main looper before the stored code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", new SharedPrefs(app).getAppLocalizationCode());

        // Activity.recreate() is a no-op under Robolectric: the screen is recreated by hand
        controller.pause().stop().destroy();
        // A fresh MainActivity picks up the stored "fr" code, as the recreated screen would.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("fr", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Asks the adapter for a new row view with nothing to reuse, so it reports the adapter's own
     * checked state for that row rather than what is drawn; the row must hold a RadioButton with
     * id language_selected.
     */
    private static boolean checked(ListView list, int row) {
        return ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(R.id.language_selected)).isChecked();
    }
}
