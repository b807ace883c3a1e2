package com.velreren.android.avtostop_press.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.activity.MainActivity;

import java.util.Locale;

public class Utils {

    /**
     * Applies the language saved in the "settings" preferences under "language"; nothing is
     * changed while none is saved.
     */
    public static void setAppLanguage(Context context) {
        String language = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("language", "");
        if (!language.equals("")) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.locale = new Locale(language);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * The grid background of a theme, 0 to 2.
     */
    public static int setBackGround(int theme) {
        switch (theme) {
            case 1:
                return R.drawable.background1;
            case 2:
                return R.drawable.background2;
            default:
                return R.drawable.background0;
        }
    }

    /**
     * Restarts MainActivity with "reload", so that it fetches and shows what has changed.
     */
    public static void restartMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("reload", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
