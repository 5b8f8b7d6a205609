package com.belderen.models.ws;

import com.belderen.utils.ImageLoaderHelper;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The rate of a call to one number (WS_GetContactRate) and the flag of the number's country.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WSContactCost implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("Cost")
	protected String cost;

	@JsonProperty("FlagName")
	protected String flagName;

	public WSContactCost() {
	}

	public String getCost() {
		return cost;
	}

	/**
	 * The flag's image path, e.g. "assets://flags/Italy.png" for flag name "Italy".
	 */
	public String getFlagPath() {
		return ImageLoaderHelper.getFullPath(flagName, ImageLoaderHelper.IMAGETYPE__FLAG);
	}

	@Override
	public String toString() {
		return "WSContactCost [cost=" + cost + ", flagName=" + flagName + "]";
	}
}
