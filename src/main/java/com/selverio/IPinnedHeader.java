package com.selverio;

import android.view.View;

public interface IPinnedHeader {

	int PINNED_HEADER_GONE = 0;
	int PINNED_HEADER_VISIBLE = 1;
	int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Configura l'header! Il resto lo fa già il codice.
	 * 
	 * @param header
	 *            the layout of the pinned section view
	 * @param position
	 *            the position of the pinned section
	 */
	void configurePinnedHeader(View header, int position);

	/**
	 * Metodo per determinare la posizione dell Header.
	 * 
	 * @param position
	 *            <b class="it">this int is computed considering that it's
	 *            calculated inside the adapter of the ListView. </b><br>
	 *            <b class="eng">this int should be calculated in base of the
	 *            postion of the visible view ( without considering the
	 *            header).</b>
	 * @return one of the state that define the pinnedHeader that should be
	 *         visible.
	 */
	int getPinnedHeaderState(int position);
}
