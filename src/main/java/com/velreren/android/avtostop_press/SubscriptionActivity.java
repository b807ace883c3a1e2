/*
 * Each button passes "month" or "year" to subscribe, which asks BillingHelper to buy
 * "subscription_monthly" or "subscription_yearly". A paid subscription sets "isSubscripted" and
 * "subscription_type" in the "settings" preferences and restarts MainActivity. An unpaid one
 * leaves a message in the status line.
 */
package com.velreren.android.avtostop_press;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.velreren.android.avtostop_press.util.BillingHelper;
import com.velreren.android.avtostop_press.util.Utils;

/**
 * Subscribes for a month or a year; a subscription makes every issue owned.
 */
public class SubscriptionActivity extends ActionBarActivity {

    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // The helper binds the billing service here, and onDestroy unbinds it. A purchase
        // attempted before the binding connects returns false.
        billingHelper = new BillingHelper(this);
    }

    public void onMonthClick(View v) {
        subscribe("month");
    }

    public void onYearClick(View v) {
        subscribe("year");
    }

    private void subscribe(String type) {
        if (billingHelper.purchase("subscription_" + type + "ly")) {
            getSharedPreferences("settings", MODE_PRIVATE).edit()
                    .putBoolean("isSubscripted", true)
                    .putString("subscription_type", type)
                    .apply();
            Utils.restartMainActivity(this);
        } else {
            ((TextView) findViewById(R.id.subscriptionStatus)).setText(R.string.subscription_not_bought);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.unbindService(this);
    }
}
