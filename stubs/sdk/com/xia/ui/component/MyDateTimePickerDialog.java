// Stand-in for the third-party date-time picker com.xia.ui.component.MyDateTimePickerDialog (not to be had):
// a small working dialog on Android's own DatePicker and TimePicker (24-hour), starting at now. "确定" hands the
// choice to the listener with the month counted from 1.
package com.xia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class MyDateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
	}

	private final OnDateTimeSetListener listener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
		super(context, android.R.style.Theme_Holo_Light_Dialog);
		this.listener = listener;
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(getContext());
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);
		setTitle("选择时间");
		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		datePicker.clearFocus();
		timePicker.clearFocus();
		listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}
}
