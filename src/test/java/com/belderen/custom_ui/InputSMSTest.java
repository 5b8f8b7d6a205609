/*
 * Tests the cost label and the edit lock of InputSMS with no network. A SpiceManager subclass
 * records each request's listener in pending and does not run the request, and answer() later
 * completes a chosen listener with a success response. A test can therefore reply out of order and
 * see which answer the label keeps. Each test sets the user ticket in the shared Profile, and it
 * is cleared after the test.
 */
package com.belderen.custom_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.Profile;
import com.belderen.models.ws.WSResponse;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SMS composer: its cost label and whether its text can be edited. */
@RunWith(RobolectricTestRunner.class)
public class InputSMSTest {

	/**
	 * A new composer and an empty pending list are built for each test.
	 */
	private final InputSMS sms = new InputSMS(RuntimeEnvironment.getApplication());
	private final TextView cost = (TextView) sms.findViewById(R.id.cost);

	/** The listeners of the cost requests sent, in order. */
	@SuppressWarnings("rawtypes")
	private final List<RequestListener> pending = new ArrayList<RequestListener>();

	@SuppressWarnings("unchecked")
	private void answer(int request, String label) {
		// The index is the request's position in send order, so answer(1, ...) completes the
		// second request sent; the response carries the given label as its text.
		pending.get(request).onRequestSuccess(new WSResponse("00", label, "ticket"));
	}

	@After
	public void forgetTheTicket() {
		// Profile is held per application, so without this the ticket would carry over into later
		// tests.
		Profile.getInstance(RuntimeEnvironment.getApplication()).clear();
	}

	@Test
	public void aLateCostForAnotherDestinationOrCountLeavesTheLabel() {
		Profile.getInstance(RuntimeEnvironment.getApplication()).setUserTicket("ticket");
		sms.setSpiceManager(new SpiceManager(JacksonSpringAndroidSpiceService.class) {
			@Override
			public <T> void execute(SpiceRequest<T> request, Object key, long duration, RequestListener<T> listener) {
				pending.add(listener);
			}
		});
		sms.setDestinationNumber("3471500001");
		sms.setSMSText("hi");
		sms.setDestinationNumber("3471500002");
		// The test takes request 1 as the one for the current number and text and request 0 as
		// stale, so the stale answer that arrives last must not replace the label.
		answer(1, "0.10 for 1 SMS");
		answer(0, "0.50 for 1 SMS");
		assertEquals("0.10 for 1 SMS", cost.getText().toString());

		// 161 characters is one more than the 160 that fit in a single standard SMS, so the
		// message count changes to two.
		char[] two = new char[161];
		Arrays.fill(two, 'a');
		sms.setSMSText(new String(two));
		// Setting the text back to "hi" returns to one SMS, so the later answer at index 2, for
		// the long text, is out of date and the label must keep the one-SMS cost.
		sms.setSMSText("hi");
		answer(2, "0.20 for 2 SMS");
		assertEquals("0.10 for 1 SMS", cost.getText().toString());
	}

	@Test
	public void editingComesBackAfterTwoLocks() {
		sms.setSmsEditable(false);
		sms.setSmsEditable(false);
		sms.setSmsEditable(true);
		// Two locks and then one unlock must make the field editable again, so locks are not
		// counted; a non-null key listener means the EditText accepts typing.
		assertNotNull(((EditText) sms.findViewById(R.id.msg)).getKeyListener());
	}
}
