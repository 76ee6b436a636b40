/*
 * Shared integer and string constants: flag values, gender codes, an image cache directory name
 * and file filter, a broadcast action, and numeric message identifiers for UDP and TCP traffic.
 */
package cn.com.valmevo.qcxtaxisj.common;

public final class Const {
    public final static int YES = 1;

    public final static int NO = 0;

    public final static int MAN = 1;

    public final static int WOMEN = 0;

    public final static int SECRECY = -1;

    public final static int ON = 1;

    public final static int OFF = 0;

    public final static int DEFAULT_CARTYPE = 1;

    public static final String IMGDIRNAME = "image_cache";

    /**
     * Matches any name ending in .png or .jpg; with String.matches, either alternative must cover
     * the whole string.
     */
    public final static String FILTERREGEX = ".*\\.png|.*\\.jpg";

    public final static String CANCELORDER = "cn.com.valmevo.qcxtaxisj.dialog.cancel";

    static public final Integer UDP_LOCATION_UP = 0xff01;

    static public final Integer UDP_TAXI_TRACK_UP = 0xff02;

    // 开关
    static public final Integer UDP_TAXI_STATE_ON =  - 0x01;

    // 开关
    static public final Integer UDP_TAXI_STATE_OFF =  -1;

    // TCP ACTION
    static public final Integer TCP_ACTION = 0x00f00001;

    // 即时调度
    static public final Integer UDP_IMMEDIATE_BOOK = 0x00ff0003;

    // 乘客主动取消
    static public final Integer UDP_PASSENGER_CANCEL_BOOK = 0x00ff0005;

    // 即时订单状态改变
    static public final Integer UDP_BOOK_STATE_CHANGED = 0x00ff0007;

    // 服务器消息
    static public final Integer UDP_SERVER_MESSAGE = 0x00000002;

    // 系统消息回显
    static public final Integer UDP_MESSAGE = 0x00ff0010;

    static public final Integer UDP_PARAM = 0x00f01010;

    // 调度通知
    static public final Integer UDP_NOTIFY_ECHO = 0x00ff0008;
    
    // 提醒消息
    static public final Integer UDP_REMIND_MESSAGE = 0x00ff0011;

    // 黑名单设置消息
    static public final Integer UDP_BLACK_NOTIFY = 0x00ff0012;
}
