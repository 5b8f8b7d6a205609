/*
 * Puts three plain child views in a ColumnsLayout and measures it with exact specs of 400 by 300,
 * checking that the measured height is the given 300 and does not follow the rows the children
 * need.
 */
package com.belderen.custom_ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColumnsLayoutTest {

	@Test
	public void anExactHeightIsKeptWhateverTheRows() {
		ColumnsLayout grid = new ColumnsLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			grid.addView(new View(RuntimeEnvironment.getApplication()));
		}
		// EXACTLY on both axes means the parent fixes the size, so any height other than 300 means
		// the rows overrode the spec.
		grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		assertEquals(300, grid.getMeasuredHeight());
	}
}
