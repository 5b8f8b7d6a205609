/*
 * Shows favourite contacts under a single section header that is inserted at the front of the
 * caller's list and pinned above the list while scrolling. mOriListItems is that full list, and
 * mListItems is a working copy that performSearch rebuilds from it. The pinned-header list view
 * calls getPinnedHeaderState and configurePinnedHeader, and onScroll forwards each scroll to that
 * view. performSearch changes the rows without notifying, so refresh(false) must follow it for the
 * list to redraw.
 */
package com.belderen.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverio.IPinnedHeader;
import com.selverio.ui.PinnedHeaderListView;
import com.belderen.R;
import com.belderen.models.contacts.ContactHeader;
import com.belderen.models.contacts.FavoriteContact;
import com.belderen.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader, Filterable {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    /**
     * One past the highest type, so getViewTypeCount returns 2 and the list keeps separate recycle
     * pools for header rows and contact rows.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

    /**
     * Overwritten on every pinned-header query; they keep only the most recent computed positions.
     */
    int mCurrentSectionPosition = 0;
    int mNextSectionPosition = 0;

    /**
     * Adapter positions of section header rows. The constructor adds only 0, the index of the
     * inserted header.
     */
    protected List<Integer> mListSectionPos;

    protected List<FavoriteContact> mListItems;
    /**
     * mOriListItems always keeps every contact, while searches clear and refill only mListItems,
     * so filtering never loses entries.
     */
    protected List<FavoriteContact> mOriListItems;

    LayoutInflater mLayoutInflater;
    Context mContext;

    private int headerHeight = AbsListView.LayoutParams.WRAP_CONTENT;

    public FavoriteContactAdapter(Context context, List<FavoriteContact> listItems) {

        this.mContext = context;
        this.mOriListItems = listItems;

        mListSectionPos = new ArrayList<Integer>();

        mListSectionPos.add(0);
        // This insert goes into the caller's own list, so afterwards the caller also sees the
        // header as its first element.
        mOriListItems.add(0, new ContactHeader(context.getString(R.string.preferiti)));

        mListItems = new ArrayList<FavoriteContact>(mOriListItems);

        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header height in pixels from a dimension resource, replacing the WRAP_CONTENT default
        // before any header view is inflated.
        headerHeight = this.mContext.getResources().getDimensionPixelSize(R.dimen.sectionHeaderHeight);

    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report themselves as disabled; because areAllItemsEnabled returns false, the
        // list checks this for each position.
        return !(mListItems.get(position) instanceof ContactHeader);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // These values must stay 0 and 1, below TYPE_MAX_COUNT.
        return (mListItems.get(position) instanceof ContactHeader) ? TYPE_SECTION
                : TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type chosen here also selects the recycle pool that convertView came from, so header
        // rows never receive a contact row's view and the casts in the helpers hold.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_ITEM:

                convertView = manageNormalView(position, convertView);

                break;

            case TYPE_SECTION:

                convertView = manageHeaderView(position, convertView);
                break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {

        int state;

        // The pinned header is hidden on an empty list, on a negative position, or when the
        // position is a header row itself (only 0 here).
        if (getCount() == 0 || position < 0
                || (mListSectionPos.indexOf(position) != -1)) {
            state = PINNED_HEADER_GONE; // hide
        } else {
            /*
             * State: 0 = Hide, 1 = Visible, 2 = (Push)Visible
             */
            mCurrentSectionPosition = getCurrentSectionPosition(position);
            // With one section, current is 0 and the next section is also 0, so the push check
            // compares position with -1 and never matches. Every non-header position therefore
            // gives VISIBLE.
            mNextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);

            if (mNextSectionPosition != -1
                    && position == mNextSectionPosition - 1) {
                state = PINNED_HEADER_PUSHED_UP; // push
            } else {
                state = PINNED_HEADER_VISIBLE; // visible
            }

        }

        return state;

    }

    public int getCurrentSectionPosition(int position) {

        // the only section is the favourites header at position 0
        return 0;
    }

    /**
     * Looks up the entry after the current section in mListSectionPos, and for the last section
     * returns that section's own position. For example, sections [0, 5, 9] with current 5 give 9,
     * and current 9 gives 9.
     */
    public int getNextSectionPosition(int currentSectionPosition) {

        int nextSectionPosition = -1;
        int indexCurSec = mListSectionPos.indexOf(currentSectionPosition);

        if (indexCurSec + 1 < mListSectionPos.size()) {

            nextSectionPosition = mListSectionPos.get(indexCurSec + 1);

        } else {

            nextSectionPosition = mListSectionPos.get(indexCurSec);
        }

        return nextSectionPosition;
    }

    @Override
    public void configurePinnedHeader(View v, int position) {

        TextView header = (TextView) v;

        mCurrentSectionPosition = getCurrentSectionPosition(position);

        // The pinned view must be a TextView; its text is the name of the item at the section
        // position, which is the header entry at index 0.
        FavoriteContact contact = mListItems.get(mCurrentSectionPosition);

        header.setText(contact.getName());

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A pinned-header list view repositions its header from the first visible row on each
        // scroll; other list types are left alone.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * A null or empty query restores every row. Otherwise the header at index 0 is kept, and each
     * contact whose name contains the query, compared in lower case with the default locale, is
     * added; for example, "an" matches "Anna". The list view is not notified here, and
     * refresh(true) would undo the filter.
     */
    public void performSearch(String query) {

        mListItems.clear();

        if (query == null || query.isEmpty()) {

            mListItems.addAll(mOriListItems);

        } else {
            // aggiungo l'header "preferiti"
            mListItems.add(mOriListItems.get(0));
            // Starts at 1 because index 0 of the full list is the header, which was already added
            // above.
            for (int i = 1; i < mOriListItems.size(); i++) {

                FavoriteContact fc = mOriListItems.get(i);
                if (fc.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                    mListItems.add(fc);
                }
            }

        }

    }

    private View manageNormalView(int position, View convertView) {

        View v = convertView;
        ViewHolder holder;

        if (v == null) {

            holder = new ViewHolder();

            v = mLayoutInflater.inflate(R.layout.adapter__favorite_contact_item, null);
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.contact = (TextView) v.findViewById(R.id.name);
            holder.rate = (TextView) v.findViewById(R.id.rate);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();

        }

        FavoriteContact contact = mListItems.get(position);
        if (contact != null) {

            Tools.setImageUriIntoImageView(contact.getImageThumb(), holder.image);

            String name = contact.getName();
            String number = contact.getFavoriteNumber();
            // Name and number share one TextView split by a newline. With name "Anna" (length 4)
            // and number "123", the label is "Anna\n123"; the name style covers 0 to 4 and the
            // number style covers 5 to 8, skipping the newline at index 4.
            SpannableString lbl = new SpannableString(name + "\n" + number);

            TextAppearanceSpan nameSpan = new TextAppearanceSpan(mContext, R.style.adapter_rubricaText);
            TextAppearanceSpan numberSpan = new TextAppearanceSpan(mContext, R.style.contactDetails_numberType);

            int sep = name.length();

            lbl.setSpan(nameSpan, 0, sep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lbl.setSpan(numberSpan, sep + 1, lbl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.contact.setText(lbl);

            String cost = contact.getCost();
            // The rate is shown only when a cost string is present, with a flag image loaded
            // synchronously as its left drawable; otherwise the rate is removed from layout. Both
            // branches set visibility because the row may be recycled.
            if (!cost.isEmpty()) {
                holder.rate.setVisibility(View.VISIBLE);
                holder.rate.setText(cost);

                Drawable dr = new BitmapDrawable(mContext.getResources(), ImageLoader.getInstance().loadImageSync(contact.getFlagName()));
                holder.rate.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);

            } else {
                holder.rate.setVisibility(View.GONE);
            }
        }

        return v;
    }

    private View manageHeaderView(int position, View convertView) {

        View v = convertView;

        // Inflating with a null parent leaves no layout params, so new header views get full width
        // and the headerHeight height here.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.adapter__section_item, null);
            AbsListView.LayoutParams params = new
                    AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    headerHeight);

            v.setLayoutParams(params);
        }

        TextView header = (TextView) v;
        header.setText(mListItems.get(position).toString());

        return v;

    }

    class ViewHolder {
        ImageView image;
        TextView contact;
        TextView rate;
    }

    /**
     * Both getters return the live internal lists, so changes made through them alter what the
     * adapter shows.
     */
    public List<Integer> getListSectionPos() {
        return mListSectionPos;
    }

    public List<FavoriteContact> getList() {

        return mListItems;
    }

    /**
     * With true, any search result is discarded by copying the full list back; with false, the
     * current, possibly filtered, rows are kept. Both cases then notify the list view.
     */
    public void refresh(boolean onlyPreferiti) {

        if (onlyPreferiti) {
            mListItems.clear();
            mListItems.addAll(mOriListItems);
        }

        notifyDataSetChanged();
    }

}
