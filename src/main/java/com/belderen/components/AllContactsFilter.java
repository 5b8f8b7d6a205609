/*
 * Contact search filter that asks the ContactManager for a filtered ContactListBundle and hands it
 * to a callback. Android's Filter calls performFiltering on a worker thread and publishResults on
 * the UI thread. A query equal to the last one yields null results, so nothing is published.
 */
package com.belderen.components;

import android.widget.Filter;

import com.belderen.data.ContactManager;
import com.belderen.interfaces.CustomActionWithData;
import com.belderen.models.ContactListBundle;

import java.util.Locale;

public class AllContactsFilter extends Filter {
    protected CustomActionWithData customAction;
    protected ContactManager cm;
    private String lastQuery = "";

    public AllContactsFilter(ContactManager cm, CustomActionWithData customAction) {
        this.cm = cm;
        this.customAction = customAction;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String constraintStr = constraint.toString().toLowerCase(Locale.getDefault());
        FilterResults result = null;

        // lastQuery starts as "", so an initial empty query is skipped. Queries are lowercased
        // with the default locale first, so "Ann" and "ann" count as the same query.
        if(!lastQuery.equals(constraintStr)) {
            result = new FilterResults();

            ContactListBundle bundle;
            // Fetching the list and recording lastQuery happen under one lock, so two concurrent
            // filter passes cannot interleave them.
            synchronized (this) {
                bundle = cm.getFilteredContactList(constraintStr);
                lastQuery = constraintStr;
            }

            result.values = bundle;

            // A null bundle still reaches publishResults as values, with a count of 0.
            if (bundle != null) {
                result.count = bundle.contactList.size();
            } else
                result.count = 0;
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if(results != null) {
            customAction.performActionWithData((ContactListBundle) results.values);
        }
    }
}
