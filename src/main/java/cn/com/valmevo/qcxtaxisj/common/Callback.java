package cn.com.valmevo.qcxtaxisj.common;

/**
 * Result callback: handle gets the value, error the failure, complete runs last in either case.
 */
public abstract class Callback<T> {
    public abstract void handle(T param);

    public void error(Throwable e) {
        e.printStackTrace();
    }

    public void error(Throwable e, int errorcode) {
        error(e);
    }

    public void complete() { }
}
