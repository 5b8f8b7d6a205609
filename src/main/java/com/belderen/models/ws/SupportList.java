/*
 * A list of SupportItem values whose only change is how the list prints.
 */
package com.belderen.models.ws;

import java.util.ArrayList;

public class SupportList extends ArrayList<SupportItem> {
	
	private static final long serialVersionUID = 7118989375600557904L;
	
	@Override
	public String toString() {
	    // Each item gets a leading tab, then a comma unless it is the last item, then a newline;
	    // items A and B print as "SupportList [\tA,\n\tB\n]".
	    StringBuilder builder = new StringBuilder("SupportList [");
	    int SIZE = size();
	    int i = 0;
	    for (SupportItem c : this) {
	        builder.append("\t" + c);
	        if (++i != SIZE) {
	            builder.append(",");
	        }
	        builder.append("\n");
	    }
	    builder.append("]");
	    return builder.toString();
	}
}
