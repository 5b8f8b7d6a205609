/*
 * Shows the string array resource as a list. Tapping a row stores its label, runs the action and
 * closes the dialog, and cancel closes without changing the value.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class SessoAlertDialog extends CustomAlertDialog {

	
	private String[] labels;
	private String value;


	public SessoAlertDialog(Activity parent, int titleRes,	final CustomAction action) {

		super(parent, titleRes, R.layout.dialog__listview);
		
		// The application context supplies both the array and the adapter's context.
		Context ctx = parent.getApplicationContext();
		labels = ctx.getResources().getStringArray(R.array.profilo__dialog_sesso_list);
		
		ListView list = (ListView) body.findViewById(R.id.input);
		list.setAdapter(new ArrayAdapter<String>(ctx, R.layout.dialog__listview_item, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p,
					long id) {
				// The adapter wraps this same array, so the position indexes it directly: tapping
				// the third row gives p = 2 and labels[2].
				value = labels[p];
				action.performAction();
				SessoAlertDialog.this.dismiss();
				
			}
		});
					setNegativeBtn(R.string.annulla, null);
	}

	public void show() {

		this.getAlertDialog().show();
	}

	/**
	 * Returns null until a row is tapped.
	 */
	public String getValue() {
		return value;
	}

}
