/*
 * Callbacks for three click events: onChiudiClicked, onNascondiClicked and onChiamaClicked.
 */
package com.belderen.interfaces;

public interface DialerDelegate {
	public void onChiudiClicked();
	public void onNascondiClicked();
	public void onChiamaClicked();
}
