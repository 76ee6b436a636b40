/*
 * Holds process-wide driver and work-state values as static fields. It persists the on/off work
 * state in the default SharedPreferences. switchState applies a change everywhere in one
 * synchronized step: it saves the state and updates the notification, the loop service and the
 * server heartbeat. Going on starts location tracking and reloads active bookings. Going off stops
 * location and registers a repeating heartbeat, which the next switch to on removes.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.LoopCallback;
import cn.com.valmevo.qcxtaxisj.common.LoopService;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.datas.UtilData;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.service.MainService;

import java.util.List;

public class TaxiState {

    public static class Driver {
        /**
         * Null until assigned; the requests that send Driver.id depend on it being set first.
         */
        public static Long id;
        public static Integer cityId = 211;
        public static String cityName = "成都";
        public static int carType = 1; // 1 快的 2 专车
        public static int state = 2; // 1:服务中, 2: 待命中
        public static int blackState = 1; // 1 非 0 黑名单
    }

    public static final int STATE_ON = 0;
    public static final int STATE_OFF = 1;

    public static boolean updating = false;

    /**
     * Starts as STATE_ON, and loadStateFromLocal overwrites it from preferences.
     */
    public static int state = STATE_ON;

    public static boolean offlineNotify = false;

    public static boolean traffic = false;

    public static boolean network = false;

    public static void loadStateFromLocal() {
        SharedPreferences shared = PreferenceManager
            .getDefaultSharedPreferences(TaxiApp.getInstance());
        // Falls back to STATE_ON when no state has been saved.
        state = shared.getInt("working_state", STATE_ON);
    }

    public static void saveStateToLocal(int s) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TaxiApp
            .getInstance());
        // commit writes synchronously, so the value is on disk before switchState continues.
        shared.edit().putInt("working_state", s).commit();
    }

    public static synchronized void switchState(Context ctx, final int s) {
        state = s;
        saveStateToLocal(s);
        MainService.switchNotification(s);
        LoopService.getInstance(TaxiApp.getInstance()).switchState(s);
        UtilData.sendHeartBeat(s);
        // Values other than STATE_ON and STATE_OFF are still saved and broadcast, but neither
        // branch runs.
        if (s == STATE_ON) {
            if (MainService.locationService != null) {
                MainService.locationService.start(Driver.cityId);
            }
            // Removes the repeating heartbeat registered by the off branch under the same key.
            LoopService.getInstance(TaxiApp.getInstance()).unRegistListener("loop_heartbeat");
            TaxiApp.bds.getActiveBookList(Driver.id,
                                          new LoadCallback<Result<List<BookBean>>>() {
                @Override
                public void handle(Result<List<BookBean>> res) {
                    if (res.ok()) {
                        EventBus.getInstance().notifyObservers("book_state_change_UI");
                    }
                }
            });
        } else if (s == STATE_OFF) {
            if (MainService.locationService != null) {
                MainService.locationService.stop();
            }
            // Captures the s passed to this call, so each repeat reports the off state even if the
            // static field changes later.
            LoopCallback<Object> heartbeatCb = new LoopCallback<Object>(180*1000) {
                @Override
                public void handle(Object param) {
                    UtilData.sendHeartBeat(s); // same s with state
                }
            };
            LoopService.getInstance(TaxiApp.getInstance()).registListener("loop_heartbeat",
        heartbeatCb, 30*1000);
        }
    }
}
