/*
 * Binds rows of a cursor supplied by the caller to the same name, number and date layout used for
 * the call log. Columns are read by fixed index, so the cursor's projection must place date,
 * number and name at indexes 2, 4 and 5. The cursor is passed in at construction and on each
 * update, where changeCursor replaces and closes the previous one.
 */
package com.belderen.adapters;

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

public class RegistroDbAdapter extends CursorAdapter {

    protected Cursor c;
    protected Context ctx;
    protected LayoutInflater inflater;

    private RelativeLayout.LayoutParams lpOri;
    private RelativeLayout.LayoutParams lpModded;

    public RegistroDbAdapter(Context context, Cursor c) {
        // false turns off automatic requery, so new data arrives only through update.
        super(context, c, false);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.adapter__rubrica_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.to);
        holder.number = (TextView) v.findViewById(R.id.body);
        holder.date = (TextView) v.findViewById(R.id.date);
        v.setTag(holder);
        // Captures the name view's layout params from the first inflated row, for reuse on rows
        // that have a name.
        if (lpOri==null) {
        	lpOri = (RelativeLayout.LayoutParams)holder.name.getLayoutParams();
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (holder!=null) {
            // column indexes: 2 = date, 4 = number, 5 = name
            final long date = cursor.getLong(2);
            final String number = cursor.getString(4);
            final String name = cursor.getString(5);

            holder.date.setText(Tools.getWhenFormatted(new Date(date)));
            
            // For example, a row whose name column is null shows its number in the name view,
            // widened by lpModded, while the number view turns INVISIBLE.
            if (name!=null) {
            	holder.name.setText(name);
            	if (holder.number.getVisibility() != View.VISIBLE) {
            		holder.number.setVisibility(View.VISIBLE);
            	}
            	
            	// Built once on first need and then shared by all rows; LEFT_OF points to the date
            	// view's id, which is the same in every row.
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

    public void update(Cursor newCursor) {
    	changeCursor(newCursor);
    	notifyDataSetChanged();
    	// Logs each refresh to standard output.
    	System.out.println("Registro DB: Update called...");
    }

    class ViewHolder {
        TextView name;
        TextView number;
        TextView date;
    }

}
