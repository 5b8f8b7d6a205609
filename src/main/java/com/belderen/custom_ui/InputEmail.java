/*
 * A labeled email field with an email validator and an optional info icon. The XML attribute
 * showInfo is read before the layout is built, and attachLayout() then applies it through
 * setShowInfo(). Tapping the icon runs onInfoTap if it is set; otherwise it opens an info dialog,
 * and only when the context is an Activity. Callers check input through the Validate returned by
 * getValidate().
 */
package com.belderen.custom_ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.custom_ui.dialog.InfoDialog;
import com.belderen.interfaces.CustomAction;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.EmailValidator;

public class InputEmail extends LinearLayout
{
	protected View infoIcon;
	protected EditText email;
	protected Validate emailValidate;

	protected boolean showInfo = true;

	protected CustomAction onInfoTap;
	

	public InputEmail(Context context)
	{
		super(context);
		attachLayout();
	}

	
	public InputEmail(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Lettura parametri XML
		TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputEmail, 0, 0);
		try
		{
			// Default true. It must be set before attachLayout() passes it to setShowInfo().
			showInfo = styles.getBoolean(R.styleable.InputEmail_showInfo, true);
		}
		finally 
		{
			styles.recycle();
		}
		
		attachLayout();
	}


	/**
	 * Fills the shared label, text and info-button layout with email-specific label, hint and
	 * keyboard type. infoIcon must be found before setShowInfo(), which dereferences it.
	 */
	private void attachLayout()
	{
		LinearLayout layout = (LinearLayout) inflate(getContext(), R.layout.component__generic_textinput_with_label_and_infobtn, this);

		TextView emailLbl = (TextView) findViewById(R.id.label);
		emailLbl.setText(R.string.email);

		email = (EditText) findViewById(R.id.text);
		email.setHint(R.string.customcomponent__email_hint);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// Configurazione validate
		emailValidate = new Validate(email);
		emailValidate.addValidator(new EmailValidator(getContext()));

		// Icona info
		infoIcon = findViewById(R.id.info);
		
		setShowInfo(showInfo);
	}

	
	/**
	 * InfoDialog needs an Activity; with any other context the tap has no effect.
	 */
	private void defaultActionOnInfoTap()
	{
		if (getContext() instanceof Activity)
		{
			InfoDialog dialog = new InfoDialog((Activity) getContext(), R.string.infodialog__inputEmail_title, R.string.infodialog__inputEmail_msg);
			dialog.show();
		}
	}


	public String getEmail()
	{
		return email.getText().toString();
	}
	
	
	public void setEmail(String email)
	{
		this.email.setText(email);
	}


	/**
	 * Se attivo abilita l'icona e l'azione onTap per la visualizzazione del msg informativo
	 */
	public void setShowInfo(boolean showInfo)
	{
		// onInfoTap is read at tap time, not here, so an action assigned later is still used.
		if (showInfo)
		{
			infoIcon.setVisibility(View.VISIBLE);
			infoIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (onInfoTap != null)
						onInfoTap.performAction();
					else
						defaultActionOnInfoTap();
				};
			});
		}
		else
		{
			// The listener is removed as well as the icon hidden, so a GONE icon cannot trigger
			// anything.
			infoIcon.setOnClickListener(null);
			infoIcon.setVisibility(View.GONE);
		}
	}


	/**
	 * Returns the Validate bound to the email field; calling it checks the current text.
	 */
	public Validate getValidate()
	{
		return emailValidate;
	}
}
