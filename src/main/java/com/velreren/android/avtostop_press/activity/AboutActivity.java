/*
 * Shows the about text in the one TextView of the activity_text layout, which DemoActivity fills
 * with its own text.
 */
package com.velreren.android.avtostop_press.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.velreren.android.avtostop_press.R;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.about_text);
    }
}
