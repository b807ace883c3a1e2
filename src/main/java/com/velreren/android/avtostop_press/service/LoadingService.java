/*
 * Keeps a queue of download requests and runs them one at a time: addRequest starts the first, and
 * each task, once finished, removes the head and starts the next. A task streams its url into the
 * download folder, records the percentage in the local database and broadcasts it as "progress"
 * with the issue's id. At the end it sends progress 101, deletes the file if there was an error,
 * and broadcasts "Avtostop_loading_finished". The service stops itself once the activity has
 * disconnected and the queue is empty.
 */
package com.velreren.android.avtostop_press.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.velreren.android.avtostop_press.ListFiles;
import com.velreren.android.avtostop_press.db.DataBaseHelper;
import com.velreren.android.avtostop_press.db.LocalDataBaseHelper;
import com.velreren.android.avtostop_press.object.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the issues handed to it one after another, broadcasting their progress.
 */
public class LoadingService extends Service {

    private final IBinder binder = new LocalBinder();
    /**
     * The head is the download in progress. It stays in the list until its task's onPostExecute
     * removes it.
     */
    private final ArrayList<Request> requests = new ArrayList<>();
    private LocalDataBaseHelper localhelper;
    /**
     * Set by onDisconnected. next() reads it once the queue has emptied.
     */
    private boolean disconnected = false;

    /**
     * Returned from onBind, so a client in the same process gets the service itself and calls
     * addRequest on it directly.
     */
    public class LocalBinder extends Binder {
        public LoadingService getServiceInstance() {
            return LoadingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localhelper = new LocalDataBaseHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addRequest(String url, String file, String mag_id) {
        requests.add(new Request(url, file, mag_id));
        // A size of 1 means the list was empty before, so nothing is running. For example, adding
        // A then B starts A at once, and B waits until A's onPostExecute calls next().
        if (requests.size() == 1) {
            next();
        }
    }

    /**
     * The activity has let go of the service: it stops once nothing is queued.
     */
    public void onDisconnected() {
        disconnected = true;
        if (requests.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Starts the head without removing it. With an empty queue the service stops only if the
     * activity has disconnected, so while the activity is bound the service stays up.
     */
    private void next() {
        if (!requests.isEmpty()) {
            Request request = requests.get(0);
            new DownloadTask(this).execute(request.getUrl(), request.getFile(), request.getMag_id());
        } else if (disconnected) {
            stopSelf();
        }
    }

    /**
     * An inner class, so it reaches the service's requests, localhelper and next().
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private String path = "";
        private String url = "";
        /**
         * -1 until doInBackground parses the id passed in by next().
         */
        private long mag_id = -1;
        /**
         * Starts at -1, so the first percentage, even 0, is above it and gets published.
         */
        private int progress = -1;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The arguments are url, file name and issue id, in the order next() passes them.
                // A bad id throws here and is turned into an error result below.
                mag_id = Long.parseLong(sUrl[2]);
                url = sUrl[0];
                // The field url keeps the string for onPostExecute, and this local URL object
                // opens the connection.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // Slashes are dropped so the name stays one file inside the download folder, with
                // ".jpg" appended as ListFiles does.
                sUrl[1] = sUrl[1].replaceAll("/", "");
                path = ListFiles.getDir(context) + File.separator + sUrl[1] + ".jpg";

                output = new FileOutputStream(path);

                // Reads and writes in 4 KB chunks.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    int prog = (int) (total * 100 / fileLength);
                    if (fileLength > 0 && prog > progress) { // only if total length is known
                        progress = prog;
                        publishProgress(progress);
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The error text becomes the result. The finally block still closes both streams
                // and the connection.
                e.printStackTrace();
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result tells onPostExecute that the download succeeded.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread for each publishProgress, so the record and the broadcast
            // follow the bytes read.
            super.onProgressUpdate(values);
            //update progress in local db
            localhelper.updateProgressRecord(mag_id, values[0]);

            //send broadcast for interested broadcast receivers
            Intent progress_intent = new Intent("progress");
            progress_intent.putExtra("progress", values[0]);
            progress_intent.putExtra("mag_id", mag_id);
            context.sendBroadcast(progress_intent);
        }

        @Override
        protected void onPostExecute(String result) {

            // 101 is sent whatever the result. CustomGridViewAdapter treats only 0 to 100 as
            // loading, so the bar disappears on both success and error.
            localhelper.updateProgressRecord(mag_id, 101);
            Intent progress_intent = new Intent("progress");
            progress_intent.putExtra("progress", 101);
            progress_intent.putExtra("mag_id", mag_id);
            context.sendBroadcast(progress_intent);

            if (result != null) {
                Toast.makeText(context, "Download error!", Toast.LENGTH_LONG).show();
                // Removes the partial file, so ListFiles.checkFile does not count a failed
                // download as present.
                File file = new File(path);
                file.delete();
                Log.d("Result", result);
            } else
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();

            DataBaseHelper.loading.remove(url);
            //send broadcast for interested broadcast receivers
            Intent progress_intent2 = new Intent("Avtostop_loading_finished");
            context.sendBroadcast(progress_intent2);

            // The head is removed only after the broadcasts. next() then starts the following
            // request or stops the service.
            requests.remove(0);
            next();
        }
    }
}
