/*
 * Date picker dialog that takes and returns dates as strings in the format supplied by Tools. show
 * parses the string into the picker, and getValue formats the picker's date back, for the OK
 * action to read.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.widget.DatePicker;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;
import com.belderen.utils.Tools;

import java.util.Calendar;

public class DateAlertDialog extends CustomAlertDialog {
	
	protected DatePicker datePicker;

	public DateAlertDialog(Activity parent, int titleRes,
			CustomAction onOk) {
		super(parent, titleRes, R.layout.dialog__date);
		
		datePicker = (DatePicker)body.findViewById(R.id.input);

		setNegativeBtn(R.string.annulla, null);
		setPositiveBtn(R.string.ok, onOk);
	}
	
	public void show(String date) {
		

		Calendar c = Tools.parseDefaultDateFormat(date);
		// When parsing yields null, the picker opens on the current date.
		if(c == null) {
			c =Calendar.getInstance();
		}
		
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		this.getAlertDialog().show();
	}
	
	public String  getValue() {
		int year = datePicker.getYear();
		int month = datePicker.getMonth();
		int day = datePicker.getDayOfMonth();
		
		Calendar c = Calendar.getInstance();
		// Only year, month and day are set, and the time of day stays the current one. Month is
		// zero-based in both the picker and Calendar, so index 0 passes straight through as
		// January.
		c.set(year, month, day);
		
		return Tools.getDefaultDateFormat().format(c.getTime());
	}
	
	

}
