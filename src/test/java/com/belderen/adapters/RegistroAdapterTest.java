/*
 * Checks that RegistroAdapter shows the rows of the call log cursor that Robolectric's content
 * resolver returns. It also checks that update queries again, shows the new rows and closes the
 * cursor it held before.
 */
package com.belderen.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

/** The adapter over the device's call log. */
@RunWith(RobolectricTestRunner.class)
public class RegistroAdapterTest {

	@Test
	public void updateShowsTheNewCallsAndClosesTheOldCursor() {
		Application app = RuntimeEnvironment.getApplication();
		RoboCursor one = calls(new Object[][] { { 1L, 1L, "3471000001", "Anna", 1000L } });
		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, one);
		RegistroAdapter adapter = RegistroAdapter.createAdapter(app);
		assertEquals(1, adapter.getCount());

		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI,
				calls(new Object[][] { { 2L, 2L, "3471000002", null, 2000L }, { 1L, 1L, "3471000001", "Anna", 1000L } }));
		// update must query again, because the resolver now returns a different two-row cursor.
		adapter.update();

		assertEquals(2, adapter.getCount());
		assertTrue(one.isClosed());
	}

	private static RoboCursor calls(Object[][] rows) {
		RoboCursor c = new RoboCursor();
		// The columns follow the row arrays: two ids, then number, name and date. A null name is
		// accepted, as the second row shows.
		c.setColumnNames(Arrays.asList("_id", "_id", "number", "name", "date"));
		c.setResults(rows);
		return c;
	}
}
