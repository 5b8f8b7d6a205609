/*
 * Lists conversations, with each row showing the recipient label, the last message text and its
 * formatted date. Rows are reused through a holder kept in the view tag. update refills the list
 * given at construction in place and then asks the list view to redraw.
 */
package com.belderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.ConversationItem;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private List<ConversationItem> items;

    public MessageListAdapter(List<ConversationItem> items) {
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

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // text views are cached in a holder stored as the tag.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            v = inflater.inflate(R.layout.adapter__message_item, null);
            holder = new ViewHolder();
            holder.to = (TextView) v.findViewById(R.id.to);
            holder.date = (TextView) v.findViewById(R.id.date);
            holder.body = (TextView) v.findViewById(R.id.body);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        ConversationItem item = items.get(position);
        // A null entry skips binding for that row.
        if (item != null) {
            holder.to.setText(item.getRecipientLabel());
            holder.body.setText(item.getLastMsg());
            holder.date.setText(item.getLastMsgDateFormatted());
        }

        return v;
    }

    /**
     * Clears and refills the same list object passed to the constructor, so the caller's list
     * changes as well.
     */
    public void update(List<ConversationItem> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    class ViewHolder {
        protected TextView to;
        protected TextView date;
        protected TextView body;
    }

}
