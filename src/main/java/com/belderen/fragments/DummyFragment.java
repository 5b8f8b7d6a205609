/*
 * Fills the screen with a plain layout painted in a random colour each time its view is created,
 * with the spice manager off and a fixed label.
 */
package com.belderen.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderen.R;

public class DummyFragment extends AbstractFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__dummy_layout, null);

		setMatchParentParamsToViewGroup(v);
		
		v.setBackgroundColor(Color.rgb(getColorComponent(), getColorComponent(), getColorComponent()));
		
		return v;
	}

	private int getColorComponent() {
		
		// Math.random() is below 1, so the product stays below 256 and the cast truncates into 0
		// to 255. For example, 0.999 gives 255.74, which becomes 255.
		return (int)(Math.random() * 256);
	}
	
	@Override
	protected boolean enableSpiceManager() {
		return false;
	}

	@Override
	protected String getViewLabel() {
		return "DUMMY FRAGMENT";
	}
}
