/*
 * Process-wide holder for shared data: two country lists, FAQ and privacy URLs, share messages for
 * SMS, email, Twitter and Facebook, default support and feedback messages, and a support list.
 * getInstance creates the single object on its first call and returns that same object afterwards.
 * Its fields start null, so readers must cope with null until the setters have run.
 */
package com.belderen.models;

import com.belderen.models.ws.CountryList;
import com.belderen.models.ws.SupportList;

public class InstanceInfo {

	private static InstanceInfo instance;
	
	/**
	 * The first call builds the instance and every later call returns the same object.
	 */
	public static InstanceInfo getInstance(){
		if(instance == null){
			instance = new InstanceInfo();
		}
		return instance;
	}

	private CountryList countryList;
	private CountryList allCountries;
	private String faqUrl;
	private String privacyUrl;
	private String messageSms;
	private String messageEmail;
	private String messageTwitter;
	private String messageFacebook;
	private String defaultMessageSupport;
	private String defaultMessageFeedback;
	private SupportList supportList;

	/**
	 * The private constructor makes getInstance the only way to obtain an object.
	 */
	private InstanceInfo () {};
	
	public CountryList getCountryList() {
		return countryList;
	}

	public void setCountryList(CountryList countryList) {
		this.countryList = countryList;
	}

	public CountryList getAllCountries() {
		return allCountries;
	}

	public void setAllCountries(CountryList allCountries) {
		this.allCountries = allCountries;
	}

	public String getFaqUrl() {
		return faqUrl;
	}

	public void setFaqUrl(String faqUrl) {
		this.faqUrl = faqUrl;
	}

	public String getPrivacyUrl() {
		return privacyUrl;
	}

	public void setPrivacyUrl(String privacyUrl) {
		this.privacyUrl = privacyUrl;
	}

	public String getMessageSms() {
		return messageSms;
	}

	public void setMessageSms(String messageSms) {
		// The four message setters trim leading and trailing whitespace before storing, so a null
		// argument throws NullPointerException. The URL and list setters store their values as
		// given.
		this.messageSms = messageSms.trim();
	}

	public String getMessageEmail() {
		return messageEmail;
	}

	public void setMessageEmail(String messageEmail) {
		this.messageEmail = messageEmail.trim();
	}

	public String getMessageTwitter() {
		return messageTwitter;
	}

	public void setMessageTwitter(String messageTwitter) {
		this.messageTwitter = messageTwitter.trim();
	}

	public String getMessageFacebook() {
		return messageFacebook;
	}

	public void setMessageFacebook(String messageFacebook) {
		this.messageFacebook = messageFacebook.trim();
	}

	public SupportList getSupportList() {
		return supportList;
	}

	public void setSupportList(SupportList supportList) {
		this.supportList = supportList;
	}
}
