/*
 * Checks buying single issues and subscriptions through BillingActivity and SubscriptionActivity
 * with two store binders: StoreStandIn, which these tests expect to sell nothing, and
 * Host.PaidStore, which returns "token-" plus the product id for any purchase. A paid flow ends by
 * starting MainActivity again; the test passes that intent back into startAndList, binding the
 * same store, to see the grid as the restarted screen shows it. Ownership is read from
 * Magazine.isOwned on adapter items and from BillingHelper.
 */
package com.velreren.android.avtostop_press.activity;

import static com.velreren.android.avtostop_press.activity.Host.buy;
import static com.velreren.android.avtostop_press.activity.Host.start;
import static com.velreren.android.avtostop_press.activity.Host.startAndList;
import static com.velreren.android.avtostop_press.activity.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.GridView;
import android.widget.TextView;

import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.SubscriptionActivity;
import com.velreren.android.avtostop_press.object.Magazine;
import com.velreren.android.avtostop_press.util.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import store.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads ownership from the adapter's Magazine, not from the text of its row.
     */
    private static boolean owned(GridView grid, int position) {
        return ((Magazine) grid.getAdapter().getItem(position)).isOwned();
    }

    @Test
    public void theStoreStandInSellsNothing() throws Exception {
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        // Tapping an unbought item must open BillingActivity for that issue, whose title is shown
        // there.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, tap(grid, 0)).setup().get();
        assertEquals("Avtostop 11/2026", text(billing, R.id.billingTitle));
        billing.findViewById(R.id.buyButton).performClick();
        assertEquals(billing.getString(R.string.not_bought), text(billing, R.id.billingStatus));
        // A refused sale must leave the status at not_bought and start no restart of MainActivity.
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertFalse(new BillingHelper(billing).checkOwnership("avtostop_2026_11"));
    }

    @Test
    public void aPaidIssueShowsAsOwnedAfterTheRestart() throws Exception {
        IBinder store = new Host.PaidStore();
        // Host.buy returns the intent MainActivity is restarted with; its reload extra makes the
        // new screen fetch the list at once.
        Intent restart = buy(startAndList(store, new Intent()), 0);
        assertTrue(restart.getBooleanExtra("reload", false));
        // The same PaidStore binder is bound again, so the restarted screen can read the purchase
        // just made.
        GridView grid = startAndList(store, restart);
        assertTrue(owned(grid, 0));
        assertFalse(owned(grid, 1));
        // Only the bought issue is owned, and its row's price text reads Bought instead of Buy.
        assertEquals("Bought", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.price)).getText());
    }

    @Test
    public void theBillingButtonSaysThatNoIssueWasChosen() throws Exception {
        MainActivity activity = start(new StoreStandIn(), new Intent()).get();
        // Opened from the main screen's button, BillingActivity has no issue, so it shows
        // no_issue_chosen and disables buying.
        activity.findViewById(R.id.buttonStartBillingActivity).performClick();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(billing.getString(R.string.no_issue_chosen), text(billing, R.id.billingStatus));
        assertFalse(billing.findViewById(R.id.buyButton).isEnabled());
    }

    @Test
    public void anUnpaidSubscriptionChangesNothing() throws Exception {
        MainActivity activity = start(new StoreStandIn(), new Intent()).get();
        activity.onProfileClick(null);
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        subscription.findViewById(R.id.monthButton).performClick();
        assertEquals(subscription.getString(R.string.subscription_not_bought), text(subscription, R.id.subscriptionStatus));
        // A refused subscription leaves isSubscripted unset in the "settings" preferences, so its
        // default false is read.
        assertFalse(subscription.getSharedPreferences("settings", 0).getBoolean("isSubscripted", false));
    }

    @Test
    public void aPaidYearSubscriptionOwnsEveryIssue() throws Exception {
        IBinder store = new Host.PaidStore();
        GridView grid = startAndList(store, new Intent());
        MainActivity activity = (MainActivity) grid.getContext();
        activity.onOptClick(grid);
        // action_settings1 in the options popup is the second way into SubscriptionActivity,
        // besides onProfileClick above.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_settings1, 0);
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        subscription.findViewById(R.id.yearButton).performClick();
        SharedPreferences settings = subscription.getSharedPreferences("settings", 0);
        assertTrue(settings.getBoolean("isSubscripted", false));
        assertEquals("year", settings.getString("subscription_type", ""));
        // PaidStore's token is "token-" plus the product id, so this value shows the year button
        // bought subscription_yearly and stored the token under "year".
        assertEquals("token-subscription_yearly", new BillingHelper(subscription).getSubscriptionToken("year"));
        // After a year subscription the restarted grid must show all three issues as owned,
        // although none was bought alone.
        GridView after = startAndList(store, shadowOf(subscription).getNextStartedActivity());
        for (int i = 0; i < 3; i++) {
            assertTrue(owned(after, i));
        }
    }
}
