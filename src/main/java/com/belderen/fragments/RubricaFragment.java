/*
 * Shows the address book as two segments, the full contact list and a favourites list, that share
 * one PinnedHeaderListView. updateToAllContacts and updateToFavourites swap its adapter, index bar
 * data and scroll listener. Favourites come from DatabaseManager and dbObserver keeps them
 * current, while updateFavorites asks DataManager for each favourite's cost and uses CounterObj to
 * refresh the favourites adapter once every entry is accounted for. Searches run only on the
 * keyboard's search action and go to the active segment's filter, whose callback refreshes that
 * adapter and the index bar. Tapping a row loads the contact from ContactManager and opens
 * ContactDetailsActivity.
 */
package com.belderen.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selverio.ui.IndexBarView;
import com.selverio.ui.PinnedHeaderListView;
import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.ContactDetailsActivity;
import com.belderen.activities.ContattiListActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.adapters.FavoriteContactAdapter;
import com.belderen.adapters.FullContactsAdapter;
import com.belderen.components.AllContactsFilter;
import com.belderen.components.FavoriteContactsFilter;
import com.belderen.data.ContactManager;
import com.belderen.data.DatabaseManager;
import com.belderen.interfaces.CustomAction;
import com.belderen.interfaces.CustomActionWithData;
import com.belderen.interfaces.DatabaseObserver;
import com.belderen.models.ContactListBundle;
import com.belderen.models.Profile;
import com.belderen.models.contacts.Contact;
import com.belderen.models.contacts.ContactHeader;
import com.belderen.models.contacts.FavoriteContact;
import com.belderen.models.ws.WSContactCost;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;

import java.util.List;

public class RubricaFragment extends AbstractFragment {	

	// Activity
	private ContactManager contactManager;
	/**
	 * Full contact list from ContactManager; also given to cAdapter and to the index bar for the
	 * full segment.
	 */
	private List<Contact> contacts;

	// Fav
	private List<FavoriteContact> favContacts;

	// Adapter
	private FullContactsAdapter cAdapter;	
	/**
	 * Shows favContacts; dbObserver and updateFavorites change that list and then refresh this
	 * adapter.
	 */
	private FavoriteContactAdapter favAdapter;

	// Profile
	private Profile profile;
	private DataManager dataManager;

	// Db
	private DatabaseManager dbManager;

	// Header
	private View pinnedHeaderView;
	private	IndexBarView indexBarView;
	private View previewTextView;

	private AllContactsFilter allContactFilter;
	private FavoriteContactsFilter favContactFilter;

	// Layout
	private int selectedTextColor;
	private int idleTextColor;
	// Layout
	private EditText search;
	private View add;
	/**
	 * Used as indexes into segments and as values of currSegment: FAV_SEGMENT pairs with
	 * R.id.favourites and FULL_SEGMENT with R.id.contacts.
	 */
	private final int FAV_SEGMENT = 0, FULL_SEGMENT = 1;

	// List view components
	private PinnedHeaderListView lv;
	private int currSegment = FULL_SEGMENT;
	/**
	 * Last query applied in each segment, written back into the search box when the user switches
	 * segment.
	 */
	private String currSearchAll = "", currSearchFav = "";

	// Segments
	private RadioButton[] segments = new RadioButton[2];

