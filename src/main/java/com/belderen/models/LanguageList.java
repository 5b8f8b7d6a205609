package com.belderen.models;

import android.content.res.Resources;

import com.belderen.R;
import com.belderen.adapters.interfaces.LanguageSpinnerItemsInterface;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageList extends ArrayList<LanguageItem> implements LanguageSpinnerItemsInterface {

	private static final long serialVersionUID = 1L;
	private static Locale[] supportedLocales = {Locale.ITALIAN, Locale.ENGLISH, Locale.FRENCH, new Locale("es"), Locale.GERMAN};

	public LanguageList(Resources res){
		int index = 0;
		this.add(new LanguageItem("Italy", res.getString(R.string.italian), supportedLocales[index++]));
		this.add(new LanguageItem("United Kingdom(Great Britain)", res.getString(R.string.english), supportedLocales[index++]));
		this.add(new LanguageItem("France", res.getString(R.string.french), supportedLocales[index++]));
		this.add(new LanguageItem("Spain", res.getString(R.string.spanish), supportedLocales[index++]));
		this.add(new LanguageItem("Germany", res.getString(R.string.german), supportedLocales[index++]));
	}
	
	
	/**
	 * Method to check if the current language is available in the list of supported languages for the app. 
	 * @param locale
	 * 			current language locale
	 * @return
	 * 			Return true if the current language is supported, false otherwise.
	 */
	public static boolean isSupportedLocale(Locale locale){
		boolean isFound=false;
		for(Locale sLocale : supportedLocales){
			if(sLocale.equals(locale)){
				isFound = true;
				break;
			}
		}
		return isFound;
	}
}
