/*
 * Robolectric tests of the download path through the grid. The first buys the first issue and taps
 * it, which starts no activity but shows the loading bar in place of the price. Once the issue's
 * progress reaches 101, the file exists, the bar is gone and a further tap opens PDFViewAct. The
 * second taps a subscribed issue three times and checks the toast each time: with the card
 * removed, with no active network, and with both present but no purchase token.
 */
package com.velreren.android.avtostop_press.activity;

import static com.velreren.android.avtostop_press.activity.Host.buy;
import static com.velreren.android.avtostop_press.activity.Host.idleUntil;
import static com.velreren.android.avtostop_press.activity.Host.startAndList;
import static com.velreren.android.avtostop_press.activity.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.GridView;

import com.velreren.android.avtostop_press.ListFiles;
import com.velreren.android.avtostop_press.PDFViewAct;
import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.object.Magazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import store.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void anOwnedIssueDownloadsWithItsProgressInTheGridAndOpensWhenLoaded() throws Exception {
        IBinder store = new Host.PaidStore();
        // The grid is listed twice: once to buy item 0, then again from what buy returns, so the
        // second listing starts after the purchase.
        GridView grid = startAndList(store, buy(startAndList(store, new Intent()), 0));
        Magazine mag = (Magazine) grid.getAdapter().getItem(0);
        assertFalse(ListFiles.checkFile(grid.getContext(), mag.getTitle()));
        // The file does not exist yet, so the first tap starts no activity. The next assertions
        // show that a download began instead.
        assertNull(tap(grid, 0));
        // A null convertView makes getView inflate a new cell, so the assertions read the item's
        // current state.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, item.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.price).getVisibility());

        // 101 is the progress LoadingService sends when a download ends.
        idleUntil(() -> mag.getProgress() == 101);
        assertTrue(ListFiles.checkFile(grid.getContext(), mag.getTitle()));
        // A fresh bind reruns checkFile and sets the item's load status, and progress 101 hides
        // the bar.
        item = grid.getAdapter().getView(0, null, grid);
        assertTrue(mag.isLoaded());
        assertEquals(View.GONE, item.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(PDFViewAct.class.getName(), tap(grid, 0).getComponent().getClassName());
    }

    @Test
    public void aDownloadNeedsTheCardTheNetworkAndAToken() throws Exception {
        // subscribed, but no subscription was bought: every issue is owned and none has a token
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("isSubscripted", true).putString("subscription_type", "month").commit();
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        Context app = RuntimeEnvironment.getApplication();

        // Each tap checks one condition in turn: first the card, then the network, then the token.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(grid, 0);
        assertEquals(app.getString(R.string.insert_card), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be restored before the last tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(grid, 0);
        assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        tap(grid, 0);
        // With the card and the network both present, the tap gets past both checks and meets the
        // missing purchase token.
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
    }
}
