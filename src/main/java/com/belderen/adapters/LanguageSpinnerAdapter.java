/*
 * Feeds a spinner from a collection of language items, showing each entry's label with an image,
 * loaded synchronously through the image loader, as its left drawable. The closed spinner and its
 * drop-down rows share one binding routine and differ only in the layout resource given at
 * construction. In layouts that contain a separator view, the separator is hidden under the last
 * entry.
 */
package com.belderen.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.adapters.interfaces.LanguageSpinnerItemInterface;
import com.belderen.adapters.interfaces.LanguageSpinnerItemsInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LanguageSpinnerAdapter implements SpinnerAdapter {

    private LanguageSpinnerItemsInterface items;
    private ImageLoader imageLoader;
    /**
     * Layout for the closed spinner (viewResId) and layout for drop-down rows (contentResId); both
     * must contain a TextView with id textItem.
     */
    private int viewResId, contentResId;

    public LanguageSpinnerAdapter(LanguageSpinnerItemsInterface items, int viewResId, int contentResId) {
        this.items = items;
        imageLoader = ImageLoader.getInstance();
        this.viewResId = viewResId;
        this.contentResId = contentResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With IGNORE_ITEM_VIEW_TYPE the framework does not keep these views for recycling.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Observers are never stored, so the spinner is not told about changes to items and only sees
     * them the next time it asks for counts or views.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Nothing to do
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Nothing to do
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return configureView(position, convertView, parent, viewResId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return configureView(position, convertView, parent, contentResId);
    }

    private View configureView(int position, View convertView, ViewGroup parent, int layoutResId) {

        Context ctx = parent.getContext();
        Resources res = ctx.getResources();
        ViewHolder holder;
        View v = convertView;

        // New views are inflated from the layout passed in and tagged with a holder; a reused view
        // is expected to carry that holder.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            v = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.tv = (TextView) v.findViewById(R.id.textItem);
            holder.separator = v.findViewById(R.id.separator);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        LanguageSpinnerItemInterface entry = items.get(position);
        if (entry != null) {

            // The separator is optional, so layouts without one leave it null. It is hidden only
            // under the last entry: with 3 items, position 2 gets GONE and positions 0 and 1 get
            // VISIBLE. Visibility is changed only when it differs.
            if (holder.separator != null) {
                int visibility = position == items.size() - 1 ? View.GONE : View.VISIBLE;
                if (holder.separator.getVisibility() != visibility) {
                    holder.separator.setVisibility(visibility);
                }
            }

            holder.tv.setText(entry.getLabel());
            // loadImageSync blocks the calling thread until the image is loaded.
            Drawable dr = new BitmapDrawable(res, imageLoader.loadImageSync(entry.getImage()));
            holder.tv.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

        }

        return v;

    }

    private static class ViewHolder {
        TextView tv;
        View separator;
    }

}
