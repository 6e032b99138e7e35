/*
 * Lists the languages LanguageSwitcher supplies. Each row shows a flag, name and local name, with
 * a radio button checked for the selected language. A tap hands that language's code back to
 * LanguageSwitcher. The list is built once in onCreate and never re-read here, so the check marks
 * show the state at creation.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.LanguageSwitcher;
import com.telrorix.apps.digital.gps.speedometer.offline.model.AppLanguage;

import java.util.ArrayList;

/**
 * The supported languages (flag, name, local name), the current one checked; a tap switches the
 * app to that language through LanguageSwitcher.
 */
public class ChangeAppLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        setTitle(R.string.changeLanguage);
        // The up arrow is handled by BaseActivity, which finishes the screen.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final so the click listener can read it. List positions match this array's indexes
        // because the adapter wraps this same list.
        final ArrayList<AppLanguage> languages = LanguageSwitcher.getLanguages(this);
        ListView listView = findViewById(R.id.language_list);
        listView.setAdapter(new ArrayAdapter<AppLanguage>(this, R.layout.item_app_language, languages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when the list passes one back, so every view in the row is reset
                // below, including the radio button. Otherwise a row could show an older row's
                // state.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_app_language, parent, false);
                AppLanguage language = getItem(position);
                ((ImageView) row.findViewById(R.id.language_flag)).setImageResource(language.getFlag());
                ((TextView) row.findViewById(R.id.language_name)).setText(language.getName());
                ((TextView) row.findViewById(R.id.language_local_name)).setText(language.getLocalLanguageName());
                ((RadioButton) row.findViewById(R.id.language_selected)).setChecked(language.isSelected());
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the code is passed on; what follows is up to LanguageSwitcher. Tapping the
                // language already in use also calls through.
                LanguageSwitcher.changeLanguage(ChangeAppLanguageActivity.this, languages.get(position).getCode());
            }
        });
    }
}
