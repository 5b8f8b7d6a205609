/*
 * Lets an implementer receive a title string through setTitle.
 */
package com.belderen.interfaces;

public interface AcceptTitleInterface {
	public void setTitle(String title);
}
