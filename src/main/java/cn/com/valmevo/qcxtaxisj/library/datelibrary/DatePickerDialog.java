/*
 * Keeps the chosen date in a Calendar and shows it in an android.widget.DatePicker inside an
 * AlertDialog built by show. Changes from the picker or from onYearSelected all go through
 * onDayOfMonthSelected. That method stores the date, syncs the picker and notifies the registered
 * listeners. OK reports the stored date to the callback.
 */
package cn.com.valmevo.qcxtaxisj.library.datelibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选日期的对话框：android.widget.DatePicker 作为选择视图，按确定把选中的年、月（从 0 起）、日交给 OnDateSetListener。
 */
public class DatePickerDialog implements DatePickerController {

	/** 按确定时的回调 */
	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	/** 选中的日期变了 */
	public interface OnDateChangedListener {
		void onDateChanged();
	}

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private final Context context;
	private final OnDateSetListener callback;
	private final boolean vibrate;
	private final Calendar selected = Calendar.getInstance();
	private final List<OnDateChangedListener> listeners = new ArrayList<OnDateChangedListener>();
	private DatePicker picker;

	private DatePickerDialog(Context context, OnDateSetListener callback, int year, int month, int day,
			boolean vibrate) {
		this.context = context;
		this.callback = callback;
		this.vibrate = vibrate;
		// The Calendar is lenient, so for example day 31 of a 30-day month rolls into the next
		// month.
		selected.set(year, month, day);
	}

	public static DatePickerDialog newInstance(Context context, OnDateSetListener callback, int year,
			int month, int day, boolean vibrate) {
		return new DatePickerDialog(context, callback, year, month, day, vibrate);
	}

	public void show() {
		// A new picker is made on each show, limited to 1 January MIN_YEAR through 31 December
		// MAX_YEAR.
		picker = new DatePicker(context);
		Calendar limit = Calendar.getInstance();
		limit.set(MIN_YEAR, Calendar.JANUARY, 1);
		picker.setMinDate(limit.getTimeInMillis());
		limit.set(MAX_YEAR, Calendar.DECEMBER, 31);
		picker.setMaxDate(limit.getTimeInMillis());
		picker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						tryVibrate();
						onDayOfMonthSelected(year, month, day);
					}
				});
		new AlertDialog.Builder(context).setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus first lets the picker apply a value still being edited,
						// which reaches selected through the change listener before selected is
						// read.
						picker.clearFocus();
						if (callback != null) {
							callback.onDateSet(DatePickerDialog.this, selected.get(Calendar.YEAR),
									selected.get(Calendar.MONTH), selected.get(Calendar.DATE));
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onYearSelected(int year) {
		// Clamps the day to the month's length in the new year: 29 February 2020 becomes 28
		// February 2021.
		int day = Math.min(selected.get(Calendar.DATE), new java.util.GregorianCalendar(year,
				selected.get(Calendar.MONTH), 1).getActualMaximum(Calendar.DATE));
		onDayOfMonthSelected(year, selected.get(Calendar.MONTH), day);
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		selected.set(year, month, day);
		// The picker is updated only when it shows a different date, so a change that came from
		// the picker itself is not pushed back to it; before show there is no picker.
		if (picker != null && (picker.getYear() != year || picker.getMonth() != month || picker.getDayOfMonth() != day)) {
			picker.updateDate(year, month, day);
		}
		for (OnDateChangedListener listener : listeners) {
			listener.onDateChanged();
		}
	}

	@Override
	public SimpleMonthAdapter.CalendarDay getSelectedDay() {
		return new SimpleMonthAdapter.CalendarDay(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
				selected.get(Calendar.DATE));
	}

	@Override
	public int getMinYear() {
		return MIN_YEAR;
	}

	@Override
	public int getMaxYear() {
		return MAX_YEAR;
	}

	@Override
	public void tryVibrate() {
		// Vibrates only when vibrate is enabled and after show has created the picker.
		if (vibrate && picker != null) {
			picker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	@Override
	public void registerOnDateChangedListener(OnDateChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public int getFirstDayOfWeek() {
		// Taken from the Calendar, so it follows the default locale.
		return selected.getFirstDayOfWeek();
	}
}
