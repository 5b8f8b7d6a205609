/*
 * Shows a country list with dial prefixes and flag images, filtered by the start of the country
 * name. The constructor copies the chosen source list from InstanceInfo into a working list.
 * search rebuilds the working list from the untouched source and notifies the view, while the
 * count, item and row methods read only the working list. getItemId returns the position, so ids
 * shift after each search.
 */
package com.belderen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.InstanceInfo;
import com.belderen.models.ws.Country;
import com.belderen.models.ws.CountryList;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PrefixCountrySearchAdapter extends BaseAdapter {

	/**
	 * Source list, read but never changed in this class; every search filters from it.
	 */
	protected CountryList oriList;
	protected CountryList currList;
	private ImageLoader imageLoader;

    public PrefixCountrySearchAdapter(boolean all) {
    	this.imageLoader = ImageLoader.getInstance(); 	
        oriList = all
        		? InstanceInfo.getInstance().getAllCountries()
        		: InstanceInfo.getInstance().getCountryList();
        // Copying rather than sharing the list lets search clear the working list without emptying
        // the source.
        currList = new CountryList();
        for (Country c:oriList) {
        	currList.add(c);
        }
    }

	@Override
	public int getCount() {
		return currList.size();
	}

	@Override
	public Object getItem(int position) {
		return currList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context ctx = parent.getContext();
		final Resources res = ctx.getResources();
		
		ViewHolder holder = null;
		View v = convertView;
		if (v==null) {
			holder = new ViewHolder();

			v = LayoutInflater.from(ctx).inflate(R.layout.adapter__prefix_country_item, null);
			holder.label = (TextView) v.findViewById(R.id.textItem);
			holder.separator = v.findViewById(R.id.separator);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		Country item = currList.get(position);
		if (item!=null) {
			if (holder.separator!=null) {
				// The separator is hidden on the last row, so with three matches rows 0 and 1 show
				// it and row 2 does not.
				final int visibility = (position==currList.size()-1) ? View.GONE : View.VISIBLE;
				if (holder.separator.getVisibility() != visibility) {
					holder.separator.setVisibility(visibility);
				}
			}
			
			holder.label.setText(item.getCountryName()+" ("+item.getPrefix()+")");
			// The flag is loaded synchronously, so the bitmap exists before it is set as the
			// label's left drawable.
			Drawable d = new BitmapDrawable(res, imageLoader.loadImageSync(item.getImage()));
			holder.label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}
		return v;
	}
	
	@SuppressLint("DefaultLocale")
	public void search(String query) {
		// Matching ignores case through the default locale, so the query "It" keeps "Italy" but
		// not "Haiti", and an empty query keeps every country.
		final String q = query.toLowerCase();
		currList.clear();
		for (Country c:oriList) {
			final String name = c.getCountryName().toLowerCase();
			if (name.startsWith(q)) {
				currList.add(c);
			}
		}
		notifyDataSetChanged();
	}
	
	class ViewHolder {
        TextView label;
		View separator;
    }

}
