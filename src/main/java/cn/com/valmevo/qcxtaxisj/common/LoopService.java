/*
 * Runs registered LoopCallbacks on a repeating AlarmManager broadcast. start registers a receiver
 * for a private action and schedules an inexact repeating wakeup alarm; each broadcast spawns a
 * thread that walks the listener map, calls handle on every callback whose time has come, and
 * records the run time. Callbacks are keyed by string, and unregistering marks them canceled so a
 * tick already iterating skips them. switchState restarts the alarm with a different period.
 */
package cn.com.valmevo.qcxtaxisj.common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoopService {
    private final String TAG = LoopService.class.getSimpleName();

    final String ACTION = "cn.com.valmevo.qcxtaxisj.loop";

    private Application app;

    private AlarmManager am;

    private PendingIntent operation;

    /**
     * ConcurrentHashMap, so the worker thread's iteration does not fail when listeners are added
     * or removed at the same time.
     */
    private Map<String, LoopCallback<?>> listenerMap;

    private LoopReceiver LoopReceiver;

    private boolean started = false;

    private static LoopService instance;

    final int INTERVAL_STATE_ON = 1000 * 10;

    final int INTERVAL_STATE_OFF = 1000 * 120;

    /**
     * Lazily creates the singleton under a class lock; the Application passed on later calls is
     * ignored.
     */
    public static LoopService getInstance(Application app) {
        synchronized (LoopService.class) {
            if(instance == null) {
                instance = new LoopService(app);
            }
            return instance;
        }

    }

    private LoopService(Application app) {
        this.app = app;
        listenerMap = new ConcurrentHashMap<String, LoopCallback<?>>();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    public void registListener(String key, LoopCallback<?> callback) {
        listenerMap.put(key, callback);
    }

    /**
     * Sets lastActive to now plus deferFirst so the first run waits; e.g. deferFirst 5000 at
     * elapsed 100000 gives lastActive 105000, and the first tick after 105000 fires it.
     */
    public void registListener(String key, LoopCallback<?> callback, long deferFirst) {
        callback.setLastActive(SystemClock.elapsedRealtime() + deferFirst);
        registListener(key, callback);
    }

    public void unRegistListener(String key) {
        LoopCallback<?> callback = listenerMap.remove(key);
        if(callback != null) {
            callback.setCanceled(true);
        }
    }

    /**
     * Does nothing while started. Const.OFF schedules a 10 second period and Const.ON a 120 second
     * one; any other state registers the receiver but schedules no alarm.
     */
    public synchronized void start(int state) {
        if(!started) {
            IntentFilter filter = new IntentFilter(ACTION);
            LoopReceiver = new LoopReceiver();
            app.registerReceiver(LoopReceiver, filter);
            if(state == Const.OFF) {
                startLoop(INTERVAL_STATE_ON);
            } else if(state == Const.ON) {
                startLoop(INTERVAL_STATE_OFF);
            }
            started = true;
        }
    }

    private void startLoop(int interval) {
        Intent intent = new Intent(ACTION);
        operation = PendingIntent.getBroadcast(app, 0, intent, 0);
        // The first trigger is now, so a tick follows at once; the system may batch later ticks,
        // so periods are approximate.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, operation);
    }

    public void switchState(int state) {
        Log.d(TAG, "switchState:" + state);
        // Acts only after a start that scheduled an alarm; otherwise the call does nothing.
        if(started && am != null && operation != null) {
            stop();
            start(state);
        }
    }

    public synchronized void stop() {
        if(operation != null) {
            am.cancel(operation);
            operation = null;
        }
        if(LoopReceiver != null) {
            app.unregisterReceiver(LoopReceiver);
            LoopReceiver = null;
        }
        started = false;
    }

    private class LoopReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            performHandle();
        }
    }

    /**
     * Runs the loop on a new thread, off the receiver's thread, so callbacks may block.
     */
    public void performHandle() {
        System.out.println("loopHandle:");
        Thread thread = new Thread() {
            public void run() {
                try {
                    Iterator<Map.Entry<String, LoopCallback<?>>> itr = listenerMap.entrySet().iterator();
                    while(itr.hasNext()) {
                        final Map.Entry<String, LoopCallback<?>> entry = itr.next();
                        final String key = entry.getKey();
                        final LoopCallback<?> callback = entry.getValue();
                        if(callback == null) {
                            Log.d(TAG, "handle:" + key + ",callback is null,continue");
                            continue;
                        }
                        if(callback.isCanceled()) {
                            Log.d(TAG, "handle:" + key + ",already canceled,continue");
                            continue;
                        }
                        final long now = SystemClock.elapsedRealtime();
                        try {
                            boolean enabla;
                            long diff = (now - callback.getLastActive());
                            // A pending first run fires once now is past lastActive, which is 0
                            // unless deferred. Later runs need the interval to have elapsed, e.g.
                            // interval 30000, lastActive 100000, now 125000 gives diff 25000 and a
                            // skip.
                            if(callback.isFirst()) {
                                if(diff > 0) {
                                    enabla = true;
                                } else {
                                    enabla = false;
                                }
                            } else {
                                if(diff >= callback.getInterval()) {
                                    enabla = true;
                                } else {
                                    enabla = false;
                                }
                            }
                            if(enabla) {
                                if(callback.isNewThread()) {
                                    // lastActive and first are updated only after handle returns
                                    // on this thread, so a tick arriving during a long handle sees
                                    // the old values. If handle throws here, error is called and
                                    // lastActive stays, so it is retried next tick.
                                    new Thread() {
                                        public void run() {
                                            try {
                                                callback.handle(null);
                                                callback.setLastActive(now);
                                                callback.setFirst(false);
                                                Log.d(TAG, "handle:" + key);
                                            } catch(Throwable e) {
                                                e.printStackTrace();
                                                callback.error(e);
                                            }
                                        };
                                    }.start();
                                } else {
                                    // On failure lastActive is left unchanged, so the callback is
                                    // eligible again on the next tick.
                                    callback.handle(null);
                                    callback.setLastActive(now);
                                    callback.setFirst(false);
                                    Log.d(TAG, "handle:" + key);
                                }
                            }
                        } catch(Throwable e) {
                            e.printStackTrace();
                            callback.error(e);
                            // A failure ends this tick; callbacks later in iteration order wait
                            // for the next broadcast. The finally block still runs complete first.
                            break;
                        } finally {
                            // Runs for every callback that reaches the check, whether or not it
                            // fired; for new-thread callbacks it may run before handle finishes.
                            callback.complete();
                        }
                    }
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
