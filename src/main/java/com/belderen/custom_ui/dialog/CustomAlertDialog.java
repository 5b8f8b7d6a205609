/*
 * Builds dialogs from one shared frame layout that holds a title, a body slot and three optional
 * buttons. Subclasses pass in a body layout and then wire the buttons. The constructor only
 * inflates views. The platform dialog is created lazily by getAlertDialog on its first call and
 * then cached, which is why subclasses show themselves through it. Each configured button runs its
 * action, if any, and then dismisses the cached dialog.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class CustomAlertDialog {
	protected Activity parent;
	
	protected  View customDialog;
	
	protected  TextView title;
	protected FrameLayout body;
	
	
	protected  TextView positiveBtn;
	protected TextView negativeBtn;
	protected TextView neutralBtn;
	
	private android.app.AlertDialog alertDialog;
	
	
	public CustomAlertDialog(Activity activity, int titleRes, int bodyLayout) {
		this.parent = activity;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// The frame is inflated with no parent and is attached later through the builder's
		// setView.
		customDialog = inflater.inflate(R.layout.dialog__custom_layout, null);
		title = (TextView)customDialog.findViewById(R.id.title);
		title.setText(titleRes);
		
		body = (FrameLayout)customDialog.findViewById(R.id.body);
		// Passing body as the root places the inflated layout inside the frame, so subclasses can
		// find their views with body.findViewById.
		inflater.inflate(bodyLayout, body);
	}
	
	public void setPositiveBtn(int label, CustomAction action) {
		TextView btn =  (TextView)customDialog.findViewById(R.id.positiveBtn);
		configureBtn(btn, label, action);
	}
	
	public void setNegativeBtn(int label, CustomAction action) {
		TextView btn =  (TextView)customDialog.findViewById(R.id.negativeBtn);
		configureBtn(btn, label, action);
	}
	
	public void setNeutralBtn(int label, CustomAction action) {
		TextView btn =  (TextView)customDialog.findViewById(R.id.neutralBtn);
		configureBtn(btn, label, action);
	}
	
	public void setPositiveBtn(CustomAction action) {
		setPositiveBtn(R.string.si, action);
	}
	
	public void setNegativeBtn(CustomAction action) {
		setNegativeBtn(R.string.no, action);
	}
	
	public void setNeutralBtn(CustomAction action) {
		setNeutralBtn(R.string.ok, action);
	}
	
	
	public void dismiss() {
		if(alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	
	/**
	 * Makes the button visible, so a button that is never configured keeps the visibility the
	 * frame layout gives it. Calling this again on the same button replaces both its label and its
	 * listener.
	 */
	private void configureBtn(TextView btn, int label, final CustomAction action) {
		btn.setVisibility(View.VISIBLE);
		btn.setText(label);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null action gives a plain close button.
				if(action != null) {
					action.performAction();
				}
				alertDialog.dismiss();
				
			}
		});
	}
	
	protected android.app.AlertDialog getAlertDialog() {
		// The dialog is created once and reused, so calling dismiss before any show does nothing.
		if(alertDialog == null) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(parent)
			.setView(customDialog);
			alertDialog = builder.create();
		}
		return alertDialog;
	}
}
