/*
 * Builds an email form whose body is prefilled from InstanceInfo, checks that the recipient is a
 * valid address and that the body is not empty, then sends it through DataManager.sendEmailFriend
 * and finishes the activity on success. A contacts button opens the system email picker, and
 * onActivityResult copies the chosen address into the recipient field. One click listener
 * dispatches both buttons by view id.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.ws.WSResponse;
import com.belderen.ws.DataManager;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.EmailValidator;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

public class SendEmailFragment extends AbstractFragment {

	protected EditText to;
	protected EditText subject;
	protected EditText body;

	/**
	 * Holds the recipient and body validators added in onCreateView; subject has none.
	 */
	protected Form form;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__sendemail_layout, null);
		setMatchParentParamsToViewGroup(v);

		// Setup UI
		to = (EditText) v.findViewById(R.id.selectedTo);
		subject = (EditText) v.findViewById(R.id.subject);
		body = (EditText) v.findViewById(R.id.email);

		View sendBtn = v.findViewById(R.id.send);
		View openRubricaBtn = v.findViewById(R.id.openRubrica);
		
		// Setup text
		to.setHint(R.string.sendemail__destinatarioHint);
		subject.setHint(R.string.sendemail__subjectHint);
		body.setText(InstanceInfo.getInstance().getMessageEmail());

		// Actions
		sendBtn.setOnClickListener(clickListener);
		openRubricaBtn.setOnClickListener(clickListener);

		// Validations
		this.form = new Form();

		Validate toValidate = new Validate(to);

		toValidate.addValidator(new EmailValidator(ctx));

		Validate bodyValidate = new Validate(body);
		bodyValidate.addValidator(new NotEmptyValidator(ctx));

		this.form.addValidates(toValidate);
		this.form.addValidates(bodyValidate);

		return v;
	}

	// Events
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();            
			// Ids other than openRubrica and send are ignored.
			if(id == R.id.openRubrica) {
				onOpenRubricaClicked();
			} else if(id == R.id.send) {
				onSendClicked();
			}
		}
	};

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__sendEmailFragment);
	}

	/**
	 * Send email
	 */
	private void onSendClicked(){
		// Nothing is sent unless every validator in form passes.
		if(form.validate()){

			DataManager.getInstance().sendEmailFriend(spiceManager, body.getText().toString(), to.getText().toString(), Profile.getInstance(ctx), new ResourceCallback(){

				@Override
				public void callback(boolean success, Object result){
					WSResponse response = (WSResponse)result;

					// The server's message is shown if present; when it is null or empty, a fixed
					// success or error string is chosen from success.
					String msg = response.getMessage();
					if(msg == null || msg.isEmpty())
						msg = getString(success? R.string.messaggio_inviato : R.string.error__generic);
					
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();

					// Only a successful send closes the host activity; on failure the form stays
					// for another try.
					if(success){
						// Finish activity
						getActivity().finish();
					}
				}   
			});   		
		}
	}

	/**
	 * Request code matched in onActivityResult to recognise the picker's answer.
	 */
	private final int REQUEST_SELECT_EMAIL_ADDRESS = 95;

	/**
	 * Searches for email address in Android native application
	 */
	private void onOpenRubricaClicked(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

		// Starts the picker only when some app handles ACTION_PICK for email data; otherwise the
		// click does nothing.
		if (intent.resolveActivity(ctx.getPackageManager()) != null) {
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, REQUEST_SELECT_EMAIL_ADDRESS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check which request we're responding to
		if (requestCode == REQUEST_SELECT_EMAIL_ADDRESS) {
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				// Get the URI and query the content provider for the email address
				Uri contactUri = data.getData();
				String[] projection = new String[] {ContactsContract.CommonDataKinds.Email.DATA};

				// Queries only the email address column of the picked row, read below from the
				// first row.
				Cursor cursor = ctx.getContentResolver().query(contactUri, projection, null, null, null);

				// If the cursor returned is valid, get the email address
				if (cursor != null && cursor.moveToFirst()) {
					String email = cursor.getString(0);

					to.setText(email);
				}

				// Errors from close, including the one a null cursor gives, are absorbed by the
				// empty catch.
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
	}
}
