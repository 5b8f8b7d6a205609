/*
 * Feeds a spinner of support subjects from a SupportList. The closed spinner and its drop-down use
 * different layouts but share one binding routine, configureView, which inflates or reuses a row,
 * hides the separator on the first entry and shows the item's subject. Observers passed to the
 * register methods are not stored.
 */
package com.belderen.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.ws.SupportItem;
import com.belderen.models.ws.SupportList;

public class SupportoTecnicoSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private SupportList items;

	public SupportoTecnicoSpinnerAdapter(SupportList items) {
		this.items = items;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE tells the list not to recycle these rows.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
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
		// Ids are positions, and hasStableIds reports false to match.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return configureView(position, convertView, parent, 
				R.layout.adapter__spinner_supportotecnico_selected);
	}

	@Override
	public View getDropDownView(int position, View convertView, 
			ViewGroup parent) {
		return configureView(position, convertView, parent, 
			R.layout.adapter__spinner_supportotecnico_item);
	}

	private View configureView(int position, View convertView, ViewGroup parent, int layoutResId) {
		final Context ctx = parent.getContext();

		View v = convertView;
		ViewHolder holder = null;
		if (v==null) {
			// Inflated without a parent, so the layout params on the root of the layout are not
			// applied.
			v = LayoutInflater.from(ctx).inflate(layoutResId, null);
			holder = new ViewHolder();

			holder.tv = (TextView) v.findViewById(R.id.textItem);
			holder.separator = v.findViewById(R.id.separator);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final SupportItem entry = items.get(position);

		if (entry!=null) {
			if (holder.separator!=null) {
				// The separator is hidden only at position 0, so the first entry has no separator
				// and every later entry has one.
				final int visibility = (position==0) ? View.GONE : View.VISIBLE;
				if (holder.separator.getVisibility() != visibility) {
					holder.separator.setVisibility(visibility);
				}
			}
			// Only the subject is shown; a null entry leaves whatever text the reused row already
			// had.
			holder.tv.setText(entry.getSubject());
		}
		return v;
	}

	private static class ViewHolder {
		TextView tv;
		View separator;
	}

}
