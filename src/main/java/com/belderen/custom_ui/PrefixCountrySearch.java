/*
 * Builds its own children in code, a search EditText above a ListView, both served by one
 * PrefixCountrySearchAdapter. Each edit passes the whole field text to adapter.search, and a tap
 * casts the adapter's item at that position to Country and hands it to the observer set through
 * setItemClickedObserver. The searchAll flag is read once from the layout attributes and fixed for
 * the adapter's life.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belderen.R;
import com.belderen.adapters.PrefixCountrySearchAdapter;
import com.belderen.adapters.interfaces.ItemClickedObserverInterface;
import com.belderen.models.ws.Country;

/**
 * Search field over the list of countries (all of them with searchAll, else the sign-up ones); a
 * tapped country is handed to the observer.
 */
public class PrefixCountrySearch extends LinearLayout {

	protected EditText search;
	protected ListView list;
	protected PrefixCountrySearchAdapter adapter;

	private ItemClickedObserverInterface<Country> observer;

	public PrefixCountrySearch(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The TypedArray is recycled in finally even if reading fails; without the attribute
		// searchAll is false.
		TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PrefixCountrySearch, 0, 0);
		boolean searchAll;
		try {
			searchAll = styles.getBoolean(R.styleable.PrefixCountrySearch_searchAll, false);
		} finally {
			styles.recycle();
		}

		setOrientation(VERTICAL);
		search = new EditText(context);
		search.setHint(R.string.cerca);
		// The field takes only its own height; the list, added second, fills the rest of the
		// vertical layout.
		addView(search, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		list = new ListView(context);
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		adapter = new PrefixCountrySearchAdapter(searchAll);
		list.setAdapter(adapter);

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged acts, so each edit searches once on the final text.
				adapter.search(s.toString());
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before an observer is set are dropped.
				if (observer != null) {
					observer.onItemClicked((Country) adapter.getItem(position));
				}
			}
		});
	}

	public void setItemClickedObserver(ItemClickedObserverInterface<Country> observer) {
		this.observer = observer;
	}
}
