/*
 * One method taking a y position, section and filter string.
 */
package com.selverio;

public interface IIndexBarFilter {

	public void filterList(float y, int section, String filter);
	
}
