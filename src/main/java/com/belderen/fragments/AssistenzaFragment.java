/*
 * Shows a feedback form with phone number, email, message and privacy checkbox, and sends it
 * through DataManager using the inherited SpiceManager. onCreate takes the prefix, number and
 * email from the saved state, else from the arguments, else from the stored Profile, and
 * onCreateView fills the inputs with them. Tapping the send button checks the privacy box,
 * validates number, email and a non-empty message, then sends the feedback; on success it shows a
 * message, sets result code 12 on the host activity and finishes it, on failure it shows the
 * server's message or a generic error.
 */
package com.belderen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.custom_ui.InputEmail;
import com.belderen.custom_ui.InputNumberWithFlag;
import com.belderen.custom_ui.InputPrivacy;
import com.belderen.models.Profile;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.belderen.ws.DataManagerUtils;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

import java.util.HashMap;

/**
 * Suggerisci
 */
public class AssistenzaFragment extends AbstractFragment {

    // -----------------------------------------------------------------------------------------------
    // VARIABILI
    // -----------------------------------------------------------------------------------------------

    protected Profile profile;
    protected InputNumberWithFlag number;
    /**
     * These hold the values read in onCreate; nothing in this class updates them from the inputs,
     * so onSaveInstanceState saves these values, not later edits in the form.
     */
    protected String prefixValue;
    protected String numberValue;
    protected InputEmail email;
    protected String emailValue;
    protected InputPrivacy privacy;
    protected EditText message;
    protected View invia;


    // -----------------------------------------------------------------------------------------------
    // LIFECYCLE
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ctx is already set here because AbstractFragment fills it in onAttach, which runs before
        // onCreate.
        profile = Profile.getInstance(ctx);

        // Recupero eventuali elementi di salvataggio
        Bundle b = null;
        // Saved state wins over arguments; if the chosen bundle lacks a key, getString gives null
        // for it and there is no fallback to the profile for that single value.
        if (savedInstanceState != null) {
            b = savedInstanceState;
        } else {
            b = getArguments();
        }
        if (b != null) {
            prefixValue = b.getString("_PREFIX_");
            numberValue = b.getString("_NUMBER_");
            emailValue = b.getString("_EMAIL_");
        } else {
            prefixValue = profile.getPrefix();
            numberValue = profile.getNumber();
            emailValue = profile.getEmail();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view has no layout params until
        // setMatchParentParamsToViewGroup supplies them.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__assistenza_suggerimenti_layout, null);
        setMatchParentParamsToViewGroup(v);

        number = (InputNumberWithFlag) v.findViewById(R.id.number);
        email = (InputEmail) v.findViewById(R.id.email);
        privacy = (InputPrivacy) v.findViewById(R.id.privacyView);

        message = (EditText) v.findViewById(R.id.message);
        invia = v.findViewById(R.id.invia);
        // One shared listener dispatches on the view id, so only the send button triggers
        // onInviaClicked.
        invia.setOnClickListener(clickListener);

        // Popolamento campi
        number.setNumber(prefixValue, numberValue);
        email.setEmail(emailValue);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("_PREFIX_", prefixValue);
        outState.putString("_NUMBER_", numberValue);
        outState.putString("_EMAIL_", emailValue);
    }


    // -----------------------------------------------------------------------------------------------
    // CALLBACKS
    // -----------------------------------------------------------------------------------------------

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.invia) {
                onInviaClicked();
            }
        }
    };

    // -----------------------------------------------------------------------------------------------
    // METODI ASTRATTI
    // -----------------------------------------------------------------------------------------------

    @Override
    protected boolean enableSpiceManager() {
        // Needed because onInviaClicked passes spiceManager to DataManager; returning false would
        // leave it null.
        return true;
    }

    @Override
    protected String getViewLabel() {
        return getString(R.string.path__assistenzaFragment);
    }

    // -----------------------------------------------------------------------------------------------
    // METODI PROTECTED
    // -----------------------------------------------------------------------------------------------

    protected void onInviaClicked() {

        Validate messageField = new Validate(message);
        messageField.addValidator(new NotEmptyValidator(ctx));

        Form mForm = new Form();
        mForm.addValidates(number.getValidate());
        mForm.addValidates(email.getValidate());
        mForm.addValidates(messageField);

        // The privacy box is checked first; if it is unchecked, no field is validated and only the
        // privacy error is shown.
        if (!privacy.isChecked()) {
            Tools.traceUI(ctx, getString(R.string.error__privacy));
        } else if (mForm.validate()) {
            HashMap<String, String> params = DataManagerUtils.buildSendFeedbackParams(
                    profile.getUserTicket(),
                    email.getEmail(),
                    number.getFullNumber(),
                    message.getText().toString());

            DataManager.getInstance().sendFeedbackWithEmail(spiceManager, params, profile,
                    new ResourceCallback() {
                        public void callback(boolean success, Object result) {
                            // The result is cast to WSResponse in both outcomes, and its message
                            // is shown when it is non-empty.
                            WSResponse response = (WSResponse) result;
                            String msg = response.getMessage();

                            if (success) {
                                if (msg == null || msg.isEmpty()) {
                                    msg = getString(R.string.messaggio_inviato);
                                }
                                Tools.traceUI(AssistenzaFragment.this.ctx, msg);

                                // Result code letto dall'activity chiamante
                                getActivity().setResult(12);
                                // Closes the whole host activity, not only this fragment, so the
                                // caller receives result code 12; it needs the fragment to still
                                // be attached when the callback arrives.
                                getActivity().finish();

                            } else {
                                if (msg == null || msg.isEmpty()) {
                                    // An empty or missing server message falls back to the generic
                                    // error string.
                                    msg = getString(R.string.error__generic);
                                }
                                Tools.traceUI(AssistenzaFragment.this.ctx, msg);
                            }
                        }
                    });
        }

    }
}
