/*
 * Builds a CustomAlertDialog with a title and a layout, gives it a positive button with an action
 * and a neutral button with none, shows it, and checks that adding the neutral button keeps the
 * positive button's label and click action.
 */
package com.belderen.custom_ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

	/**
	 * Set only by the positive button's action, and false at the start of each test.
	 */
	private boolean confirmed;

	@Test
	public void aNeutralButtonLeavesThePositiveOne() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		CustomAlertDialog dialog = new CustomAlertDialog(screen, R.string.app_name, R.layout.dialog__invita_layout);
		dialog.setPositiveBtn(R.string.si, new CustomAction() {
			public void performAction() {
				confirmed = true;
			}
		});
		// The test also needs a null action for the neutral button to be accepted without error.
		dialog.setNeutralBtn(R.string.cancella, null);
		dialog.getAlertDialog().show();

		assertEquals(View.VISIBLE, dialog.getAlertDialog().findViewById(R.id.neutralBtn).getVisibility());
		TextView positive = (TextView) dialog.getAlertDialog().findViewById(R.id.positiveBtn);
		assertEquals(screen.getString(R.string.si), positive.getText().toString());
		positive.performClick();
		assertTrue(confirmed);
	}
}
