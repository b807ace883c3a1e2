/*
 * Shows the demo text string in the one TextView of the activity_text layout, which AboutActivity
 * fills with its own text.
 */
package com.velreren.android.avtostop_press;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class DemoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.demo_text);
    }
}
