/*
 * Shows the store's magazines and books in a grid, lets the user filter them by category, and
 * sends each tap to a reader, a download or a purchase screen depending on the item's state. The
 * activity owns the data helpers, the bound LoadingService and the current filter string. The
 * nested fragment owns the grid and reads these through its activity field. The grid and its
 * adapter are static fields of the fragment, so the activity's methods and both broadcast
 * receivers reach the same grid directly. A list reaches the grid only through setAdapter, which
 * also reapplies the filter and refreshes mag_backup; the popup filters do nothing until
 * mag_backup exists.
 */
package com.velreren.android.avtostop_press.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.android.avtostop_press.CustomGridViewAdapter;
import com.velreren.android.avtostop_press.DemoActivity;
import com.velreren.android.avtostop_press.EpubViewerActivity;
import com.velreren.android.avtostop_press.ListFiles;
import com.velreren.android.avtostop_press.PDFViewAct;
import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.SettingsActivity;
import com.velreren.android.avtostop_press.SubscriptionActivity;
import com.velreren.android.avtostop_press.db.DataBaseHelper;
import com.velreren.android.avtostop_press.db.LocalDataBaseHelper;
import com.velreren.android.avtostop_press.object.Magazine;
import com.velreren.android.avtostop_press.service.LoadingService;
import com.velreren.android.avtostop_press.util.BillingHelper;
import com.velreren.android.avtostop_press.util.Utils;

import java.util.ArrayList;

/**
 * Holds the lists, helpers, filter and service handle that PlaceholderFragment reads through its
 * activity field.
 */
public class MainActivity extends ActionBarActivity {
    /**
     * When not null, getMags shows this list at once instead of fetching one;
     * onRestoreInstanceState fills it from saved state.
     */
    public ArrayList<Magazine> mag_list;
    /**
     * A copy of the list last installed by setAdapter, or of the adapter's items when the fragment
     * view is built; it is what gets saved in onSaveInstanceState, and the popup filters ignore
     * clicks while it is null.
     */
    private ArrayList<Magazine> mag_backup;
    private CustomGridViewAdapter adapter;
    private DataBaseHelper dbhelper;
    private LocalDataBaseHelper localhelper;
    private View item;
    private View view;
    private int position;
    /**
     * Current category: "" for all, "Magazine" or "Book"; it is reapplied whenever setAdapter
     * builds a new adapter and is kept across recreation.
     */
    public String filter = "";
    /**
     * Only read for logging in the grid's click handler.
     */
    private String url = "";
    private LoadReceiver loadReceiver;
    /**
     * Taken from the launching intent's "reload" extra; when true, onCreate fetches the list
     * straight away.
     */
    private boolean reload = false;
    public static final String APP_PREFERENCES = "mysettings";
    private BillingHelper billingHelper;
    /**
     * Picks the grid background in the fragment; onCreate lowers any stored value above 2 to 2.
     */
    int theme;
    /**
     * Set true only when onServiceConnected gets a LocalBinder, so it also means service is not
     * null; onStart and onDestroy unbind only when it is true.
     */
    private boolean isBound=false;

    ServiceConnection mConnection;
    /**
     * Null until the binding connects; the grid click passes it to getMagazineUrl, so it can still
     * be null if a tap comes before the connection.
     */
    private LoadingService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme is read from the "settings" file with 0 as default; a stored 5, for example,
        // becomes 2 below.
        SharedPreferences settings = this.getSharedPreferences("settings", MODE_PRIVATE);
        theme = settings.getInt("theme", 0);

