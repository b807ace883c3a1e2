/*
 * Stores magazine catalog rows, poster image sources, purchase tokens and per-magazine reading
 * progress in a local SQLite database at version 2, with four tables created in onCreate. Most
 * methods open the database with getWritableDatabase, run one insert, update, delete or query, and
 * then call close on the helper, so the next call opens it again. getMagazinesData reads all
 * magazines, applies the subscription flag from the settings preferences and passes the list to
 * the MainActivity given as context. getPoster passes each stored source to a grid adapter at a
 * given position.
 */
package com.velreren.android.avtostop_press.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velreren.android.avtostop_press.CustomGridViewAdapter;
import com.velreren.android.avtostop_press.ListFiles;
import com.velreren.android.avtostop_press.R;
import com.velreren.android.avtostop_press.activity.MainActivity;
import com.velreren.android.avtostop_press.object.Magazine;

import java.util.ArrayList;

public class LocalDataBaseHelper extends SQLiteOpenHelper {

    private ListFiles listFiles;
    private SharedPreferences mSettings;
    private String TAG = "velreren";
    /**
     * Used for preferences and string resources, and cast to MainActivity in getMagazinesData, so
     * that method needs the helper to be built with that activity.
     */
    private Context context;
   /**
    * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version.
    */
   private static final int DB_VERSION = 2;




