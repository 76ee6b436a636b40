/*
 * Holds the app's custom permission name as a constant for code.
 */
package cn.com.valmevo.qcxtaxisj;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String book="cn.com.valmevo.qcxtaxisj.permission.book";
    }
}
