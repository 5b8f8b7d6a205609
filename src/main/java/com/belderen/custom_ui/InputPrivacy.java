/*
 * A privacy consent row: a checkbox plus a text whose string resource is parsed as HTML.
 * LinkMovementMethod makes the links in that text tappable. isChecked() reports the box state.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderen.R;

public class InputPrivacy extends RelativeLayout
{
	protected CheckBox privacyCheckbox;

	public InputPrivacy(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		attachLayout();
	}

	public InputPrivacy(Context context)
	{
		super(context);
		attachLayout();
	}

	private void attachLayout()
	{
		RelativeLayout root = (RelativeLayout)  inflate(getContext(), R.layout.component__privacy_checkbox, this);

		privacyCheckbox = (CheckBox) root.findViewById(R.id.checkbox);

		TextView privacy = (TextView) root.findViewById(R.id.privacy);
		// Html.fromHtml turns the markup into styled spans; without the movement method set below,
		// links would render but not respond to taps.
		privacy.setText(Html.fromHtml(getResources().getString(R.string.iscrizione__privacy)));
		privacy.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public boolean isChecked()
	{
		return privacyCheckbox.isChecked();
	}
}