        if (theme>2){
            theme=2;
        }
        // service is only assigned after binding in onStart, so it is null in every onCreate and
        // any running LoadingService is asked to stop here before onStart starts it again.
        if(service==null){
            Intent i = new Intent(MainActivity.this, LoadingService.class);
            stopService(i);
        }
        Log.d("pos theme ",theme+"");
        // The language is set before the layout is inflated.
        Utils.setAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the existing fragment itself, so adding one
        // here each time would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // установка шрифта для лейбла
        Typeface custom_font = Typeface.createFromAsset(getAssets(),
                "font/Museo.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        TextView tv = (TextView) toolbar.findViewById(R.id.appName);
        tv.setTypeface(custom_font);
        setSupportActionBar(toolbar);
        // billingHelper must exist before dbhelper, which is built with it.
        localhelper = new LocalDataBaseHelper(this);
        billingHelper = new BillingHelper(this);
        dbhelper = new DataBaseHelper(MainActivity.this, billingHelper);
        if (getIntent().getExtras() != null)
            reload = getIntent().getExtras().getBoolean("reload", false);
        // Without a network this does nothing.
        if (reload)
            reloadList();
        // Registered for the whole life of the activity and removed only in onDestroy, so progress
        // updates arrive even while it is in the background.
        IntentFilter filter = new IntentFilter("progress");
        loadReceiver = new LoadReceiver();
        registerReceiver(loadReceiver, filter);
        ListFiles.getDir(MainActivity.this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A connection from an earlier start is let go before the new one is bound.
        if (isBound) {
            unbindService(mConnection);
            isBound = false;
        }
        // Create an anonymous implementation of ServiceConnection
        // We need to check what type of binder we get and then get the appropriate service object.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both fields keeps the rule that isBound true means service is usable.
                if (service != null) {
                    service = null;
                }
                isBound = false;

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d("LoadService", "connected " + binder.toString());
                // Only a LocalBinder yields the service object; any other binder leaves service
                // null and isBound false.
                if (binder instanceof LoadingService.LocalBinder) {
                    LoadingService.LocalBinder mLocalBinder = (LoadingService.LocalBinder) binder;
                    service = mLocalBinder.getServiceInstance();
                    isBound=true;
                }
            }
        };

        // A started service runs until it is stopped, so the download service stays alive after
        // this activity unbinds.
        Intent mIntent = new Intent(this, LoadingService.class);
        startService(mIntent);
        // Bind service
        // With the flag set as 0, if the service is not already started, the binding will not create it!
        bindService(mIntent, mConnection, 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("Instance", "onRestoreInstanceState");
        // Restore state members from saved instance
        if (savedInstanceState.getString("filter") != null) {
            filter = savedInstanceState.getString("filter");
        }
        // The saved backup becomes mag_list, so a later getMags call shows it through setAdapter
        // instead of fetching the list again.
        if (savedInstanceState.getParcelableArrayList("mag_backup") != null) {
            mag_list = savedInstanceState.getParcelableArrayList("mag_backup");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("Instance", "onSaveInstanceState");
        // Saves the filter and the backup list, which onRestoreInstanceState reads back under the
        // same keys.
        outState.putString("filter", filter);
        outState.putParcelableArrayList("mag_backup", mag_backup);

        // Each save also writes false to "subscription_refresh" in the shared "settings" file.
        SharedPreferences mSettings = this.getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean("subscription_refresh", false);
        editor.apply();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated into the action bar menu; the menus are shown as popups from
        // onMagazineBtnClick and onOptClick.
        return true;
    }

    public void makeBackup(ArrayList<Magazine> items) {
        // A new list holding the same Magazine objects, so later changes to the caller's list do
        // not alter the backup.
        mag_backup = new ArrayList<Magazine>(items);
    }

    public void reloadList() {
        // Only fetches online; unlike getMags there is no fallback to the local database.
        if (isNetworkConnected())
            dbhelper.getMagazinesData();
    }

    /**
     * Needs the fragment's grid to exist, since it sets the adapter on the static gv. The new
     * adapter gets the current filter at once, so choosing "Book" and then reloading still shows
     * only books.
     */
    public void setAdapter(ArrayList<Magazine> items) {
        Log.d("Items size", "" + items.size());
        PlaceholderFragment.adapter = new CustomGridViewAdapter(items, this, billingHelper);
        PlaceholderFragment.gv.setAdapter(PlaceholderFragment.adapter);
        PlaceholderFragment.adapter.getFilter().filter(filter);
        makeBackup(items);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        // Each filter case hands its string to the adapter's Filter and stores it in filter, so
        // setAdapter can reapply it.
        switch (item.getItemId()) {
            case R.id.action_settings1:
                Intent intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);
                break;
            case R.id.action_settings2:
                Intent intent2 = new Intent(this, DemoActivity.class);
                startActivity(intent2);
                break;
            case R.id.action_filter_all:
                PlaceholderFragment.adapter.getFilter().filter("");
                filter = "";
                break;
            case R.id.action_filter_magazines:
                PlaceholderFragment.adapter.getFilter().filter("Magazine");
                filter = "Magazine";
                break;
            case R.id.action_filter_books:
                PlaceholderFragment.adapter.getFilter().filter("Book");
                filter = "Book";
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private boolean isNetworkConnected() {
        // Any active network counts; its connection state is not examined.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null);
    }

    public boolean isSDcard() {
        // MEDIA_MOUNTED means external storage can be read and written.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Handles "progress" broadcasts that carry a long "mag_id" and an int "progress"; a missing
     * extra reads as 0.
     */
    private class LoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int prog = intent.getIntExtra("progress", 0);
            // Updates are dropped until both the static adapter and the grid exist.
            if (PlaceholderFragment.adapter != null) {
                if (PlaceholderFragment.gv != null)
                    PlaceholderFragment.adapter.updateItem(intent.getLongExtra("mag_id", 0), prog);
            }
        }
    }

    public void regReceiver(View v) {
    }

    public void onYouTubeClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://youtube.com/user/ExampleChannel"));
        startActivity(i);
    }

