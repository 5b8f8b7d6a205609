/*
 * Jackson maps the service's JSON keys onto the fields through @JsonProperty, and ignoreUnknown
 * keeps extra keys from failing the parse. The empty constructor serves Jackson; the four-argument
 * one leaves isDefault false.
 */
package com.belderen.models.ws;

import com.belderen.utils.ImageLoaderHelper;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A country of the service's lists; the flag image is named after the country.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Country implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("IdCountry")
	protected int countryId;

	@JsonProperty("CountryName")
	protected String countryName;

	@JsonProperty("Prefix")
	protected String prefix;

	@JsonProperty("FlagName")
	protected String flagName;

	/**
	 * CountryList.findDefaultCountry returns the first country with this true.
	 */
	@JsonProperty("IsDefault")
	protected boolean isDefault;

	public Country() {
	}

	public Country(int countryId, String countryName, String prefix, String flagName) {
		this.countryId = countryId;
		this.countryName = countryName;
		this.prefix = prefix;
		this.flagName = flagName;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getPrefix() {
		return prefix;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getImage() {
		// The path is rebuilt from flagName on each call.
		return ImageLoaderHelper.getFullPath(flagName, ImageLoaderHelper.IMAGETYPE__FLAG);
	}

	@Override
	public String toString() {
		return "Country [countryId=" + countryId + ", countryName=" + countryName + ", prefix="
				+ prefix + ", flagName=" + flagName + "]";
	}
}
