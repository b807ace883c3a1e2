/*
 * Loads a magazine catalogue, cover image paths and content download URLs from one remote PHP
 * endpoint using Volley POST requests. Each public method sets the shared url and params fields,
 * then calls stringRequest, which copies params into the request and queues it. The list fetch
 * clears and refills the local store, sets ownership from the subscription flag or the billing
 * helper, and passes the list to MainActivity. If a request fails while the progress dialog is
 * showing, the local helper's getMagazinesData is called instead. Poster paths go to the grid
 * adapter at a given position; content URLs are recorded in a static map and queued in
 * LoadingService.
 */
package com.velreren.android.avtostop_press.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velreren.android.avtostop_press.CustomGridViewAdapter;
import com.velreren.android.avtostop_press.ListFiles;
import com.velreren.android.avtostop_press.MainApp;
import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.activity.MainActivity;
import com.velreren.android.avtostop_press.object.Magazine;
import com.velreren.android.avtostop_press.service.LoadingService;
import com.velreren.android.avtostop_press.util.BillingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class descriptions:
 * - get magazines data from remote db
 * - get url of magazine
 * - get cover img url
 * - http downloads for images and magazines' content
 * - check for duplicate magazine
 */
public class DataBaseHelper {

    ArrayList<Magazine> magazines;
    ArrayList<Bitmap> bitmaps;
    private Context context;
    private String src = "";
    private String src1 = "";
    private String url;
    private LocalDataBaseHelper localhelper;
    /**
     * Shared request parameters. Each public method clears and refills this map just before
     * stringRequest copies it, so the map only holds the values of the latest call.
     */
    private HashMap<String, String> params = new HashMap<>();
    private BillingHelper billingHelper;
    private SharedPreferences mSettings;
    private String loadurl;
    private CustomGridViewAdapter adapter;
    private ListFiles listFiles;
    private SharedPreferences sPref;

    /**
     * Only getMagazinesData shows this dialog. The error listener uses isShowing to tell a failed
     * list fetch apart from other failed requests.
     */
    private final ProgressDialog progressDlg;
    private static final int MY_SOCKET_TIMEOUT_MS = 30000;
    public Bitmap bitmap;
    /**
     * Maps each content download URL to its magazine id. It is static, so every instance shares
     * it, and getMagazineUrl fills it before the download is queued.
     */
    public static HashMap<String, Long> loading = new HashMap<>();
    /**
     * Can be overridden with a JVM system property. Every request appends get_data.php to it.
     */
    private static final String BASE_URL = System.getProperty("avtostop_press.base_url", "http://files.magazine-host.example/");
    private static final String TAG = "Magazine";

    /**
     * This constructor sets listFiles but not billingHelper.
     */
    public DataBaseHelper(Context cont) {

        context = cont;
        progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(context.getResources().getString(R.string.loading));
        magazines = new ArrayList<>();
        bitmaps = new ArrayList<>();
        listFiles = new ListFiles();
    }

    /**
     * This constructor keeps the billing helper, which getMagazinesData uses to check ownership
     * for users without a subscription.
     */
    public DataBaseHelper(Context cont, BillingHelper helper) {

        context = cont;
        progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(context.getResources().getString(R.string.loading));
        magazines = new ArrayList<>();
        bitmaps = new ArrayList<>();
        billingHelper = helper;
    }

