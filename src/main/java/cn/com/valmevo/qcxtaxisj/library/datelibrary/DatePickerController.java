package cn.com.valmevo.qcxtaxisj.library.datelibrary;

/**
 * Interface to communicate between the date picker view and the dialog.
 */
interface DatePickerController {

    /**
     * Callbacks the picker view uses to report picks and read limits from the dialog.
     */
    public void onYearSelected(int year);

    public void onDayOfMonthSelected(int year, int month, int day);

    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    public int getMinYear();
    
    public int getMaxYear();

    public void tryVibrate();

    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    public int getFirstDayOfWeek();
}
