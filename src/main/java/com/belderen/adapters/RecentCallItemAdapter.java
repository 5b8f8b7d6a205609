/*
 * Row kinds are told apart by instanceof CallEntryHeader on the item itself, so headers and calls
 * share one flat list and one position space. getView inflates or reuses the layout for that kind;
 * both kinds read getTimeCall, headers as a day and calls as a clock time.
 */
package com.belderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.CallEntry;
import com.belderen.models.ws.CallEntryHeader;
import com.belderen.utils.Tools;

import java.util.Date;
import java.util.List;

/**
 * Calls of one number: a day header row for each CallEntryHeader, then that day's calls with
 * their time and duration.
 */
public class RecentCallItemAdapter extends BaseAdapter {
	private static final int TYPE_CALL = 0;
	private static final int TYPE_HEADER = 1;

	private Context ctx;
	private List<CallEntry> entries;
	private LayoutInflater inflater;

	public RecentCallItemAdapter(Context ctx, List<CallEntry> entries) {
		this.ctx = ctx;
		this.entries = entries;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a different row once the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With two view types declared, the ListView recycles a header only into a header position
		// and a call row only into a call position, which lets getView use convertView without
		// checking its layout.
		return entries.get(position) instanceof CallEntryHeader ? TYPE_HEADER : TYPE_CALL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallEntry entry = entries.get(position);
		// Header items carry a time as well; only its day is shown.
		Date when = new Date(entry.getTimeCall());
		if (getItemViewType(position) == TYPE_HEADER) {
			// A recycled header is the section layout's root view, read as a TextView.
			TextView header = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.adapter__section_item, parent, false));
			header.setText(Tools.getWhenWithTodayFormatted(ctx, when));
			return header;
		}
		View v = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(Tools.getTodayDateFormat().format(when));
		((TextView) v.findViewById(android.R.id.text2)).setText(Tools.getDurationFormatted(ctx, entry.getDuration()));
		return v;
	}
}
