/*
 * On create, both spinners are set from the "settings" preferences. On save, the chosen theme
 * position and the language code are written back, and MainActivity is restarted so they apply.
 */
package com.velreren.android.avtostop_press;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Spinner;

import com.velreren.android.avtostop_press.util.Utils;

import java.util.Arrays;

/**
 * Chooses the theme (0-2) and the language, saved in the "settings" preferences.
 */
public class SettingsActivity extends ActionBarActivity {

    /** The language codes in the order of R.array.languages. */
    private static final String[] LANGUAGES = {"en", "ru"};

    private SharedPreferences settings;
    private Spinner themeSpinner;
    private Spinner languageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        themeSpinner = (Spinner) findViewById(R.id.themeSpinner);
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        // A stored theme above 2 is shown as 2, the last of the three themes.
        themeSpinner.setSelection(Math.min(settings.getInt("theme", 0), 2));
        // indexOf returns -1 for a code that is not in LANGUAGES, the "" default included, and max
        // turns that into 0, English. For example, "ru" gives 1.
        languageSpinner.setSelection(Math.max(Arrays.asList(LANGUAGES).indexOf(settings.getString("language", "")), 0));
    }

    public void onSaveClick(View v) {
        // The language spinner's position indexes LANGUAGES, so R.array.languages must list the
        // same languages in the same order.
        settings.edit()
                .putInt("theme", themeSpinner.getSelectedItemPosition())
                .putString("language", LANGUAGES[languageSpinner.getSelectedItemPosition()])
                .apply();
        Utils.restartMainActivity(this);
    }
}