    public void onProfileClick(View v) {
        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Category popup; its choices match the action bar filters and store the same strings in
     * filter.
     */
    public void onMagazineBtnClick(View v) {
        PopupMenu menu = new PopupMenu(MainActivity.this, v);
        menu.inflate(R.menu.category_menu);
        // Each top-level title gets a white span covering its full length, from 0 to s.length().
        for (int i = 0; i <menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            SpannableString s = new SpannableString(menu.getMenu().getItem(i).getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no backup yet, clicks do nothing.
                if (mag_backup != null) {
                    switch (item.getItemId()) {
                        case R.id.all_items:
                            PlaceholderFragment.adapter.getFilter().filter("");
                            filter = "";
                            break;
                        case R.id.magazine_items:
                            PlaceholderFragment.adapter.getFilter().filter("Magazine");
                            filter = "Magazine";
                            break;
                        case R.id.book_items:
                            PlaceholderFragment.adapter.getFilter().filter("Book");
                            filter = "Book";
                            break;
                        default:
                            break;
                    }
                }
                // Returns false for every item, so each click is reported as not consumed.
                return false;
            }
        });
        menu.show();
    }

    /**
     * Main popup with the subscription, settings, about and filter entries.
     */
    public void onOptClick(View v) {
        final PopupMenu menu = new PopupMenu(MainActivity.this, v);
        menu.inflate(R.menu.menu_main);
        for (int i = 0; i <menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            SpannableString s = new SpannableString(menu.getMenu().getItem(i).getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean flag = true;
                int id = item.getItemId();
                // The mag_backup check applies to the subscription entry and the filters; the other
                // entries work without a loaded list.
                if (mag_backup != null && id == R.id.action_settings1) {
                    Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
                    startActivity(intent);
                } else if (id == R.id.action_settings2) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else if (id == R.id.action_settings3) {
                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                    startActivity(intent);
                } else {
                    // The loop above recolors only top-level items, so the three filter entries
                    // are found with findItem and recolored when action_settings4 is chosen.
                    if (id == R.id.action_settings4) {
                        MenuItem mItem = menu.getMenu().findItem(R.id.action_filter_all);
                        SpannableString s = new SpannableString(mItem.getTitle());
                        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                        mItem.setTitle(s);

                        mItem = menu.getMenu().findItem(R.id.action_filter_books);
                        s = new SpannableString(mItem.getTitle());
                        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                        mItem.setTitle(s);

                        mItem = menu.getMenu().findItem(R.id.action_filter_magazines);
                        s = new SpannableString(mItem.getTitle());
                        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                        mItem.setTitle(s);
                    }

                    // As in the category popup, the filters wait until a list has been backed up.
                    if (mag_backup == null) {
                        return false;
                    }
                    if (id == R.id.action_filter_all) {
                        PlaceholderFragment.adapter.getFilter().filter("");
                        filter = "";
                    } else if (id == R.id.action_filter_magazines) {
                        PlaceholderFragment.adapter.getFilter().filter("Magazine");
                        filter = "Magazine";
                    } else if (id == R.id.action_filter_books) {
                        PlaceholderFragment.adapter.getFilter().filter("Book");
                        filter = "Book";
                    } else {
                        return false;
                    }
                }
                return flag;
            }
        });
        menu.show();
    }

    @Override
    public void onResume() {
        Log.d("Resume!", "");
        // A new BillingHelper is made on every resume; the grid click reads this field, while
        // dbhelper and any adapter built earlier keep the instance they were given.
        billingHelper = new BillingHelper(this);
        super.onResume();
    }

    public PlaceholderFragment getMyFragment() {
        return (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.myFragment);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private DataBaseHelper dbhelper;
        private ImageView image;
        public static ArrayList<String> magazineList;
        /**
         * Being static, the adapter outlives fragment and activity instances, and onCreateView
         * reattaches whatever adapter already exists.
         */
        static CustomGridViewAdapter adapter;
        public ArrayList<Magazine> magazines = new ArrayList<Magazine>();
        static GridView gv;
        private Context context;
        Button btStartBillingActivity;
        Button btStartGcmActivity;
        private MainActivity activity;
        public BroadcastReceiver onComplete;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.d("onCreate", "");
            super.onCreate(savedInstanceState);
            // The application context is used to register the finish receiver, and the same
            // context unregisters it in onDestroyView.
            context = getActivity().getApplicationContext();
            // The host must be a MainActivity; the fragment reaches its helpers, theme and service
            // through this field.
            activity = ((MainActivity) getActivity());
        }

        /**
         * The list comes from one of three sources: an existing mag_list is shown directly,
         * otherwise it is fetched from the remote helper when online or from the local database
         * when offline.
         */
        public void getMags(){
            if (getActivity() != null){
                if (activity.mag_list == null) {
                    if (activity.isNetworkConnected()) {
                        activity.dbhelper.getMagazinesData();
                    } else {
                        activity.localhelper.getMagazinesData();
                    }
                } else {
                    activity.setAdapter(activity.mag_list);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);
                gv = (GridView) rootView.findViewById(R.id.gridView);
                // The background resource is chosen from the clamped theme value, 0 to 2.
                gv.setBackgroundResource(Utils.setBackGround(activity.theme));
                if (!activity.isNetworkConnected())
                    Toast.makeText(getActivity(), R.string.check_internet,
                            Toast.LENGTH_LONG).show();
                // On a first start the static adapter is still null, so the setAdapter call below
                // leaves the grid empty until a list reaches MainActivity.setAdapter.
                getMags();
                onComplete= new LoadingReceiver();
                // A new receiver is registered each time the view is built and unregistered once
                // in onDestroyView, which keeps registrations paired.
                context.registerReceiver(onComplete, new IntentFilter("Avtostop_loading_finished"));
                btStartBillingActivity = (Button)rootView.findViewById(R.id.buttonStartBillingActivity);
                btStartGcmActivity=(Button) rootView.findViewById(R.id.buttonStartGcmActivity);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, long id) {
                    // Double quotes are stripped from the title to form the file name, so a title
                    // like "Road" 3 becomes Road 3.
                    String filename = adapter.getItem(position).getTitle().replaceAll("\"","");
                    String google_id=adapter.getItem(position).getGoogleId();
                    // Owned items are opened or downloaded; any other item goes to
                    // BillingActivity.
                    if (adapter.getItem(position).isOwned()) {
                        // External storage is checked before either opening or downloading.
                        if (!activity.isSDcard()) {
                            Toast.makeText(getActivity(), R.string.insert_card,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (!adapter.getItem(position).isLoaded()) {
                                if (!activity.isNetworkConnected()) {
                                    Toast.makeText(getActivity(),
                                            R.string.check_internet,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    SharedPreferences mSettings = getActivity().getSharedPreferences("settings", MODE_PRIVATE);
                                    String productId=adapter.getItem(position).getGoogleId();
                                    String purchaseToken=activity.billingHelper.getPurchaseToken(productId);
                                    // A subscriber's token comes from the stored subscription type
                                    // and the product name is built from that type, so "month"
                                    // gives "subscription_monthly"; otherwise the token is looked
                                    // up by the item's own product id.
                                    if(mSettings.getBoolean("isSubscripted", false)){
                                        String subscriptionType=mSettings.getString("subscription_type","");
                                        purchaseToken=activity.billingHelper.getSubscriptionToken(subscriptionType);
                                        activity.dbhelper.getMagazineUrl(adapter.getItem(position).getId(), filename,purchaseToken, "subscription_" + subscriptionType+"ly", activity.service);
                                    }
                                    else{
                                        activity.dbhelper.getMagazineUrl(adapter.getItem(position).getId(), filename,purchaseToken, productId, activity.service);
                                    }
                                    Log.d("Mag url1 ", activity.url);
                                    activity.view = view;
                                    activity.position = position;
                                    ((TextView) view.findViewById(R.id.price))
                                            .setVisibility(View.GONE);
                                    ((ProgressBar) view.findViewById(R.id.loadingBar))
                                            .setVisibility(View.VISIBLE);
                                    adapter.getItem(position).setProgress(0);
                                }
                            } else {
                                // Files ending in ".epub" open in the EPUB viewer; every other
                                // file goes to the PDF viewer with c_switch set to true.
                                if (filename.endsWith(".epub")) {
                                    Intent i = new Intent(getActivity(),
                                            EpubViewerActivity.class);
                                    i.putExtra("filename", filename);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(getActivity(), PDFViewAct.class);
                                    Log.d("PDF file", filename);
                                    i.putExtra("filename", filename);
                                    i.putExtra("c_switch", true);
                                    startActivity(i);
                                }
                            }
                        }
                    } else {
                        // The billing screen gets the cleaned file name and the product id of the
                        // tapped item.
                        Intent i = new Intent(getActivity(), BillingActivity.class);
                        i.putExtra("filename", filename);
                        i.putExtra("google_id", google_id);
                        startActivity(i);
                    }
                }
            });
            btStartBillingActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BillingActivity.class);
                        startActivity(intent);
                    }
                });
            btStartGcmActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    startActivity(intent);
                }
            });
            // If an adapter is already present, its items become the backup at once, so the popup
            // filters work without waiting for a new list.
            if (adapter != null) {
                activity.makeBackup(adapter.getItems());
            }
            return rootView;
        }
        /**
         * Redraws the grid when "Avtostop_loading_finished" is broadcast; it uses the static
         * adapter.
         */
        class LoadingReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent arg1) {
                Log.d("Loading", "finised");
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResume(){
            Log.d("Resume!","");
            super.onResume();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Matches the registration made on the same context in onCreateView.
            context.unregisterReceiver(onComplete);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister receiver
        unregisterReceiver(loadReceiver);
        // Unbind service
        if (mConnection != null&&isBound) {
            service.onDisconnected();
            unbindService(mConnection);
        }
        // The billing helper is unbound only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing()) {
            billingHelper.unbindService(this);
        }
    }
}
