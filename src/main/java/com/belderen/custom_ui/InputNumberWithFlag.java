/*
 * A phone input made of a country flag, a prefix label and a number field, with a phone validator
 * and an optional info icon. The country list comes from the InstanceInfo singleton once, when the
 * layout is built. The initial country is the list's default, or its first entry. Tapping the flag
 * opens a country search dialog, created on first use and reused. On selection it updates
 * currCountry, the prefix text and the flag image. setNumber() maps a prefix back to a country
 * when a list exists.
 */
package com.belderen.custom_ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.custom_ui.dialog.InfoDialogNumberWithFlag;
import com.belderen.custom_ui.dialog.PrefixCountrySearchDialog;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.InstanceInfo;
import com.belderen.models.ws.Country;
import com.belderen.models.ws.CountryList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.PhoneValidator;

public class InputNumberWithFlag extends LinearLayout
{
	protected View infoIcon;
	protected TextView prefix;
	protected ImageView flag;
	protected EditText phoneNumber;
	protected Validate numberValidate;

	/**
	 * Captured in attachLayout(); setNumber() and setPrefix() rely on this snapshot, not on later
	 * changes to the singleton.
	 */
	private CountryList countryList;
	private Country currCountry;
	private ImageLoader imageLoader;
	private PrefixCountrySearchDialog dialog;

	protected boolean showInfo = true;

	protected CustomAction onInfoTap;
	

	public InputNumberWithFlag(Context context)
	{
		super(context);
		attachLayout();
	}

	
	public InputNumberWithFlag(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Lettura parametri XML
		TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputNumberWithFlag, 0, 0);
		try
		{
			showInfo = styles.getBoolean(R.styleable.InputNumberWithFlag_showInfo, true);
		}
		finally 
		{
			styles.recycle();
		}
		
		attachLayout();
	}


	private void attachLayout()
	{
		imageLoader = ImageLoader.getInstance();

		LinearLayout layout = (LinearLayout) inflate(getContext(), R.layout.component__telephone_input_with_flags, this);

		prefix = (TextView) findViewById(R.id.label);

		phoneNumber = (EditText) findViewById(R.id.text);

		// Gestione flag
		flag = (ImageView) findViewById(R.id.flag_spinner);
		flag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Context ctx = getContext();
				if(ctx instanceof Activity)
				{
					// Built once, so later taps reopen the same dialog; its callback reads the
					// selected country from it.
					if(dialog == null){
						dialog = new PrefixCountrySearchDialog((Activity) ctx, new CustomAction() {
							@Override
							public void performAction() {
								currCountry = dialog.getCountry();
								prefix.setText(currCountry.getPrefix());
								imageLoader.displayImage(currCountry.getImage(), flag);
							}
						}, false);
					}
					dialog.show();
				}
			}
		});
		
		infoIcon = findViewById(R.id.info);

		// Setup delle proprieta
		setShowInfo(showInfo);
		
		phoneNumber.setHint(R.string.customcomponent__phoneNumber_hint);
		phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

		View container = findViewById(R.id.inputContainer);
		// The inner padding is cleared so the container's content sits flush.
		container.setPadding(0, 0, 0, 0);
		
		// Configurazione validate
		numberValidate = new Validate(phoneNumber);
		numberValidate.addValidator(new PhoneValidator(getContext()));

		countryList = InstanceInfo.getInstance().getCountryList();
		
		// With no country list, currCountry stays unset and setNumber() sets only the prefix text.
		if(countryList!=null && !countryList.isEmpty())
			setPrefix(null);
	}

	
	/**
	 * A null argument picks the list's default country, or its first entry if there is no default.
	 * The list must be non-empty, which both callers check first.
	 */
	private void setPrefix(Country c){
		if(c==null){			
			c = countryList.findDefaultCountry();
			if(c==null)
				c=countryList.get(0);
		}
		
		this.currCountry = c;
		this.prefix.setText(currCountry.getPrefix());
		imageLoader.displayImage(currCountry.getImage(), flag);
	}



	public void setCustomActionOnInfoTap(CustomAction action)
	{
		this.onInfoTap = action;
	}


	public String getNumber()
	{
		return phoneNumber.getText().toString();
	}


	public String getPrefix()
	{
		return prefix.getText().toString();
	}
	
	/**
	 * Plain concatenation of the label and field text with no separator, for example "+1" and
	 * "5550100" give "+15550100".
	 */
	public String getFullNumber()
	{
		return getPrefix()+getNumber();
	}

	public Country getCurrCountry(){
		return currCountry;
	}
	
	
	/**
	 * Se attivo abilita l'icona e l'azione onTap per la visualizzazione del msg informativo
	 */
	public void setShowInfo(boolean showInfo)
	{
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
			infoIcon.setOnClickListener(null);
			infoIcon.setVisibility(View.GONE);
		}
	}
	
	
	private void defaultActionOnInfoTap()
	{
		if (getContext() instanceof Activity)
		{
			InfoDialogNumberWithFlag dialog = new InfoDialogNumberWithFlag((Activity) getContext());
			dialog.show();
		}
	}


	/**
	 * When a list exists, the prefix shown comes from the resolved country, not from the argument.
	 * An unknown prefix falls back to the default country.
	 */
	public void setNumber(String prefix, String number){
		phoneNumber.setText(number);
		// With no country list only the prefix text is shown. A null lookup result falls back to
		// the default country inside setPrefix().
		if(countryList==null || countryList.isEmpty()){
			this.prefix.setText(prefix);
			return;
		}
		Country c = countryList.findCountryFromPrefix(prefix);
		setPrefix(c);
	}
	
	public Validate getValidate()
	{
		return numberValidate;
	}
}
