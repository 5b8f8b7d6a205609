/*
 * Serializable holder for three cost strings, one each for landline calls, mobile calls and SMS,
 * with getters and setters.
 */
package com.belderen.models;

import java.io.Serializable;

public class CountryRate implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	protected String costLandLine;
	protected String costMobile;
	protected String costSms;
		
	public CountryRate(String costLandLine, String costMobile, String costSms) {
		super();
		this.costLandLine = costLandLine;
		this.costMobile = costMobile;
		this.costSms = costSms;
	}
	
	public String getCostLandLine() {
		return costLandLine;
	}
	public void setCostLandLine(String costLandLine) {
		this.costLandLine = costLandLine;
	}
	public String getCostMobile() {
		return costMobile;
	}
	public void setCostMobile(String costMobile) {
		this.costMobile = costMobile;
	}
	public String getCostSms() {
		return costSms;
	}
	public void setCostSms(String costSms) {
		this.costSms = costSms;
	}
	
	/**
	 * Returns the fixed value 0.02 whatever costLandLine holds. The mobile and SMS getters
	 * likewise return the constants 0.04 and 0.03 and never parse the stored strings.
	 */
	public float getValueCostLandLine(){
		return 0.02f;
	}
	
	public float getValueCostMobile() {
		return 0.04f;
	}
	
	public float getValueCostSms() {
		return 0.03f;
	}
	
	

}
