/*
 * Binds recent-call rows from Tools.getRecentCalls to a name, number and date layout. Instances
 * are built only through createAdapter, which picks the constructor by platform level and then
 * sets the cursor, context and inflater fields that newView and update depend on. update runs the
 * query again and swaps the new cursor in, and changeCursor closes the old one.
 */
package com.belderen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.utils.Tools;

import java.util.Date;

public class RegistroAdapter extends CursorAdapter {

    protected Cursor c;
    protected Context ctx;
    protected LayoutInflater inflater;

    private RelativeLayout.LayoutParams lpOri;
    private RelativeLayout.LayoutParams lpModded;
    
    public static RegistroAdapter createAdapter(final Context context) {
    	final Cursor c = Tools.getRecentCalls(context);
    	// Writes the number of recent-call rows to standard output.
    	System.out.println(" C: " +c.getCount());
    	final RegistroAdapter instance;
    	if (Tools.isAtLeastHoneyComb()) {
    		// flags value with neither auto-requery nor content observer bit set
    		instance = new RegistroAdapter(context, c, 
    				Integer.MIN_VALUE);
    	} else {
    		instance = new RegistroAdapter(context, c, false);
    	}
    	
    	// newView uses inflater and update uses ctx, so both must be set before the list draws or
    	// refreshes.
    	instance.c = c;
        instance.ctx = context;
        instance.inflater = LayoutInflater.from(context);
        return instance;
    }
    
    /**
     * Form used below HoneyComb; false turns off automatic requery.
     */
    private RegistroAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }
    
    @SuppressLint("NewApi")
	private RegistroAdapter(Context context, Cursor c, int flag) {
        super(context, c, flag);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.adapter__rubrica_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.to);
        holder.number = (TextView) v.findViewById(R.id.body);
        holder.date = (TextView) v.findViewById(R.id.date);
        v.setTag(holder);
        // Keeps the name view's layout params from the first inflated row, and bindView puts them
        // back on rows that show a cached name.
        if (lpOri==null) {
        	lpOri = (RelativeLayout.LayoutParams)holder.name.getLayoutParams();
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (holder!=null) {
            // Column positions come from the Tools.RecentCalls constants, so they must match the
            // projection that getRecentCalls queries.
            final long date = cursor.getLong(Tools.RecentCalls.DATE);
            final String name = cursor.getString(Tools.RecentCalls.CACHED_NAME);
            final String number = cursor.getString(Tools.RecentCalls.NUMBER);

            holder.date.setText(Tools.getWhenFormatted(new Date(date)));
            
            // With a cached name, the name and the number each get their own view and the name
            // keeps its original layout.
            if (name!=null) {
            	holder.name.setText(name);
            	if (holder.number.getVisibility() != View.VISIBLE) {
            		holder.number.setVisibility(View.VISIBLE);
            	}
            	
            	// lpModded is built once, on the first row bound, and is then shared by every row.
            	if (lpModded==null) {
            		lpModded = new RelativeLayout.LayoutParams(
                    		RelativeLayout.LayoutParams.FILL_PARENT, 
                    		RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lpModded.addRule(RelativeLayout.LEFT_OF, holder.date.getId());
                    lpModded.addRule(RelativeLayout.CENTER_VERTICAL);
            	}
                
                holder.number.setText(number);
                holder.name.setLayoutParams(lpOri);
            } else {
            	// Without a cached name, the number goes into the name view with lpModded: full
            	// width, left of the date, centred vertically. The number view turns INVISIBLE, so
            	// it still takes its space.
            	holder.name.setText(number);
            	if (lpModded==null) {
            		lpModded = new RelativeLayout.LayoutParams(
                    		RelativeLayout.LayoutParams.FILL_PARENT, 
                    		RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lpModded.addRule(RelativeLayout.LEFT_OF, holder.date.getId());
                    lpModded.addRule(RelativeLayout.CENTER_VERTICAL);
            	}
                
                holder.name.setLayoutParams(lpModded);
                holder.number.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Queries recent calls again through the stored context and swaps in the new cursor.
     */
    public void update() {
    	c = Tools.getRecentCalls(ctx);
    	changeCursor(c);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name;
        TextView number;
        TextView date;
    }

}
