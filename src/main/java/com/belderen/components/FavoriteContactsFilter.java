/*
 * Favourite contacts filter that runs the adapter's own search on Android's worker thread and then
 * fires a callback on the UI thread. No data travels through FilterResults. A non-null result with
 * values set to true only marks that a search ran.
 */
package com.belderen.components;

import android.widget.Filter;

import com.belderen.adapters.FavoriteContactAdapter;
import com.belderen.interfaces.CustomAction;

import java.util.Locale;

public class FavoriteContactsFilter extends Filter {
    protected CustomAction customAction;
    protected FavoriteContactAdapter adapter;
    private String lastQuery = "";

    public FavoriteContactsFilter(FavoriteContactAdapter adapter, CustomAction customAction) {
        this.adapter = adapter;
        this.customAction = customAction;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults result = new FilterResults();
        String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());

        // Returning null for a repeated lowercase query makes publishResults skip the callback.
        // Because lastQuery starts as "", an initial empty query is also skipped.
        if(lastQuery.equals(constraintStr))
            result = null;
        else {
            // The adapter does the filtering itself here on the worker thread. Unlike
            // AllContactsFilter, this step is not synchronized.
            adapter.performSearch(constraintStr);
            lastQuery = constraintStr;
            result.values = true;
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if(results != null) {
            customAction.performAction();
        }
    }
}
