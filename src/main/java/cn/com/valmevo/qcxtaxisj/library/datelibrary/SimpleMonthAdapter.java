/*
 * Holds CalendarDay, an immutable year, zero-based month and day value returned by
 * DatePickerDialog.getSelectedDay.
 */
package cn.com.valmevo.qcxtaxisj.library.datelibrary;

/**
 * 日期选择用到的日历数据。
 */
public class SimpleMonthAdapter {

	/** 一天：年、月（从 0 起）、日 */
	public static class CalendarDay {
		public final int year;
		public final int month;
		public final int day;

		public CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}
	}
}
