/*
 * A Country extended with an optional CountryRate, which stays null until setCountryRate is
 * called.
 */
package com.belderen.models;

import com.belderen.models.ws.Country;

public class CountryWithRate extends Country {
	
	private static final long serialVersionUID = 1L;
	
	protected CountryRate countryRate;

	public CountryWithRate(int countryId, String countryName, String prefix,
			String flagName) {
		super(countryId, countryName, prefix, flagName);
	}
	
	public CountryRate getCountryRate() {
		return countryRate;
	}

	public void setCountryRate(CountryRate countryRate) {
		this.countryRate = countryRate;
	}

	@Override
	public String toString() {
		// Keeps the "Country [" prefix and appends countryRate, which prints through CountryRate's
		// inherited Object toString, or as "null".
		return "Country [countryId=" + countryId + ", countryName="
				+ countryName + ", prefix=" + prefix + ", flagName="
				+ flagName + ", countryRate="+countryRate+"]";
	}
}
