/*
 * Lists the recorded calls of one contact or number, under a header row that hands the number back
 * to the calling activity. The contact id, name and number arrive as arguments and survive
 * recreation through the saved state. onCreateView picks the call query, builds a styled header
 * and fills the list through RecentCallItemAdapter. Tapping the header ends the activity with the
 * number as its result.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.activities.TabbarActivity;
import com.belderen.adapters.RecentCallItemAdapter;
import com.belderen.data.DatabaseManager;
import com.belderen.models.CallEntry;

import java.util.List;

public class RegistroDetailsFragment extends AbstractFragment {

	protected DatabaseManager		dbManager;
	protected RecentCallItemAdapter	adapter;
	protected ListView				list;
	protected long					contactId;
	protected String				name;
	protected String				number;


	@Override
	protected boolean enableSpiceManager() {
		return false;
	}


	@Override
	protected String getViewLabel() {
		return getString(R.string.path__registroDetailsFragment);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over arguments, so recreation keeps the same contact. With
		// neither, contactId stays 0 and name and number stay null.
		final Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
		if (bundle != null) {
			contactId = bundle.getLong("__ID__");
			name = bundle.getString("__NAME__");
			number = bundle.getString("__NUMBER__");
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These are the same keys that onCreate reads back.
		outState.putLong("__ID__", contactId);
		outState.putString("__NAME__", name);
		outState.putString("__NUMBER__", number);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__registrodetails_layout, null);

		dbManager = DatabaseManager.getInstance(ctx);
		setMatchParentParamsToViewGroup(v);

		final List<CallEntry> entries;
		// A number that is not a contact (id 0) is looked up by the number itself.
		if (contactId > 0) {
			entries = dbManager.getCallsFromCallerId(contactId);
		} else {
			entries = dbManager.getCallsFromNumber(number);
		}

		// The inflated root must be a ListView; this is the only place list is assigned.
		if (v instanceof ListView)
			list = (ListView) v;

		final View header = inflater.inflate(R.layout.component__registrodetails_header, null);
		final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ctx.getResources().getDimensionPixelSize(R.dimen.registroDetails__headerHeight));
		header.setLayoutParams(lp);

		final TextView label = (TextView) header.findViewById(R.id.contact);
		final TextAppearanceSpan nameSpan = new TextAppearanceSpan(ctx, R.style.messageList__to);
		final TextAppearanceSpan numberSpan = new TextAppearanceSpan(ctx, R.style.messageList__body);

		// Without a name, only the number is shown, in the name style. With one, name Ann and
		// number 555 give "Ann\n555": div is 3, the name style covers 0 to 3 and the number style
		// 4 to 7, skipping the newline.
		SpannableString lbl;
		if (name == null) {
			lbl = new SpannableString(number);
			lbl.setSpan(nameSpan, 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			lbl = new SpannableString(new StringBuilder(name).append("\n").append(number).toString());
			final int div = name.length();

			lbl.setSpan(nameSpan, 0, div, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			lbl.setSpan(numberSpan, div + 1, lbl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		label.setText(lbl);

		// The header is added before setAdapter, which older ListView versions require.
		list.addHeaderView(header);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the header reacts to taps; taps on call rows do nothing.
				if (view == header) {
					onCallPressed(number);
				}
			}
		});

		adapter = new RecentCallItemAdapter(ctx, entries);
		list.setAdapter(adapter);

		return v;
	}


	private void onCallPressed(String number) {
		final Activity parent = getActivity();
		// The activity's own launching intent is reused as the result data. It carries the number
		// under __NUMBER_TOCALL__ with the result code CALL_RESPONSE.
		final Intent data = parent.getIntent();
		data.putExtra("__NUMBER_TOCALL__", number);

		parent.setResult(TabbarActivity.CALL_RESPONSE, data);
		parent.finish();
	}

}
