/*
 * Builds a four-box code entry from the inflated layout. Each box's text watcher moves focus to
 * the next box when one character is typed; in the last box it fires the CustomAction set by
 * setCustomActionOnCodeComplete(). Gaining focus clears a box, so tapping back into it replaces
 * its digit. getCode() joins the boxes in order.
 */
package com.belderen.custom_ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class InputCode extends RelativeLayout
{
	protected EditText[] chars;

	private CustomAction onCodeCompleted;


	public InputCode(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		attachLayout();
	}


	public InputCode(Context context)
	{
		super(context);
		attachLayout();
	}


	private void attachLayout()
	{
		RelativeLayout root = (RelativeLayout) inflate(getContext(), R.layout.component__code_layout, this);

		this.chars = new EditText[4];
		this.chars[0] = (EditText) root.findViewById(R.id.char1);
		this.chars[1] = (EditText) root.findViewById(R.id.char2);
		this.chars[2] = (EditText) root.findViewById(R.id.char3);
		this.chars[3] = (EditText) root.findViewById(R.id.char4);

		for (int i = 0; i < chars.length; i++)
		{
			final int currPos = i;
			chars[i].addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Only a single inserted character advances focus. The clear done on focus
					// reports count 0 and does not advance; a multi-character paste reports more
					// than 1 and does not advance either.
					if (count == 1)
					{
						if (currPos + 1 < chars.length)
						{
							chars[currPos + 1].requestFocus();
						}
						else
						{
							onCodeCompleted();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}


				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			chars[i].setOnFocusChangeListener(new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						// Clearing on focus makes a retyped character count as a fresh
						// one-character insert, which triggers the advance again.
						chars[currPos].setText("");
					}
				}
			});
		}
	}


	/**
	 * Does nothing when no action is set.
	 */
	private void onCodeCompleted()
	{
		if (onCodeCompleted != null)
		{
			onCodeCompleted.performAction();
		}
	}


	public void setCustomActionOnCodeComplete(CustomAction action)
	{
		this.onCodeCompleted = action;
	}


	/**
	 * Empty boxes add nothing, so the result can be shorter than four characters.
	 */
	public String getCode()
	{
		String output = "";

		// Leggo tutti i caratteri
		for (int i = 0; i < chars.length; i++)
		{
			output += chars[i].getText();
		}

		return output;
	}
}
