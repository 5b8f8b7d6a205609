/*
 * Signs a user in, replaces the support subjects in the InstanceInfo singleton with an empty
 * SupportList, opens SupportoTecnicoActivity and sends a question. With an empty subject spinner,
 * the form must still send, finish the activity, and reach the host's fake service with a null
 * subject.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.belderen.R;
import com.belderen.activities.SupportoTecnicoActivity;
import com.belderen.host.AppHost;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.ws.SupportList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The technical question form of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SupportoTecnicoFragmentTest {

	@Test
	public void withNoSubjectsToChooseTheQuestionIsStillSent() throws Exception {
		Application app = AppHost.start();
		Profile.getInstance(app).clear();
		AppHost.signIn(app, "3471100041");
		// the service gave no subjects
		InstanceInfo.getInstance().setSupportList(new SupportList());
		Activity question = AppHost.build(new Intent(app, SupportoTecnicoActivity.class));
		// Zero entries means no subject can be selected.
		assertEquals(0, ((Spinner) question.findViewById(R.id.problemaTecnico)).getCount());

		// Ticks the checkbox held inside the privacyView before sending.
		question.findViewById(R.id.privacyView).findViewById(R.id.checkbox).performClick();
		((EditText) question.findViewById(R.id.message)).setText("No audio");
		question.findViewById(R.id.invia).performClick();
		// Polls until the activity is finishing, which marks the question as sent.
		AppHost.waitFor("the question to be sent", question::isFinishing);
		// The logged line holds the signed-in number with +39, the address, the subject and the
		// text; null stands where the subject would be.
		assertTrue(AppHost.ws.log().contains("+393471100041 <ana@example.com> null: No audio"));
	}
}
