package cn.com.valmevo.qcxtaxisj.common;

/**
 * Result callback: handle gets the value, error the failure, complete runs last in either case.
 */
public abstract class Callback<T> {
    public abstract void handle(T param);

    /** Hands on to error(e, code), with the server's error code for an ETException and -1 otherwise. */
    public void error(Throwable e) {
        error(e, e instanceof ETException ? ((ETException) e).errorCode : -1);
    }

    public void error(Throwable e, int errorcode) {
        e.printStackTrace();
    }

    public void complete() { }
}
