/*
 * Pairs a dialing prefix string with an int flag resource id.
 */
package com.belderen.models;

public class FlagWithPrefix {

	private String prefix;
	private int flagResId;

	/**
	 * The flagId argument is stored as flagResId and read back through getFlagResId.
	 */
	public FlagWithPrefix (String prefix, int flagId){
		this.prefix = prefix;
		this.flagResId = flagId;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getFlagResId() {
		return flagResId;
	}

	public void setFlagResId(int flagResId) {
		this.flagResId = flagResId;
	}

	@Override	
	public String toString() {
		return "FlagWithPrefix [prefix=" + prefix + ", flagResId=" + flagResId
				+ "]";
	}	
}
