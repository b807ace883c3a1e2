/*
 * Shows the "filename" extra as the title and, when tapped, buys the product given by the
 * "google_id" extra. A paid purchase marks the product owned in the local database and restarts
 * MainActivity with "reload". An unpaid one shows a message.
 */
package com.velreren.android.avtostop_press.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.db.LocalDataBaseHelper;
import com.velreren.android.avtostop_press.util.BillingHelper;
import com.velreren.android.avtostop_press.util.Utils;

/**
 * Buys the issue given by the extras filename and google_id.
 */
public class BillingActivity extends ActionBarActivity {

    private BillingHelper billingHelper;
    private String google_id;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        billingHelper = new BillingHelper(this);
        google_id = getIntent().getStringExtra("google_id");
        status = (TextView) findViewById(R.id.billingStatus);
        ((TextView) findViewById(R.id.billingTitle)).setText(getIntent().getStringExtra("filename"));
        // Without a google_id there is nothing to buy, so the button is disabled and onBuyClick
        // never runs with null.
        if (google_id == null) {
            status.setText(R.string.no_issue_chosen);
            findViewById(R.id.buyButton).setEnabled(false);
        }
    }

    public void onBuyClick(View v) {
        if (billingHelper.purchase(google_id)) {
            // BillingHelper.purchase has already saved the token. This also sets the ownership
            // record for the same id.
            new LocalDataBaseHelper(this).setOwnership(google_id, true);
            Utils.restartMainActivity(this);
        } else {
            status.setText(R.string.not_bought);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.unbindService(this);
    }
}
