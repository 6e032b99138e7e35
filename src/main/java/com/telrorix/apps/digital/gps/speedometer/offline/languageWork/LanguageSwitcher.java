/*
 * Keeps the app's language choice in SharedPrefs and applies it by rebuilding screens.
 * getLanguages marks the stored code in AppLanguage's list. showChangeLanguageDialog shows that
 * list and passes the picked code to changeLanguage, which stores it and recreates or restarts the
 * main screen so that BaseActivity applies it.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.languageWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.model.AppLanguage;

import java.util.ArrayList;

/**
 * The app's language choice. The code is stored as SharedPrefs' appLocalizationCode, which
 * BaseActivity applies to every screen it creates; ChangeAppLanguageActivity and the drawer's
 * quick dialog both come here.
 */
public class LanguageSwitcher {

    public LanguageSwitcher() {
    }

    /**
     * AppLanguage's languages with the stored one marked selected.
     */
    public static ArrayList<AppLanguage> getLanguages(Context context) {
        String current = new SharedPrefs(context).getAppLocalizationCode();
        ArrayList<AppLanguage> languages = AppLanguage.getAppSupportedLanguages();
        for (AppLanguage language : languages) {
            // If no language matches the stored code, for example when none is stored, nothing is
            // marked selected.
            language.setSelected(language.getCode().equals(current));
        }
        return languages;
    }

    /**
     * Stores the code and brings the main screen back in that language. The main screen itself is
     * recreated in place (its onDestroy runs before the new one's onCreate); from any other screen
     * the task restarts on a new main screen. Choosing the current language restarts nothing (a
     * restart of the main screen stops its services).
     */
    public static void changeLanguage(Activity activity, String code) {
        SharedPrefs prefs = new SharedPrefs(activity);
        if (code.equals(prefs.getAppLocalizationCode())) {
            // From another screen, picking the current language just closes that screen, and the
            // main screen stays as it was.
            if (!(activity instanceof MainActivity)) activity.finish();
            return;
        }
        prefs.setAppLocalizationCode(code);
        if (activity instanceof MainActivity) {
            // recreate rebuilds only this activity; any screens above or below it keep their old
            // language until they are created again.
            activity.recreate();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            // Clearing the task means no screen built in the old language is left, and the new
            // main screen starts a fresh back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public void showChangeLanguageDialog(final Activity activity) {
        final ArrayList<AppLanguage> languages = getLanguages(activity);
        String[] names = new String[languages.size()];
        // Stays -1 when nothing is selected, which shows the list with no item checked.
        int checked = -1;
        for (int i = 0; i < languages.size(); i++) {
            // Each label reads "Name (local name)", for example "German (Deutsch)".
            names[i] = languages.get(i).getName() + " (" + languages.get(i).getLocalLanguageName() + ")";
            if (languages.get(i).isSelected()) checked = i;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.changeLanguage)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed first, because changeLanguage may finish or
                        // recreate the activity that owns it.
                        dialog.dismiss();
                        changeLanguage(activity, languages.get(which).getCode());
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }
}