	// ###########
	// # METHODS #
	// ###########

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__rubrica_layout, null);
		setMatchParentParamsToViewGroup(v);

		this.contactManager = ContactManager.getInstance(ctx);
		this.dataManager = DataManager.getInstance();
		this.profile = Profile.getInstance(ctx);
		this.dbManager = DatabaseManager.getInstance(ctx);
		dbManager.addFavoriteObserver(dbObserver);

		// Init list
		this.contacts = this.contactManager.getAllContactObj();
		this.favContacts = this.dbManager.getAllFavorites();

		this.cAdapter = new FullContactsAdapter(ctx, contacts, contactManager.getHeadersPos());
		this.favAdapter = new FavoriteContactAdapter(ctx, this.favContacts);

		// Starts cost requests for favourites that have no cost yet.
		updateFavorites();

		// Layout
		this.selectedTextColor = getResources().getColor(R.color.component__selector_selectedTextColor);
		this.idleTextColor = getResources().getColor(R.color.component__selector_idleTextColor);

		RadioGroup segmentedBar = (RadioGroup) v.findViewById(R.id.segmentedBar);

		// Segmented bar
		segmentedBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any id other than R.id.favourites counts as the full list.
				if(checkedId == R.id.favourites) {
					updateToFavourites();
				} else {
					updateToAllContacts();
				}

				// Runs after the switch because it colors the buttons from the currSegment just
				// set.
				updateSegmentedUI();
			}
		});

		this.segments[FAV_SEGMENT] = (RadioButton) v.findViewById(R.id.favourites);
		this.segments[FULL_SEGMENT] = (RadioButton) v.findViewById(R.id.contacts);


		this.search = (EditText) v.findViewById(R.id.search);

		this.search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean performed = false;
				// Only the keyboard search action runs a search; other actions return false, so
				// default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					v.clearFocus();

					// Close keyboard after done button pressed
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Launch search
					onSearchPerformed(search.getText().toString());
					performed = true;
				}
				return performed;
			}
		});

		this.add = v.findViewById(R.id.add);
		this.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddClicked();
			}
		});

		// List view
		this.lv = (PinnedHeaderListView) v.findViewById(R.id.contactList);
		// Setup, pinned headers
		this.pinnedHeaderView = inflater.inflate(R.layout.adapter__section_item, lv, false);
		// Setup index bar
		this.indexBarView = (IndexBarView) inflater.inflate(R.layout.lib__index_bar_view, lv, false);
		// Setup section preview.
		this.previewTextView = inflater.inflate(R.layout.lib__preview_view, lv, false);
		// Add pinned header
		this.lv.setPinnedHeaderView(pinnedHeaderView);

		// Uses lv, indexBarView, previewTextView, search and cAdapter, so it must stay after they
		// are set above.
		updateToAllContacts();
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Contact contact = null;
				String currId;
				// In the full segment the row comes from cAdapter; in the favourites segment
				// position is used directly as an index into favContacts.
				if(currSegment == FULL_SEGMENT) {
					contact = (Contact) cAdapter.getItem(position); 
					currId = String.valueOf(contact.getId());
				} else {
					currId = String.valueOf(favContacts.get(position).getRecordId());
				}

				// Get contact info
				if(contact != null) {
					// The list's Contact is reused and only its phones are taken from the full
					// entry looked up by id.
					Contact infoContact = ContactManager.getInstance(ctx).getContactEntry(currId);
					contact.setPhones(infoContact.getPhones());
				} else {
					contact = ContactManager.getInstance(ctx).getContactEntry(currId);
				}

				// Favourites take name and images from the stored favorite
				if(currSegment != FULL_SEGMENT) {
					FavoriteContact fav = favContacts.get(position);
					contact.setName(fav.getName());
					contact.setImageThumb(fav.getImageThumbValue());
					contact.setImage(fav.getImageValue());
				}

				Intent i = new Intent(getActivity().getApplicationContext(), ContactDetailsActivity.class);
				i.putExtra("_CONTACT_", contact);

				if(getActivity() instanceof ContattiListActivity) {
					i.putExtra("_READONLY_", true);
				}

				getActivity().startActivityForResult(i, TabbarActivity.DETAIL_REQUEST);
			}
		});

		// Default tab is full contact list
		segmentedBar.check(this.segments[this.currSegment].getId());

		// Filter
		this.allContactFilter = new AllContactsFilter(this.contactManager, new CustomActionWithData() {

			@Override
			public void performActionWithData(Object data) {
				// Results arrive as a ContactListBundle; its list and section positions replace
				// both cAdapter's data and the index bar's, so the two stay aligned.
				if(data != null && data instanceof ContactListBundle) {
					ContactListBundle bundle = (ContactListBundle) data;
					cAdapter.refreshData(bundle.contactList, bundle.sectionListPos);
					indexBarView.setData(lv, bundle.contactList, bundle.sectionListPos);
				}
			}
		});

		this.favContactFilter = new FavoriteContactsFilter(this.favAdapter, new CustomAction() {

			@Override
			public void performAction() {
				favAdapter.refresh(false);
				// The index bar is rebuilt from favAdapter's list after the refresh so its
				// sections match what is shown.
				indexBarView.setData(lv, favAdapter.getList(), favAdapter.getListSectionPos());
			}
		});

		return v;
	}

	/**
	 * Database observer.
	 * If an element has been added then add it to the fav list.
	 * If an element has been removed then remove it from the favlist.
	 */
	private DatabaseObserver dbObserver = new DatabaseObserver() {

		@Override
		public void onDataChanged(Object extra) {
			// A Long extra is the id of a removed favorite, matched against getId(); a
			// FavoriteContact extra is a newly added one.
			if(extra instanceof Long) {
				long id = (Long) extra;
				boolean trovato = false;
				// Stops at the first match, so at most one entry is removed; with no match the
				// list is unchanged but is still refreshed.
				for(int i = 0; i < favContacts.size() && !trovato; i++) {
					if(id == favContacts.get(i).getId()) {
						favContacts.remove(i);
						trovato = true;
					}
				}
				favAdapter.refresh(true);
			} else if (extra instanceof FavoriteContact) {
				FavoriteContact c = (FavoriteContact) extra;
				// Inserted at index 1, after the first entry; updateFavorites then fetches its
				// cost, and that path refreshes the adapter through counter.
				favContacts.add(1, c);
				updateFavorites();
			}
		}
	};

	@Override
	public void onDestroyView() {
		dbManager.removeFavoriteObserver(dbObserver);

		super.onDestroyView();
	}

	@Override
	protected boolean enableSpiceManager() {
		// Returns true; the rate requests in updateFavorites pass spiceManager to DataManager.
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__rubricaFragment);
	}

	// WS requests
	private void updateFavorites() {
		// The target counts every entry, headers included, because each entry leads to one
		// counter.increase: headers and entries that already have a cost at once, the others when
		// their request's callback runs, success or not. Example: 4 entries, 2 lacking a cost,
		// give 2 immediate increases and 2 from callbacks, and the fourth triggers
		// favAdapter.refresh(true). With an empty list the target is 0 and nothing increases it,
		// so no refresh comes from here.
		final int fSize = favContacts.size();
		counter.set(fSize);

		for(final FavoriteContact f : favContacts) {

			if(!(f instanceof ContactHeader) && f.getCost().isEmpty()) {

				// Retrieve rate
				dataManager.getContactRate(spiceManager, Tools.completeNumber(ctx, f.getFavoriteNumber()), profile, new ResourceCallback() {

					@Override
					public void callback(boolean success, Object result) {   
						// success == false means that problems occourred
						if(success) {
							WSContactCost cost = (WSContactCost) result;
							f.setCost(cost.getCost());
							f.setFlagName(cost.getFlagPath());
						}
						counter.increase();
					}
				});
			} else {
				// Header or already set cost
				counter.increase();
			}
		}
	}

	// UI
	private void updateSegmentedUI() {
		for(int i = 0; i < this.segments.length; i++) {
			this.segments[i].setTextColor((i == this.currSegment)? this.selectedTextColor : this.idleTextColor);
		}
	}

	private void updateToFavourites() {

		// The index bar is hidden for favourites, but its data and the preview view are still set
		// so lv matches this adapter.
		this.lv.setAdapter(this.favAdapter);
		this.lv.setIndexBarVisibility(false);

		this.indexBarView.setData(this.lv, this.favAdapter.getList(), this.favAdapter.getListSectionPos());
		this.lv.setIndexBarView(indexBarView);
		this.lv.setPreviewView(previewTextView);

		// The active adapter is also lv's scroll listener and is replaced on every switch.
		this.lv.setOnScrollListener(this.favAdapter);

		// Update values
		this.search.setText(this.currSearchFav);

		// Update segment index
		this.currSegment = FAV_SEGMENT;
	}

	private void updateToAllContacts() {

		this.lv.setAdapter(this.cAdapter);
		this.lv.setIndexBarVisibility(true);

		this.indexBarView.setData(this.lv, this.contacts, this.contactManager.getHeadersPos());
		this.lv.setIndexBarView(indexBarView);
		this.lv.setPreviewView(previewTextView);

		this.lv.setOnScrollListener(this.cAdapter);

		// Update values
		this.search.setText(this.currSearchAll);

		// Update segment index
		this.currSegment = FULL_SEGMENT;
	}

	// EVENTS
	private void onAddClicked() {
		Tools.createNewContact(getActivity(), null);
	}

	private void onSearchPerformed(String query) {

		if(this.currSegment == FULL_SEGMENT) {
			// A null query does nothing; the query is stored only once it is handed to the filter,
			// so switching back restores it.
			if(this.cAdapter != null && query != null) {
				this.allContactFilter.filter(query);
				this.currSearchAll = query;
			}
		} else {
			if(this.favAdapter != null && query != null ){
				this.favContactFilter.filter(query);
				this.currSearchFav = query;
			}
		}
	}

	/**
	 * Counts completions toward a target and runs action when the count reaches it. set must be
	 * called first; once the action fires, target goes back to -1, so any further increase throws
	 * until set is called again.
	 */
	class CounterObj {

		private int counter;
		private int target = -1;
		private CustomAction action;

		public CounterObj(CustomAction action) {
			this.action = action;
		}

		public void set(int target) {
			this.target = target;
			this.counter = 0;
		}

		/**
		 * Example: after set(3), the third call prints 3/3, runs the action and resets target.
		 */
		public synchronized void increase() {

			if(this.target == -1) {
				throw new RuntimeException("Please call set(int target) before use the object");
			}

			this.counter++;
			System.out.println("\t - "+this.counter+"/"+this.target);
			if(this.counter == this.target) {
				this.action.performAction();
				// Resets 
				this.target = -1;
			}
		}
	}

	/**
	 * Each completed cost round ends with favAdapter.refresh(true).
	 */
	private CounterObj counter = new CounterObj(new CustomAction() {

		@Override
		public void performAction() {
			favAdapter.refresh(true);
		}
	});
}
