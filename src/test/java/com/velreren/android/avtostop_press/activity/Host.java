package com.velreren.android.avtostop_press.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.GridView;

import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.object.Magazine;
import com.velreren.android.avtostop_press.service.LoadingService;
import com.velreren.android.avtostop_press.util.BillingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import server.MagazineServer;

/**
 * The host's part under Robolectric: the stand-in server, a mounted card, the LoadingService and
 * store binders handed to bindService, and running the main looper.
 */
public class Host {

    /** A store that accepts every purchase: for tests alone. */
    public static class PaidStore extends Binder implements BillingHelper.Store {
        @Override
        public String buy(String productId) {
            return "token-" + productId;
        }
    }

    public static ActivityController<MainActivity> start(IBinder store, Intent intent) throws Exception {
        MagazineServer.start();
        MainActivity.PlaceholderFragment.adapter = null;
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent loading = new Intent(app, LoadingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(loading,
                new ComponentName(app, LoadingService.class),
                Robolectric.buildService(LoadingService.class).create().get().onBind(loading));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingHelper.storeIntent(),
                new ComponentName("com.android.vending", "Store"), store);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts MainActivity and waits for the grid to fill. */
    public static GridView startAndList(IBinder store, Intent intent) throws Exception {
        GridView grid = (GridView) start(store, intent).get().findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** Taps the grid's item at position; answers the screen that it opens, if any. */
    public static Intent tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf((Activity) grid.getContext()).getNextStartedActivity();
    }

    /** Buys the item at position through BillingActivity; answers MainActivity's restart. */
    public static Intent buy(GridView grid, int position) {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, tap(grid, position)).setup().get();
        billing.findViewById(R.id.buyButton).performClick();
        return shadowOf(billing).getNextStartedActivity();
    }

    /** Buys and downloads the item at position; answers the screen that the loaded item opens. */
    public static Intent open(int position) throws Exception {
        IBinder store = new PaidStore();
        GridView grid = startAndList(store, buy(startAndList(store, new Intent()), position));
        Magazine mag = (Magazine) grid.getAdapter().getItem(position);
        tap(grid, position);
        idleUntil(() -> mag.getProgress() == 101);
        return tap(grid, position);
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
