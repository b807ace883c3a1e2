/*
 * Opens the secondary screens from MainActivity: Settings and About through the options popup, and
 * Demo through a button. Each launch goes through Host.start with StoreStandIn, and a saved
 * setting is checked by starting MainActivity again with the intent that SettingsActivity starts.
 */
package com.velreren.android.avtostop_press.activity;

import static com.velreren.android.avtostop_press.activity.Host.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.velreren.android.avtostop_press.DemoActivity;
import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import store.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Opens the options popup anchored on the grid, picks the item by id, and builds the screen
     * from the intent the main activity started.
     */
    private static <T extends Activity> T fromOptions(MainActivity activity, int item, Class<T> screen) {
        activity.onOptClick(activity.findViewById(R.id.gridView));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsChangeTheGridBackgroundAndTheLanguageAfterTheRestart() throws Exception {
        SettingsActivity settings = fromOptions(start(new StoreStandIn(), new Intent()).get(),
                R.id.action_settings2, SettingsActivity.class);
        ((Spinner) settings.findViewById(R.id.themeSpinner)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.languageSpinner)).setSelection(1);
        // Saving must start MainActivity again; that intent is fed back into Host.start so the new
        // settings take effect.
        settings.findViewById(R.id.saveButton).performClick();
        MainActivity restarted = start(new StoreStandIn(), shadowOf(settings).getNextStartedActivity()).get();
        // The restarted screen shows the app name in Russian and builds the grid background from
        // background2, so both spinner choices were saved and applied.
        assertEquals("Автостоп Пресс", text(restarted, R.id.appName));
        assertEquals(R.drawable.background2,
                shadowOf(restarted.findViewById(R.id.gridView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aboutOpensFromTheOptions() throws Exception {
        AboutActivity about = fromOptions(start(new StoreStandIn(), new Intent()).get(),
                R.id.action_settings3, AboutActivity.class);
        // action_settings3 must open AboutActivity showing about_text.
        assertEquals(about.getString(R.string.about_text), text(about, R.id.text));
    }

    @Test
    public void demoOpensFromTheFragmentsButton() throws Exception {
        MainActivity activity = start(new StoreStandIn(), new Intent()).get();
        // This button on the main screen opens DemoActivity, which shows demo_text.
        activity.findViewById(R.id.buttonStartGcmActivity).performClick();
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(demo.getString(R.string.demo_text), text(demo, R.id.text));
    }
}
