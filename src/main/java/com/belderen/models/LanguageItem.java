/*
 * A spinner entry for one language, pairing an image name, a display label and a Locale value.
 */
package com.belderen.models;

import com.belderen.adapters.interfaces.LanguageSpinnerItemInterface;
import com.belderen.utils.ImageLoaderHelper;

import java.util.Locale;

public class LanguageItem implements LanguageSpinnerItemInterface{
	
	private String image;
	private String label;
	private Locale value;
	
	
	public LanguageItem(String image, String label, Locale value) {
		super();
		this.image = image;
		this.label = label;
		this.value = value;
	}

	@Override
	public String getImage() {
		// Builds the path on each call by passing the stored image name to
		// ImageLoaderHelper.getFullPath with the flag image type.
		return ImageLoaderHelper.getFullPath(image, ImageLoaderHelper.IMAGETYPE__FLAG);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Object getValue() {
		// Returns the Locale typed as Object to fit the spinner interface.
		return value;
	}

}
