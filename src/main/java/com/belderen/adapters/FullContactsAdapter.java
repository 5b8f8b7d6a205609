/*
 * Shows all contacts in a list divided by section header entries, and pins the header of the
 * section under the top row above the list. The contacts and header positions are copied at
 * construction, and refreshData replaces both and redraws. Each contact reports the position of
 * its own section header through getListSection. The pinned-header logic uses that position to
 * pick which header to show and to tell when the next header should push it up.
 */
package com.belderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverio.IPinnedHeader;
import com.selverio.ui.PinnedHeaderListView;
import com.belderen.R;
import com.belderen.models.contacts.Contact;
import com.belderen.models.contacts.ContactHeader;

import java.util.ArrayList;
import java.util.List;

public class FullContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

    int mCurrentSectionPosition = 0;
    int mNextSectionPosition = 0;

    /**
     * Copies of the caller's data. mListSectionPos holds the adapter positions of the header rows,
     * and getNextSectionPosition reads it in list order.
     */
    protected List<Integer> mListSectionPos = new ArrayList<>();
    protected List<Contact> mListItems = new ArrayList<>();

    LayoutInflater mLayoutInflater;
    Context mContext;

    private int headerHeight = AbsListView.LayoutParams.WRAP_CONTENT;

    public FullContactsAdapter(Context context, List<Contact> listItems, List<Integer> listSectionPos) {

        this.mContext = context;

        // The two inputs must agree: each header's index in listItems must appear in
        // listSectionPos, and each contact's getListSection must be one of those indices.
        mListItems.addAll(listItems);
        mListSectionPos.addAll(listSectionPos);

        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        return !(mListItems.get(position) instanceof ContactHeader);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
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

        // Hidden on an empty list, on a negative position, or when the position is a header row
        // itself.
        if (getCount() == 0 || position < 0
                || (mListSectionPos.indexOf(position) != -1)) {
            state = PINNED_HEADER_GONE; // hide
        } else {
            /*
             * State: 0 = Hide, 1 = Visible, 2 = (Push)Visible
             */
            mCurrentSectionPosition = getCurrentSectionPosition(position);
            // For example, with headers at [0, 5, 9], position 4 in section 0 has next section 5,
            // and 4 == 5 - 1, so the pinned header is pushed up; position 3 gives VISIBLE. In the
            // last section the next position equals the current one, so no row is pushed.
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

    /**
     * The section comes from the contact itself, so this relies on every item's getListSection
     * being kept in step with mListSectionPos.
     */
    public int getCurrentSectionPosition(int position) {
        return mListItems.get(position).getListSection();
    }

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

        // Reads the header entry at the section position and shows its name in the pinned view,
        // which must be a TextView.
        Contact contact = mListItems.get(mCurrentSectionPosition);

        header.setText(contact.getName());

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Replaces both lists together and then notifies; the new inputs must match each other as
     * required at construction.
     */
    public void refreshData(List<Contact> newContacts, List<Integer> newSectionPos) {

        this.mListItems.clear();
        this.mListSectionPos.clear();

        this.mListItems.addAll(newContacts);
        this.mListSectionPos.addAll(newSectionPos);

        notifyDataSetChanged();

    }

    private View manageNormalView(int position, View convertView) {

        View v = convertView;
        ViewHolder viewHolder;

        if (v == null) {

            viewHolder = new ViewHolder();

            v = mLayoutInflater.inflate(R.layout.adapter__fullcontact_item, null);
            viewHolder.image = (ImageView) v.findViewById(R.id.image);
            viewHolder.name = (TextView) v.findViewById(R.id.name);

            v.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) v.getTag();

        }

        Contact c = mListItems.get(position);
        viewHolder.name.setText(c.getName());

        // A missing thumbnail URI falls back to a placeholder, which also replaces a recycled
        // row's previous picture.
        if (c.getImageThumb() != null) {
            viewHolder.image.setImageURI(c.getImageThumb());
        } else {
            viewHolder.image.setImageResource(R.drawable.contact_image_placeholder);
        }

        return v;
    }

    private View manageHeaderView(int position, View convertView) {

        View v = convertView;
        TextView header;

        // New header views get full width and the headerHeight height, since inflating with a null
        // parent gives no layout params.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.adapter__section_item, null);
            AbsListView.LayoutParams params = new
                    AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    headerHeight);

            v.setLayoutParams(params);
        }

        header = (TextView) v;
        header.setText(mListItems.get(position).toString());

        return v;

    }

    class ViewHolder {
        protected TextView name;
        protected ImageView image;
    }
}
