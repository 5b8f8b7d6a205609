/*
 * Lists stored conversations from DatabaseManager and opens DetailMessageActivity either for a
 * chosen conversation or for a new message. When the view is created, it registers a conversation
 * observer that refills the adapter whenever the database reports a change. onDestroyView removes
 * that observer, so each view registration is paired with one removal.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belderen.R;
import com.belderen.activities.DetailMessageActivity;
import com.belderen.adapters.MessageListAdapter;
import com.belderen.data.DatabaseManager;
import com.belderen.interfaces.DatabaseObserver;
import com.belderen.models.ConversationItem;

import java.util.List;

public class MessageListFragment extends AbstractFragment {

	private MessageListAdapter adapter;
	private View newMessage;
	private ListView messageList;

	private DatabaseManager dbManager;

	/**
	 * Fetches the whole conversation list again on each change instead of applying the change; the
	 * null check covers calls that arrive before the adapter exists.
	 */
	protected DatabaseObserver conversationObserver = new DatabaseObserver() {

		@Override
		public void onDataChanged(Object extra) {
			if (adapter != null) {
				adapter.update(dbManager.getConversationItems());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dbManager = DatabaseManager.getInstance(ctx);
		// Registered before the list is read, so a change that lands during setup still refreshes
		// the adapter.
		dbManager.addConversationObserver(conversationObserver);
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__messagelist_layout, null);
		setMatchParentParamsToViewGroup(v);

		final List<ConversationItem> conversations = dbManager.getConversationItems();

		adapter = new MessageListAdapter(conversations);

		newMessage = v.findViewById(R.id.newMessage);
		newMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 stands for "no conversation" and leads to the new-message type.
				openDetailMessage(-1);
			}
		});

		messageList = (ListView) v.findViewById(R.id.list);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the clicked row position to an item of the list read when the view was
				// created.
				ConversationItem cItem = conversations.get(position);
				openDetailMessage(cItem.getId());
			}
		});

		return v;
	}

	private void openDetailMessage(long conversationId) {
		// 0 = new message, 1 = existing conversation
		int type = (conversationId <= 0) ? DetailMessageActivity.TYPE_NEW : DetailMessageActivity.TYPE_CONVERSATION;
		Intent intent = new Intent(getActivity().getApplicationContext(), DetailMessageActivity.class);
		intent.putExtra("_TYPE_", type);
		// Example: id 42 sends TYPE_CONVERSATION plus extra 42, while -1 or 0 send TYPE_NEW with
		// no id extra.
		if (conversationId > 0) {
			intent.putExtra("_CONVERSATIONID_", conversationId);
		}
		startActivity(intent);
	}

	@Override
	protected boolean enableSpiceManager() {
		return false;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__messageListFragment);
	}

	@Override
	public void onDestroyView() {
		dbManager.removeConversationObserver(conversationObserver);
		super.onDestroyView();
	}
}
