package com.lanvelix.baizhuang.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import com.lanvelix.baizhuang.R;

/**
 * Date picker dialog: a spinner DatePicker with confirm/cancel buttons. The title follows the
 * picked date; confirming reports it to the OnDateSetListener (month 0-based, as DatePicker gives).
 */
public class DoubleDatePickerDialog extends AlertDialog implements OnClickListener, OnDateChangedListener {

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	/**
	 * Called when the user confirms the date.
	 */
	public interface OnDateSetListener {

		/**
		 * @param startDatePicker the picker
		 * @param startYear the year
		 * @param startMonthOfYear the month, 0-11
		 * @param startDayOfMonth the day of month
		 */
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
	}

	/**
	 * @param context the context
	 * @param theme the dialog theme, 0 for the default
	 * @param callBack told the date on confirm
	 * @param year initial year
	 * @param monthOfYear initial month, 0-11
	 * @param dayOfMonth initial day
	 * @param isDayVisible whether the day field is shown
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, boolean isDayVisible) {
		super(context, theme);

		mCallBack = callBack;

		// getContext() is the themed context, so the inflated picker follows the dialog theme.
		Context themeContext = getContext();
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.double_date_picker_dialog, null);
		setView(view);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePickerStart);
		// This dialog is the picker's listener, so the title follows every change.
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
		updateTitle(year, monthOfYear, dayOfMonth);

		// Hide the day spinner when only year and month are wanted
		if (!isDayVisible) {
			hidDay(mDatePicker);
		}
	}

	/**
	 * Hides the day field of a spinner-mode DatePicker, found by the platform's id "day".
	 */
	private void hidDay(DatePicker datePicker) {
		// getIdentifier returns 0 when the platform has no such id. The day field then stays
		// visible, as it also does when the picker has no view with that id.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View dayView = datePicker.findViewById(dayId);
			if (dayView != null) {
				dayView.setVisibility(View.GONE);
			}
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// The negative button only closes the dialog; no date is reported.
		if (which == BUTTON_POSITIVE) {
			tryNotifyDateSet();
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		updateTitle(year, month, day);
	}

	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			// Clearing focus commits a value still being typed in a spinner's text field before it
			// is read.
			mDatePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
		}
	}

	private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
		// The month is 0-based here, so 0 shows as 1月.
		setTitle(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
	}
}
