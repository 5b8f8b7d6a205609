/*
 * Adapter for message rows laid out with an image, recipient, date and body, binding each
 * message's body and formatted time. It owns a private list that starts empty, and refresh empties
 * it and notifies the list view.
 */
package com.belderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.MessageItem;
import com.belderen.ws.DataManager;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapterWithImage extends BaseAdapter {

    /**
     * Created here and never handed out, so only this class can change its contents.
     */
    private List<MessageItem> items = new ArrayList<>();
    private DataManager dm = DataManager.getInstance();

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

        // A null convertView means there is no recycled row; the layout is inflated once and its
        // four child views are cached in a holder kept as the tag.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            v = inflater.inflate(R.layout.adapter__message_item_with_image, null);
            holder = new ViewHolder();
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.to = (TextView) v.findViewById(R.id.to);
            holder.date = (TextView) v.findViewById(R.id.date);
            holder.body = (TextView) v.findViewById(R.id.body);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        MessageItem item = items.get(position);
        // Only the body and formatted time are set from the message.
        if (item != null) {
            holder.body.setText(item.getBody());
            holder.date.setText(item.getWhenFormatted());
        }

        return v;
    }

    /**
     * Empties the list and notifies, so the list view drops every row.
     */
    public void refresh() {
        items.clear();
        notifyDataSetChanged();
    }

    class ViewHolder {
        protected ImageView image;
        protected TextView to;
        protected TextView date;
        protected TextView body;
    }

}
