/*
 * Turns a millisecond timestamp into the relative label shown in lists. The label is just now,
 * minutes ago, today, yesterday or the day before with a time, or a date or year-qualified date
 * for older times. Its labels and date patterns are read from app resources when the class loads,
 * so TaxiApp's instance must exist before first use. One Calendar and the date formatters are
 * static, created on first need, and reused by later calls.
 */
package cn.com.valmevo.qcxtaxisj.util;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 共通的时间处理工具类 **/
public class TimeTool {
    /** yyyy-MM-dd HH:mm:ss **/
    public static String f = "yyyy-MM-dd HH:mm:ss";
    /** yyyy-MM-dd HH:mm **/
    public static String f_no_second = "yyyy-MM-dd HH:mm";
    /** yyyy-MM-dd **/
    public static String f_accurate_day = "yyyy-MM-dd";
    /** HH时mm分ss秒 **/
    public static String f_time_zh_cn = "HH时mm分ss秒";
    private static int MILL_MIN = 60 * 1000;
    private static int MILL_HOUR = MILL_MIN * 60;
    private static int MILL_DAY = MILL_HOUR * 24;
    private static String JUST_NOW = TaxiApp.getInstance().getString(R.string.justnow);
    private static String MIN = TaxiApp.getInstance().getString(R.string.min);
    private static String HOUR = TaxiApp.getInstance().getString(R.string.hour);
    private static String DAY = TaxiApp.getInstance().getString(R.string.day);
    private static String MONTH = TaxiApp.getInstance().getString(R.string.month);
    private static String YEAR = TaxiApp.getInstance().getString(R.string.year);
    private static String YESTER_DAY = TaxiApp.getInstance().getString(R.string.yesterday);
    private static String THE_DAY_BEFORE_YESTER_DAY = TaxiApp.getInstance().getString(R.string.the_day_before_yesterday);
    private static String TODAY = TaxiApp.getInstance().getString(R.string.today);
    private static String DATE_FORMAT = TaxiApp.getInstance().getString(R.string.date_format);
    private static String YEAR_FORMAT = TaxiApp.getInstance().getString(R.string.year_format);
    /**
     * Reused across calls; each call sets its time before reading it.
     */
    private static Calendar msgCalendar = null;
    private static SimpleDateFormat dayFormat = null;
    private static SimpleDateFormat dateFormat = null;
    private static SimpleDateFormat yearFormat = null;

    /** 返回在列表中显示的相对时间文本 **/
    public static String getListTime(long time) {
        long now = System.currentTimeMillis();
        long msg = time;
        String stringMsgTime;
        Calendar nowCalendar = Calendar.getInstance();

        if (msgCalendar == null) {
            msgCalendar = Calendar.getInstance();
        }

        msgCalendar.setTimeInMillis(time);
        // Whole seconds elapsed, truncated; a timestamp in the future gives a negative count and
        // falls into the just-now case.
        long calSeconds = (now - msg) / 1000;
        //小于1分钟
        if (calSeconds < 60) {
            stringMsgTime = JUST_NOW;
            return stringMsgTime;
        }

        long calMins = calSeconds / 60;
        // 大于1分钟，小于60分钟
        if (calMins < 60) {
            // Example: 150 seconds ago gives calMins 2, so the label is "2" followed by the MIN
            // resource.
            stringMsgTime = calMins + MIN;
            return stringMsgTime;
        }

        long calHours = calMins / 60;
        //大于1小时小于24小时，返回 今天  15:24,client当地时区
        if (calHours < 24 && isSameDay(nowCalendar, msgCalendar)) {
            if (dayFormat == null) {
                dayFormat = new SimpleDateFormat("HH:mm");
            }
            String result = dayFormat.format(msgCalendar.getTime());
            stringMsgTime = TODAY + " " + result;
            return stringMsgTime;
        }

        // Days are whole 24-hour spans. A message at 23:00 seen at 01:00 has calHours 2 and calDay
        // 0 but fails the same-day test; it then matches isYesterDay and shows YESTER_DAY + "
        // 23:00".
        long calDay = calHours / 24;
        // 小于31天
        if (calDay < 31) {
            // 判断是否是昨天，返回
            if (isYesterDay(nowCalendar, msgCalendar)) {
                if (dayFormat == null) {
                    dayFormat = new SimpleDateFormat("HH:mm");
                }
                String result = dayFormat.format(msgCalendar.getTime());
                stringMsgTime = YESTER_DAY + " " + result;
                return stringMsgTime;
            }
            // 判断是否为前天，返回
            if (isTheDayBeforeYesterDay(nowCalendar, msgCalendar)) {
                if (dayFormat == null) {
                    dayFormat = new SimpleDateFormat("HH:mm");
                }
                String result = dayFormat.format(msgCalendar.getTime());
                stringMsgTime = THE_DAY_BEFORE_YESTER_DAY + " " + result;
                return stringMsgTime;
            }

            // Anything older than the day before yesterday but under 31 days uses the DATE_FORMAT
            // pattern.
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            String result = dateFormat.format(msgCalendar.getTime());
            stringMsgTime = result;
            return stringMsgTime;
        }

        // 大于等于31天，小于12个月
        if ((calDay / 31) < 12) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            String result = dateFormat.format(msgCalendar.getTime());

            stringMsgTime = result;
            return stringMsgTime;
        }
        // 大于12个月
        if (yearFormat == null) {
            yearFormat = new SimpleDateFormat(YEAR_FORMAT);
        }
        String result = yearFormat.format(msgCalendar.getTime());
        stringMsgTime = result;

        return stringMsgTime;
    }


    private static boolean isSameHalfDay(Calendar now, Calendar msg) {
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int msgHOur = msg.get(Calendar.HOUR_OF_DAY);

        return ((msgHOur <= 12) & (nowHour <= 12))
                ||
                ((msgHOur >= 12) & (nowHour >= 12));

    }

    private static boolean isSameDay(Calendar now, Calendar msg) {
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);

        return nowDay == msgDay;

    }


    /**
     * Compares day-of-year numbers; the caller has already limited the span to under 31 days.
     */
    private static boolean isYesterDay(Calendar now, Calendar msg) {
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);

        return (nowDay - msgDay == 1);

    }

    private static boolean isTheDayBeforeYesterDay(Calendar now, Calendar msg) {
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);

        return (nowDay - msgDay == 2);

    }

}
