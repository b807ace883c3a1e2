/*
 * Application object that keeps a static reference to itself, set in onCreate, and one Volley
 * queue shared by every caller of addToRequestQueue.
 */
package com.velreren.android.avtostop_press;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application class: holds the single Volley queue that every server request goes through.
 */
public class MainApp extends Application {

    private static MainApp instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MainApp getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The queue is created on the first request with the application context and reused
        // afterwards. Each request gets its tag before it is added.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}
