/*
 * Backs a grid of Magazine items and keeps two lists: the full list, and the list shown now, which
 * the filter replaces. getView fills each cell with the item's text, its owned or buy label, its
 * download bar or price, and its cover. It asks for a missing cover once per id, from the local
 * database when a cover is recorded there and otherwise through DataBaseHelper. Both helpers are
 * handed this adapter and the position, which match what setImage takes. setImage loads the bitmap
 * through the shared Volley queue, puts it on the item and records the url locally. updateItem
 * writes download progress into the full list and redraws the grid.
 */
package com.velreren.android.avtostop_press;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.velreren.android.avtostop_press.activity.MainActivity;
import com.velreren.android.avtostop_press.db.DataBaseHelper;
import com.velreren.android.avtostop_press.db.LocalDataBaseHelper;
import com.velreren.android.avtostop_press.object.Magazine;
import com.velreren.android.avtostop_press.util.BillingHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The grid of issues: all of them, or those of one type after filtering.
 */
public class CustomGridViewAdapter extends BaseAdapter implements Filterable {

    /**
     * The full list, set once. updateItem and the filter both read it, so progress reaches items
     * that the current filter hides.
     */
    private final ArrayList<Magazine> items;
    /**
     * The list the grid shows. getCount, getItem and getItemId index it, so positions refer to
     * this list and not to items.
     */
    private ArrayList<Magazine> shown;
    private final MainActivity activity;
    private final DataBaseHelper dbhelper;
    private final LocalDataBaseHelper localhelper;
    // ids whose cover has been asked for, so that each is fetched once
    private final HashSet<Long> requested = new HashSet<>();

    public CustomGridViewAdapter(ArrayList<Magazine> items, MainActivity activity, BillingHelper billingHelper) {
        this.items = items;
        // Both fields point to the same list object until the first filter result replaces shown.
        this.shown = items;
        this.activity = activity;
        dbhelper = new DataBaseHelper(activity, billingHelper);
        localhelper = new LocalDataBaseHelper(activity);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Magazine getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    public ArrayList<Magazine> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.grid_item, parent, false);
        Magazine mag = getItem(position);
        // Recomputed on every bind from whether a file named after the title exists in the
        // download folder, so a finished download shows as loaded the next time the cell is drawn.
        mag.setLoadStatus(ListFiles.checkFile(activity, mag.getTitle()));
        ((TextView) view.findViewById(R.id.title)).setText(mag.getTitle());
        ((TextView) view.findViewById(R.id.number)).setText(mag.getNumber());
        ((TextView) view.findViewById(R.id.date)).setText(mag.getDate());
        ((TextView) view.findViewById(R.id.type)).setText(mag.getType());
        TextView price = (TextView) view.findViewById(R.id.price);
        price.setText(mag.isOwned() ? R.string.owned : R.string.buy);
        // 0-100: downloading, the bar stands in for the price
        boolean loading = mag.getProgress() >= 0 && mag.getProgress() <= 100;
        // Any other value hides the bar and shows the label: for example -1 before a download, or
        // 101 after one ends.
        price.setVisibility(loading ? View.GONE : View.VISIBLE);
        ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Math.max keeps a negative progress off the bar. The bar is hidden in that case anyway.
        loadingBar.setProgress(Math.max(mag.getProgress(), 0));
        ((ImageView) view.findViewById(R.id.poster)).setImageBitmap(mag.getPoster());
        // HashSet.add returns false for an id that is already present, so repeated binds while a
        // cover is on its way send no second request. The set is never cleared, so this adapter
        // asks for each id only once.
        if (!mag.hasPoster() && requested.add(mag.getId())) {
            if (localhelper.checkPoster(mag.getId())) {
                localhelper.getPoster(mag.getId(), this, position);
            } else {
                dbhelper.getMagazinePoster(mag.getId(), this, position);
            }
        }
        return view;
    }

    /**
     * Loads the cover at src (whose slashes may be escaped as \/) for the item at pos, and records
     * a cover that came from the server in the local database.
     */
    public void setImage(final String src, int pos) {
        // The item is looked up before the request is queued, so the listener sets the bitmap on
        // this object.
        final Magazine mag = getItem(pos);
        // Escaped slashes are turned back into plain ones, so "a\/b.jpg" becomes "a/b.jpg". With 0
        // for the maximum width and height, Volley decodes the image at full size, in RGB_565 to
        // save memory.
        ImageRequest request = new ImageRequest(src.replace("\\/", "/"), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mag.setPoster(bitmap);
                // Saves src as it was received, and only when no cover is recorded for the id, so
                // a cover that was loaded from the local record is not written again.
                if (!localhelper.checkPoster(mag.getId())) {
                    localhelper.savePoster(src, mag.getId());
                }
                // Redraws the grid so the cell rebinds and shows the new bitmap.
                notifyDataSetChanged();
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null);
        MainApp.getInstance().addToRequestQueue(request, "poster");
    }

    /**
     * progress 0-100 shows the download of the item, 101 that it has finished.
     */
    public void updateItem(long mag_id, int progress) {
        // Every item in the full list with a matching id is updated, whether or not the current
        // filter shows it.
        for (Magazine mag : items) {
            if (mag.getId() == mag_id) {
                mag.setProgress(progress);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Filters by "" (all), "Magazine" or "Book", matched against the localised type names.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Any other constraint, "" included, leaves type null, and a null type keeps every
                // item.
                String type = null;
                if ("Magazine".equals(constraint.toString())) {
                    type = activity.getString(R.string.magazine);
                } else if ("Book".equals(constraint.toString())) {
                    type = activity.getString(R.string.book);
                }
                ArrayList<Magazine> result = new ArrayList<>();
                for (Magazine mag : items) {
                    // The type is compared with the localised resource string, so an item matches
                    // only when getType() holds that same localised name.
                    if (type == null || type.equals(mag.getType())) {
                        result.add(mag);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only shown is replaced. items stays untouched, so a later filter with "" brings
                // every item back.
                shown = (ArrayList<Magazine>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
