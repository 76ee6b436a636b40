package cn.com.valmevo.qcxtaxisj.common;

/**
 * A server answer: error is the server's error code (0 is success), errorMsg its message, data the
 * parsed payload, throwable the local failure when the request itself failed.
 */
public class Result<T> {
    private int error;

    private String errorMsg;

    private T data;

    private Throwable throwable;

    public boolean ok() {
        return error == 0;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
