/*
 * Maps a JSON rate record for one country into landline, mobile and SMS cost strings plus a
 * currency. It can also join each cost with the currency for display. The public getters return
 * the costs as the text received.
 */
package com.belderen.models.ws;

import com.belderen.utils.Tools;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of making the Jackson mapping fail, so extra fields
 * from the server do no harm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryRate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Jackson fills these fields from the capitalised keys named in each annotation, such as
	 * CostLandLine.
	 */
	@JsonProperty("CostLandLine")
	protected String landlineCost;

	@JsonProperty("CostMobile")
	protected String mobileCost;

	@JsonProperty("CostSms")
	protected String smsCost;
	
	@JsonProperty("Currency")
	protected String currency;

	public CountryRate() {
	}

	public String getLandlineCost() {
		return landlineCost;
	}

	public void setLandlineCost(String landlineCost) {
		this.landlineCost = landlineCost;
	}

	public String getMobileCost() {
		return mobileCost;
	}

	public void setMobileCost(String mobileCost) {
		this.mobileCost = mobileCost;
	}

	public String getSmsCost() {
		return smsCost;
	}

	public void setSmsCost(String smsCost) {
		this.smsCost = smsCost;
	}	
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	/**
	 * Gives the cost, a space, then the currency: "0,05" with "EUR" gives "0,05 EUR". A null part
	 * prints as the text null.
	 */
	public String getFullLandLineCost() {
		return String.format("%s %s", landlineCost, currency);
	}
	
	public String getFullMobileCost() {
		return String.format("%s %s", mobileCost, currency);
	}
	
	public String getFullSmsCost() {
		return String.format("%s %s", smsCost, currency);
	}
		
	private String convertStringInCent(String value) {
		String s = "--";
		float oriValue;
		
		try {	
			oriValue = Float.parseFloat(value.replace(',', '.'));
		} catch (NumberFormatException e) {			
			return s;
		}		
		
		s = Tools.getEuroNumberFormat().format(oriValue/100);
		
		return s;
	}

	@Override
	public String toString() {
		return "CountryRate [landlineCost=" + landlineCost + ", mobileCost="
				+ mobileCost + ", smsCost=" + smsCost + ", currency="
				+ currency + "]";
	}	
	
}
