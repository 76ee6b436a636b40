/*
 * Callback carrying the scheduling state that LoopService reads and updates on each alarm tick:
 * the interval, last run time, whether to run on its own thread, whether the first run is pending,
 * and a cancel flag.
 */
package cn.com.valmevo.qcxtaxisj.common;

public abstract class LoopCallback<T> extends Callback<T> {
    private long interval;

    /**
     * elapsedRealtime millis; 0 by default, or a future time when registered with a deferral.
     */
    private long lastActive;

    private boolean newThread;

    /**
     * While true the callback fires as soon as now passes lastActive, ignoring interval.
     */
    private boolean first = true;

    private boolean canceled = false;

    public LoopCallback(long interval, boolean newThread) {
        this.interval = interval;
        this.newThread = newThread;
    }

    public LoopCallback(long interval) {
        this(interval, false);
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public boolean isNewThread() {
        return newThread;
    }

    public void setNewThread(boolean newThread) {
        this.newThread = newThread;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
