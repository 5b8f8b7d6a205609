/*
 * Backs a list view with message records kept in the list the caller passed in, drawing each row
 * with the message text and its formatted date on a background that alternates between two
 * colours. getView reuses row views through a holder stored in the view tag. add and refresh
 * change that same list object and then notify the list view so it redraws.
 */
package com.belderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.db.MessageDBItem;
import com.belderen.ws.DataManager;

import java.util.List;

public class DetailsMessageAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so add and refresh also change the caller's list.
     */
    private List<MessageDBItem> items;
    private DataManager dm = DataManager.getInstance();

    public DetailsMessageAdapter(List<MessageDBItem> items) {
        super();
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        Context ctx = parent.getContext();

        // A null convertView means there is no recycled row. The layout is inflated once and its
        // child views are cached in a holder kept as the tag, so later calls only read the tag
        // back.
        if (v == null) {

            LayoutInflater inflater = LayoutInflater.from(ctx);
            v = inflater.inflate(R.layout.adapter__messagedetails_item, null);

            holder = new ViewHolder();
            holder.container = v.findViewById(R.id.container);
            holder.date = (TextView) v.findViewById(R.id.date);
            holder.body = (TextView) v.findViewById(R.id.body);

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();

        }

        // Even positions take bg1 and odd positions take bg2; for example, position 3 gives 3 % 2
        // = 1, so bg2. The colour is set on every call because a recycled row may still carry the
        // other colour.
        int bg = ctx.getResources().getColor(position % 2 == 0 ? R.color.messageDetails__bg1 : R.color.messageDetails__bg2);
        holder.container.setBackgroundColor(bg);

        MessageDBItem item = items.get(position);
        if (item != null) {
            holder.body.setText(item.getMessage());
            holder.date.setText(item.getDateFormatted());
        }

        return v;
    }

    public void add(MessageDBItem newMessage) {
        this.items.add(newMessage);
        notifyDataSetChanged();
    }

    public void refresh(List<MessageDBItem> newItems) {

        // Empties and refills the same list object rather than swapping in newItems, so the
        // caller's reference stays in step with the adapter.
        this.items.clear();
        this.items.addAll(newItems);

        notifyDataSetChanged();

    }

    class ViewHolder {
        protected View container;
        protected TextView date;
        protected TextView body;
    }

}