    public void getMagazinesData() {
        Log.d("Remote", "getData");

        magazines.clear();

        progressDlg.show();

        url = BASE_URL + "get_data.php";
        params.clear();
        params.put("action", "GET LIST OF MAGAZINES");

        // This must be set before the request is queued, because the error listener calls it if
        // the list fetch fails.
        localhelper = new LocalDataBaseHelper(context);

        stringRequest(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Clears the local store on every response before parsing. Each magazine is then
                // saved again in the loop below.
                localhelper.deleteMagazines();

                // mSettings is first assigned here. Until a list response arrives, getMagazineUrl
                // on this instance finds it null.
                mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                boolean issubscr = mSettings.getBoolean("isSubscripted", false);
                // If the response is null, nothing runs, so the adapter is not updated and the
                // dialog stays open.
                if (response != null) {
                    Log.d("Magazine response", response);
                    try {
                        //Server response processing
                        JSONObject obj = new JSONObject(response);

                        //Jsonarray of 'data' object - list of magazines
                        JSONArray listdata = obj.getJSONArray("data");
                        //Empty arraylist
                        magazines.clear();
                        for (int i = 0; i < listdata.length(); i++) {
                            JSONObject record = listdata.getJSONObject(i);
                            long id = record.getLong("id");
                            String google_id = record.getString("google_id");
                            String title = record.getString("title");
                            String add_date = record.getString("added_on");
                            // Keeps the first ten characters, the date part of a value such as
                            // yyyy-MM-dd HH:mm:ss. The value must be at least ten characters long.
                            add_date = add_date.substring(0, 10);
                            String filetype = record.getString("type");
                            String issueNumber = record.getString("issueNumber");
                            Magazine mag;
                            // Only the exact type "Magazine" gets the magazine label; any other
                            // type gets the book label. The fifth argument is always passed as an
                            // empty string.
                            if(filetype.equals("Magazine")) {
                                mag = new Magazine(id, google_id, issueNumber, title, "", context.getResources().getString(R.string.magazine), add_date);
                            }
                            else{
                                 mag = new Magazine(id, google_id, issueNumber, title, "", context.getResources().getString(R.string.book), add_date);
                            }

                            String magtitle = mag.getTitle();
                            // The result is only logged and does not affect the Magazine object.
                            boolean isExist = ListFiles.checkFile(context, title);
                            Log.d("mag load", magtitle + " " + isExist);

                            // A subscribed user owns every entry. Otherwise ownership is checked
                            // per google_id through the billing helper.
                            if (!issubscr) {
                                boolean isOwned = billingHelper.checkOwnership(google_id);
                                mag.setOwnership(isOwned);
                            }
                            else
                                mag.setOwnership(true);

                            magazines.add(mag);

                            // Saves a magazine only if its id is not already stored locally, which
                            // avoids duplicate rows.
                            if(!localhelper.checkMagazine(id))
                                localhelper.saveMagazine(mag);

                            Log.d("size", "" + magazines.size());
                        }

                    } catch (JSONException e) {
                        // A malformed record ends the loop early. The magazines parsed before it
                        // are still passed to setAdapter below.
                        e.printStackTrace();
                    }
                    // The context must be a MainActivity. The dialog is dismissed only after the
                    // adapter has been set.
                    try {
                        ((MainActivity) context).setAdapter(magazines);

                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void getMagazinePoster(long magazineId, CustomGridViewAdapter adap, int pos) {

        Log.d("Get Remote poster", "dcasd " + magazineId);
        // The field keeps the adapter, but the callback below uses the captured adap parameter
        // directly.
        adapter = adap;

        url = BASE_URL + "get_data.php";
        params.clear();
        params.put("action", "GET PREVIEW IMG");
        params.put("id", Long.toString(magazineId));

        // Server response listener
        stringRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        //Remove previous stored values
                        src = "";
                        bitmap = null;
                        //Get json obj from json string
                        JSONObject obj = new JSONObject(response);

                        src = obj.getString("data");
                        // The regex replacement puts a backslash before every slash, so
                        // "img/1.jpg" becomes "img\/1.jpg" before it is handed to the adapter.
                        src = src.replaceAll("/", "\\\\/");
                        Log.d("Magazine poster", src);
                        adap.setImage(src, pos);
                        // Resets the shared field so the next poster response does not start from
                        // this path.
                        src = "";

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The request is asynchronous, so the return value is whatever loadurl held when the request
     * was queued. That is an earlier response's URL, or null on the first call. The new URL is
     * used only inside the listener.
     */
    public String getMagazineUrl(final long magazineId, final String filename, final String purchaseToken, String productId, final LoadingService service) {
        Log.d("GET URL", "" + magazineId);
        url = BASE_URL + "get_data.php";

        //Request parameters
        params.clear();
        params.put("action", "GET CONTENT URL");
        params.put("OS", "android");
        params.put("packageName", context.getPackageName());
        params.put("purchaseToken", purchaseToken);
        params.put("productId", productId);
        params.put("id", magazineId + "");

        // If mSettings has not been set yet, the NullPointerException is swallowed and the
        // subscription flag is left out.
        try {
            //Check if user is subscripted
            boolean issubscr = mSettings.getBoolean("isSubscripted", false);

            if (issubscr) {
                params.put("subscription", "1");
            }
        } catch (NullPointerException err) {
        }

        // An empty purchase token shows an error toast and returns "" without sending any request.
        if (purchaseToken.equals("")) {
            Toast.makeText(context, "Error!", Toast.LENGTH_LONG).show();
            return "";
        } else {

            stringRequest(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (response != null) {
                        Log.d("URL response", response);
                        try {
                            //Parse response into json object
                            JSONObject obj = new JSONObject(response);
                            loadurl = obj.getString("data");

                            Log.d("Mag url0 ", loadurl);
                            // The filename "test" fetches the URL without recording it or queuing
                            // a download.
                            if (!filename.equals("test")) {
                                loading.put(loadurl, magazineId);
                                service.addRequest(loadurl, filename, String.valueOf(magazineId));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException err) {
                            err.printStackTrace();
                        }
                    }
                }
            });

            return loadurl;
        }
    }

    private void stringRequest(Response.Listener<String> listener) {
        String tag_string_req = "string_req";
        // Copies params because Volley calls getParams later, when it sends the request. By then
        // another call may have cleared or refilled the shared map.
        final Map<String, String> requestParams = new HashMap<>(params);

        // Server POST request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, listener, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Magazine error", error.toString());
                // Only the list fetch shows the dialog; when it fails, the saved list is shown.
                if (progressDlg.isShowing()) {
                    progressDlg.dismiss();
                    localhelper.getMagazinesData();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                return requestParams;
            }
        };
        // Sets a 30-second timeout and uses Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add request to queue
        MainApp.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * This GET variant ignores errors. It returns the live shared params map instead of a copy, so
     * it sees whatever the map holds when Volley reads it.
     */
    private void stringRequestGet(Response.Listener<String> listener) {
        String tag_string_req = "string_req";


        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, listener, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {


            @Override
            protected Map<String, String> getParams() {

                return params;
            }
        };

        //set parameters of request
        strReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add request to queue
        MainApp.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
