/*
 * Shows the call log from DatabaseManager's call cursor in a list and opens
 * RegistroDetailsActivity for a tapped row. Creating the view registers callObserver, which puts a
 * fresh cursor into the adapter each time the call data changes. onDestroyView closes the
 * adapter's cursor and unregisters the observer, so the two calls pair across the view's lifetime.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belderen.R;
import com.belderen.activities.RegistroDetailsActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.adapters.RegistroDbAdapter;
import com.belderen.data.DatabaseManager;
import com.belderen.interfaces.DatabaseObserver;

public class RegistroFragment extends AbstractFragment {

	private ListView list;
	private RegistroDbAdapter adapter;
	private DatabaseManager dbManager;

	// Observer
	private DatabaseObserver callObserver = new DatabaseObserver() {

		@Override
		public void onDataChanged(Object extra) {
			// The observer exists from construction, so a change reported before onCreateView has
			// built the adapter is ignored.
			if(adapter != null) {
				adapter.update(dbManager.getCallCursor());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__registro_layout, null);
		setMatchParentParamsToViewGroup(v);

		this.dbManager = DatabaseManager.getInstance(ctx);

		// Adapter
		this.adapter = new RegistroDbAdapter(ctx, this.dbManager.getCallCursor());
		// Registered only once the adapter exists; onDestroyView removes it again.
		this.dbManager.addCallObserver(callObserver);

		// List
		this.list = (ListView) v.findViewById(R.id.list);
		this.list.setAdapter(adapter);

		// Events
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Dettaglio
				Cursor cursor = (Cursor) adapter.getItem(position);
				// Columns are read by position in the call cursor: 1 as the contact id, 4 as the
				// phone number, 5 as the name.
				long contactId = cursor.getLong(1);
				String phone = cursor.getString(4);
				String name = cursor.getString(5);

				Intent i = new Intent(ctx, RegistroDetailsActivity.class);
				i.putExtra("__ID__", contactId);
				i.putExtra("__NAME__", name);
				i.putExtra("__NUMBER__", phone);

				// Started from the host activity, so the result arrives there under
				// TabbarActivity.DETAIL_REQUEST, not in this fragment.
				getActivity().startActivityForResult(i, TabbarActivity.DETAIL_REQUEST);
			}
		});

		return v;
	}

	@Override
	public void onDestroyView() {
		if(this.adapter != null) {
			try {
				// The adapter's current cursor is the latest one set by update(). Exceptions are
				// swallowed so observer removal and super.onDestroyView still run.
				this.adapter.getCursor().close();
			} catch (Exception e) {}
		}
		if(this.dbManager != null) {
			dbManager.removeCallObserver(callObserver);
		}
		super.onDestroyView();
	}

	@Override
	protected boolean enableSpiceManager() {
		return false;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__registroFragment);
	}
}
