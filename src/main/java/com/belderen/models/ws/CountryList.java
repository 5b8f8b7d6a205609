/*
 * Each finder scans in list order and returns the first match, so with duplicate prefixes or ids,
 * or several defaults, the earliest wins.
 */
package com.belderen.models.ws;

import java.util.ArrayList;

/**
 * The countries of WS_GetListCountries and WS_GetAllCountries; each finder gives null when no
 * country matches.
 */
public class CountryList extends ArrayList<Country> {

	private static final long serialVersionUID = 1L;

	public Country findCountryFromPrefix(String prefix) {
		for (Country c : this) {
			// Countries without a prefix are skipped; a null argument matches none.
			if (c.getPrefix() != null && c.getPrefix().equals(prefix)) {
				return c;
			}
		}
		return null;
	}

	public Country findCountryFromCountryId(int countryId) {
		for (Country c : this) {
			if (c.getCountryId() == countryId) {
				return c;
			}
		}
		return null;
	}

	public Country findDefaultCountry() {
		for (Country c : this) {
			if (c.isDefault()) {
				return c;
			}
		}
		return null;
	}
}
