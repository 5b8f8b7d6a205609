/*
 * Builds the image loader's configuration with default display options, and maps short names to
 * asset paths by image type.
 */
package com.belderen.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {

	public final static int IMAGETYPE__FLAG = 1;
	
	
	public static ImageLoaderConfiguration getConfig (Context context) {
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.build();
		
		return new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(defaultOptions)
		.build();
	}
	

	public static String getFullPath (String endStringPath, int type) {
		String rv = null;

		if (endStringPath != null) {
			String destFolder = "";
			String extension = "";
			
			switch (type) {
			
			case IMAGETYPE__FLAG:
				destFolder = "flags";
				extension = ".png";
				rv = "assets://" + destFolder + "/" + endStringPath + extension;
				break;
				
			default:
				break;
			
			}
		}
		
		return rv;
	}
}
