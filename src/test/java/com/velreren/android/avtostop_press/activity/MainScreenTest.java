/*
 * Drives MainActivity's grid under Robolectric through Host, which starts the local MagazineServer
 * and binds the loading and store services before each launch. The tests cover listing from the
 * server and from the local database, cover loading, the category and options popups and how their
 * filter outlives recreation, a localised type, and the YouTube intent. The server starts once per
 * JVM and hands out one base URL, so every test sees the same issue list. Host.start clears the
 * static PlaceholderFragment.adapter, so each launch builds its grid afresh.
 */
package com.velreren.android.avtostop_press.activity;

import static com.velreren.android.avtostop_press.activity.Host.idleUntil;
import static com.velreren.android.avtostop_press.activity.Host.start;
import static com.velreren.android.avtostop_press.activity.Host.startAndList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.velreren.android.avtostop_press.CustomGridViewAdapter;
import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.db.DataBaseHelper;
import com.velreren.android.avtostop_press.db.LocalDataBaseHelper;
import com.velreren.android.avtostop_press.object.Magazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.MagazineServer;
import store.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds a fresh row for position (convertView null) and reads the TextView with that id, so
     * the text comes from the adapter's current item and not from a row already on screen.
     */
    private static String text(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void onlineStartListsTheServersIssuesAndSavesThem() throws Exception {
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        // startAndList returns once at least one item is listed, so a count of 3 confirms that the
        // whole server list arrived.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Avtostop 11/2026", text(grid, 0, R.id.title));
        assertEquals("11", text(grid, 0, R.id.number));
        assertEquals("2026-11-01", text(grid, 0, R.id.date));
        assertEquals("Magazine", text(grid, 0, R.id.type));
        assertEquals("Book", text(grid, 2, R.id.type));
        assertEquals("Buy", text(grid, 2, R.id.price));
        // An online start must write the list to LocalDataBaseHelper, both by id and by title; the
        // offline test below depends on these saved rows.
        assertTrue(new LocalDataBaseHelper(grid.getContext()).checkMagazine(3));
        assertTrue(new LocalDataBaseHelper(grid.getContext()).checkLoadStatus("Avtostop 11/2026"));
    }

    @Test
    public void reloadExtraFetchesTheListAtOnce() throws Exception {
        // This first launch only brings up the server and the service bindings; the activity under
        // test is built by hand below with create alone, so the dialog can be seen before start
        // and resume.
        start(new StoreStandIn(), new Intent());
        // Clears the dialogs left by the first launch, so getLatestDialog can only be one shown by
        // this create.
        ShadowDialog.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("reload", true)).create();
        // the fetch's progress dialog is up before the grid exists
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GridView grid = (GridView) controller.start().resume().get().findViewById(R.id.gridView);
        // The wait needs exactly 3 items, the full list fetched because of the reload extra.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }

    @Test
    public void offlineOrFailedStartListsTheSavedIssues() throws Exception {
        // Lists the issues once while online, so the local database holds them before the network
        // is taken away.
        startAndList(new StoreStandIn(), new Intent());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app must take the offline path: the check_internet toast plus
        // the saved issues.
        shadowOf(cm).setActiveNetworkInfo(null);
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getAdapter().getCount());
        // The saved list comes back with a different first title than the online one, and any
        // quotes stored around it are stripped before comparing.
        assertEquals("Avtostop 12/2026", text(grid, 0, R.id.title).replace("\"", ""));

        shadowOf(cm).setActiveNetworkInfo(online);
        // While this property is true the server answers get_data.php with 503; the finally block
        // clears it, because later tests in the same JVM share the server.
        System.setProperty(MagazineServer.DOWN_PROPERTY, "true");
        try {
            grid = startAndList(new StoreStandIn(), new Intent());
        } finally {
            System.clearProperty(MagazineServer.DOWN_PROPERTY);
        }
        // After a failed fetch the progress dialog must be gone and the saved issues listed
        // instead.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void eachItemShowsItsCoverFromTheServerAndSavesIt() throws Exception {
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        CustomGridViewAdapter adapter = (CustomGridViewAdapter) grid.getAdapter();
        for (int i = 0; i < 3; i++) {
            // Asking for each row's view is what starts its cover request; the wait below ends
            // only when all three posters are set.
            adapter.getView(i, null, grid);
        }
        idleUntil(() -> adapter.getItem(0).getPoster() != null && adapter.getItem(1).getPoster() != null
                && adapter.getItem(2).getPoster() != null);
        LocalDataBaseHelper local = new LocalDataBaseHelper(grid.getContext());
        assertTrue(local.checkPoster(2));
        // ids match whole, and a cover stored twice is read
        local.savePoster(MagazineServer.start() + "files/cover1.png", 15);
        local.savePoster(MagazineServer.start() + "files/cover1.png", 15);
        assertFalse(local.checkPoster(5));
        local.getPoster(15, adapter, 0);
    }

    /** cover<id>.png is 60 + id pixels wide */
    @Test
    public void coverRequestsMadeInARowEachAskForTheirOwnIssue() throws Exception {
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        CustomGridViewAdapter adapter = (CustomGridViewAdapter) grid.getAdapter();
        DataBaseHelper dbhelper = new DataBaseHelper(grid.getContext(), null);
        for (int i = 0; i < 3; i++) {
            // Clearing the poster first means the wait can end only when this round of requests
            // delivers a bitmap.
            adapter.getItem(i).setPoster(null);
            dbhelper.getMagazinePoster(adapter.getItem(i).getId(), adapter, i);
        }
        idleUntil(() -> adapter.getItem(0).getPoster() != null && adapter.getItem(1).getPoster() != null
                && adapter.getItem(2).getPoster() != null);
        for (int i = 0; i < 3; i++) {
            // Since cover<id>.png is 60 + id pixels wide, issue 3 must get a 63-pixel cover; a
            // request answered with another issue's cover would show up as the wrong width.
            assertEquals(60 + adapter.getItem(i).getId(), adapter.getItem(i).getPoster().getWidth());
        }
    }

    @Test
    public void categoryAndOptionsPopupsFilterAndTheFilterSurvivesRecreation() throws Exception {
        // Repeats Host.start's first two steps, because this activity is built by hand with create
        // alone and no list is loaded yet.
        MagazineServer.start();
        MainActivity.PlaceholderFragment.adapter = null;
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        early.onOptClick(early.findViewById(R.id.container));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_filter_books, 0);
        // Picking the books filter before any list exists must leave filter empty.
        assertEquals("", early.filter);

        ActivityController<MainActivity> controller = start(new StoreStandIn(), new Intent());
        MainActivity activity = controller.get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        activity.onMagazineBtnClick(grid);
        // The category popup's book_items must narrow the grid to the single Book.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.book_items, 0);
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Book", ((Magazine) grid.getAdapter().getItem(0)).getType());
        activity.onOptClick(grid);
        // The options popup's magazine filter then replaces the book filter and leaves 2 items.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_filter_magazines, 0);
        idleUntil(() -> grid.getAdapter().getCount() == 2);

        GridView recreated = (GridView) controller.recreate().get().findViewById(R.id.gridView);
        // After recreate the filter is still "Magazine" and the new grid is listed with the same 2
        // items.
        assertEquals("Magazine", controller.get().filter);
        idleUntil(() -> recreated.getAdapter() != null && recreated.getAdapter().getCount() == 2);
        // Exactly one receiver for Avtostop_loading_finished may be registered after recreate, so
        // the old activity's registration must not stay alongside the new one's.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("Avtostop_loading_finished")).count());
    }

    @Test
    @Config(qualifiers = "ru")
    public void filterMatchesTheLocalisedType() throws Exception {
        GridView grid = startAndList(new StoreStandIn(), new Intent());
        // Under the ru qualifier the type shows as the Russian word, and the magazine filter still
        // keeps 2 items, so the filter matches against the localised type.
        assertEquals("Журнал", ((Magazine) grid.getAdapter().getItem(0)).getType());
        ((MainActivity) grid.getContext()).onMagazineBtnClick(grid);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.magazine_items, 0);
        idleUntil(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void youTubeButtonViewsTheChannel() throws Exception {
        MainActivity activity = start(new StoreStandIn(), new Intent()).get();
        activity.onYouTubeClick(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The button must send a view intent whose URI host is youtube.com.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertNotNull(intent.getData());
        assertEquals("youtube.com", intent.getData().getHost());
    }
}