    public LocalDataBaseHelper(Context context) {

        super(context, "myMagazinesDB", null, DB_VERSION);
        this.context = context;
        listFiles = new ListFiles();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("sannacodedb", "onCreate db");
        // mag_id is a REAL column while number and price are text; owned holds 1 or 0 as written
        // by saveMagazine and setOwnership.
        db.execSQL("create table magazines ("
            + "id integer primary key autoincrement,"
            + "mag_id real,"
            + "google_id text,"
            + "title text,"
            + "date text,"
            + "number text,"
            + "price text,"
            + "owned integer,"
            + "type text"
            + ");");

        db.execSQL("create table posters ("
            + "id integer primary key autoincrement,"
            + "poster_id real,"
            + "src text"
            + ");");

        db.execSQL("create table purchases ("
            + "id integer primary key autoincrement,"
            + "product_id text,"
            + "purchaseToken text"
            + ");");

        // mag_id is the key and the UNIQUE clause replaces on conflict, so each magazine keeps one
        // row: writing progress 5 and then 12 for id 7 leaves a single row with 12.
        db.execSQL("create table progress ("
            + "mag_id           TEXT primary key ,"
            + "progress         INTEGER,"
            + "UNIQUE (mag_id) ON CONFLICT REPLACE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the progress table with the same definition that onCreate uses; the other tables
        // are left as they are.
        db.execSQL("create table progress ("
                + "mag_id           TEXT primary key ,"
                + "progress         INTEGER,"
                + "UNIQUE (mag_id) ON CONFLICT REPLACE);");
    }

    public void saveMagazine(Magazine magazine) {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        // The boolean is stored as 1 or 0, and getMagazinesData reads it back as true only for 1.
        int owned = magazine.isOwned() ? 1 : 0;
        Log.d("Owned ", owned + "");
        cv.put("mag_id", magazine.getId());
        cv.put("google_id", magazine.getGoogleId());
        cv.put("title", magazine.getTitle());
        cv.put("date", magazine.getDate());
        cv.put("number", magazine.getNumber());
        cv.put("price", magazine.getPrice());
        cv.put("type", magazine.getType());
        cv.put("owned", owned);

        // There is no unique key on mag_id, so saving the same magazine twice gives two rows;
        // checkMagazine tests whether a mag_id is already stored. insert returns -1 when it fails.
        long rowID = db.insert("magazines", null, cv);
        Log.d(TAG, "row inserted, ID = " + rowID);

        // Closing the helper closes the database opened above; the next method call opens it
        // again.
        this.close();

    }


    public void editMagazine(String price, long id) {

        ContentValues cv = new ContentValues();
        cv.put("price", price);
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the stored mag_id, not the autoincrement id, and every row with that mag_id
        // gets the new price.
        db.update("magazines", cv, "mag_id = ?", new String[] {String.valueOf(id)});

        this.close();

    }



    public void deleteMagazines() {

        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row of magazines; posters, purchases and progress are
        // kept.
        db.delete("magazines",null, null);
        this.close();

    }

    public void savePurchase(String productId, String purchaseToken) {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();


        cv.put("product_id", productId);
        cv.put("purchaseToken", purchaseToken);


        // Nothing stops duplicate product ids; getPurchase reads only the first match.
        long rowID = db.insert("purchases", null, cv);
        Log.d(TAG, "row inserted, ID = " + rowID);

        this.close();

    }

    public String getPurchase(String productId) {

        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM purchases WHERE product_id = ?";
        // Stays an empty string when no row has this product id, so callers never get null back.
        String purchaseToken = "";
        Cursor cursor = db.rawQuery(sql, new String[]{productId});
        if (cursor.moveToFirst()) {
            purchaseToken = cursor.getString(cursor.getColumnIndex("purchaseToken"));
        }
        cursor.close();
        Log.d(TAG, " Token = " + purchaseToken);
        this.close();
        return purchaseToken;
        }

        public void setOwnership(String google_id, boolean ownership) {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        int owned = ownership ? 1 : 0;
        Log.d("Owned ", owned + "");
        cv.put("owned", owned);

        // update returns the number of rows it changed, so rowID here is a count: every magazine
        // with this google_id gets the new flag, and 0 means none matched.
        long rowID = db.update("magazines", cv, "google_id = ?", new String[] {google_id});
        Log.d(TAG, "row inserted, ID = " + rowID);

        this.close();

    }



    public void getMagazinesData() {
        Log.d("Local", "getData");
        mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        boolean subscription = mSettings.getBoolean("isSubscripted", false);
        SQLiteDatabase db = this.getWritableDatabase();
        // number is a text column, so it is cast to sort as a number: "10" comes before "9".
        String sql = "SELECT * FROM magazines ORDER BY CAST(number AS INTEGER) DESC";
        ArrayList<Magazine> magazines = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        // Rows are read in the order of the cast number. The list, which is empty when the table
        // has no rows, goes to the activity's adapter before the cursor is closed.
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("mag_id"));
                    String google_id = cursor.getString(cursor.getColumnIndex("google_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String price = cursor.getString(cursor.getColumnIndex("price"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    int owned = cursor.getInt(cursor.getColumnIndex("owned"));
                    Log.d("Owned1 ", owned + "");
                    boolean own = owned == 1;
                    Magazine mag;
                    // The stored type is compared with the current magazine string resource; any
                    // other stored value becomes the book string.
                    if (type.equals(context.getString(R.string.magazine))) {
                        mag = new Magazine(id, google_id, number, title, price, context.getResources().getString(R.string.magazine), date);
                    } else {
                        mag = new Magazine(id, google_id, number, title, price, context.getResources().getString(R.string.book), date);
                    }
                    // With an active subscription every magazine is shown as owned whatever its
                    // owned column holds; otherwise 1 gives true and 0 gives false.
                    if (!subscription) mag.setOwnership(own);
                    else mag.setOwnership(true);
                    magazines.add(mag);

                } while (cursor.moveToNext());


            }

            ((MainActivity) context).setAdapter(magazines);
            cursor.close();


        }

    }


    public boolean checkMagazine(long id) {

        boolean exist;
        SQLiteDatabase db = this.getWritableDatabase();
        // The id goes in as text and is compared with the REAL mag_id column as a number, so 42
        // matches a stored 42.0.
        String sid = id + "";
        String sql = "SELECT * FROM magazines WHERE mag_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{sid});
        // Any matching row gives true; the cursor and the database are closed on both branches
        // before the result is returned.
        if ((cursor.moveToFirst())) {
            cursor.close();
            this.close();
            exist = true;

            System.out.println("CHECK mag " + id + " true");

        } else {
            cursor.close();
            this.close();
            System.out.println("CHECK mag " + id + " false");
            exist = false;
        }
        return exist;
    }

    public void savePoster(String src, long id) {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        cv.put("poster_id", id);
        cv.put("src", src);

        // A plain insert, so the same poster_id can be stored twice; checkPoster tests whether one
        // already exists.
        long rowID = db.insert("posters", null, cv);
        Log.d(TAG, "row inserted, ID = " + rowID + " " + id );

        this.close();

    }

    public void getPoster(long id, CustomGridViewAdapter adapter, int pos) {

        Log.d("Get Local poster", "_" + id);

        SQLiteDatabase db = this.getWritableDatabase();
        String sid = id + "";
        String sql = "SELECT * FROM posters WHERE poster_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{sid});

        if (cursor != null) {

            // Every row with this poster_id goes to the adapter at the same position, so when
            // there are duplicates the last src read is the one set last.
            if (cursor.moveToFirst()) {
                do {
                    String src = cursor.getString(cursor.getColumnIndex("src"));
                    Log.d("Local poster", src + " " + id + " " + pos);
                    adapter.setImage(src, pos);

                } while (cursor.moveToNext());

            }
            cursor.close();


        }
    }


    /**
     * poster_id is a REAL column; the id given as text is compared as a number, as in getPoster.
     */
    public boolean checkPoster(long id) {

        boolean exist;
        SQLiteDatabase db = this.getWritableDatabase();
        String sid = id + "";
        String sql = "SELECT * FROM posters WHERE poster_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{sid});
        if ((cursor.moveToFirst())) {
            cursor.close();
            this.close();
            exist = true;

            System.out.println("CHECK true");

        } else {
            cursor.close();
            this.close();
            System.out.println("CHECK false");
            exist = false;
        }
        return exist;
    }

    public boolean checkLoadStatus(String title) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Reads every column of every magazine, with no filter.
        Cursor c = db.query("magazines", null, null, null, null, null, null);
        boolean status;

        // The result depends only on whether the table has a row: true when it is not empty, false
        // when it is. The title and load values read from the first row do not change it.
        if (c.moveToFirst()) {

            // получаем индексы
            int titledb = c.getColumnIndex("title");
            int loaded = c.getColumnIndex("loaded");

            String name = c.getString(titledb);
            // the magazines table has no loaded column, so load stays 0
            int load = loaded < 0 ? 0 : c.getInt(loaded);

            if (name.equals(title) && load == 1) {
            }
            c.close();
            this.close();
            status = true;

        } else {
            c.close();
            this.close();
            status = false;
        }
        return status;


    }



    public int getRowsCount() {
        // getCount on a cursor over every row gives the row count of the traffic table.
        String countQuery = "SELECT  * FROM traffic";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }



    public void updateProgressRecord(long mag_id, int progress) {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        cv.put("mag_id", mag_id);
        cv.put("progress", progress);

       // CONFLICT_REPLACE together with the table's key removes any existing row for this mag_id
       // and inserts the new one, so one call either creates or overwrites the record.
       long rowID = db.insertWithOnConflict("progress", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        Log.d("Progress", rowID + "   " + mag_id + "  " + progress);

        this.close();

    }

    public int getProgress(long mag_id) {

        // Stays 0 when the magazine has no progress row.
        int res = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        // mag_id is written into the SQL text as a number; the column's TEXT affinity turns it
        // into text for the comparison, so 7 matches a stored "7".
        String sql = "SELECT * FROM progress WHERE mag_id = " + mag_id;

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                res = cursor.getInt(cursor.getColumnIndex("progress"));

            }
            cursor.close();
        }
        this.close();

        return res;

    }
}
