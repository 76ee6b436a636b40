/*
 * Splash screen that prepares local data and a welcome image, then opens DriverHomeActivity.
 * onCreate calls initRecourse, which registers a "net_change" observer and copies citys.db from
 * assets if it cannot be opened, then calls initData. With no saved city id, downloadCity
 * re-imports the city list from a raw resource when the stored version is below nowVersion. With a
 * saved city id, initData starts MainService with the driver id and city id. Both paths then
 * request the welcome advert; its callback caches and shows the image URL and calls jumpMobile,
 * which opens the home screen after two seconds. A "net_change" event of -2 also opens the home
 * screen, while -3 and -4 report a failure.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import cn.com.valmevo.qcxtaxisj.LocalPreferences;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.common.SingletonManager;
import cn.com.valmevo.qcxtaxisj.eventbus.EventBus;
import cn.com.valmevo.qcxtaxisj.eventbus.EventObserver;
import cn.com.valmevo.qcxtaxisj.factory.CityInfoStoreHandler;
import cn.com.valmevo.qcxtaxisj.factory.DynAdvertHandler;
import cn.com.valmevo.qcxtaxisj.factory.LaucherFactory;
import cn.com.valmevo.qcxtaxisj.factory.Product;
import cn.com.valmevo.qcxtaxisj.interfaces.IProduct;
import cn.com.valmevo.qcxtaxisj.service.MainService;
import cn.com.valmevo.qcxtaxisj.util.BehaviorUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.TaxiImageLoader;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.xc.lib.xutils.ViewUtils;
import com.xc.lib.xutils.view.annotation.ContentView;
import com.xc.lib.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面，主要做一些常驻服务启动、城市信息下载以及启动页广告位图片下载
 */
@ContentView(R.layout.welcome)
public class WelcomeActivity extends BaseAppCompatActivity {

    @ViewInject(R.id.logo)
    private ImageView logo;

    private static final String TAG = Util.getActivitySimName(WelcomeActivity.class);
    private LaucherFactory mFactory;
    private Product product;
    private String city = null;
    private Long taxi_id;
    private EventBus eb;
    private WelcomeActivity self;
    private SessionAdapter session;
    /**
     * Compared with the stored "_CITY_LIST_VERSION": a stored "3" triggers a re-import, while "4"
     * or higher skips it.
     */
    private final int nowVersion = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        Util.addActivityList(self);
        ViewUtils.inject(this);
        Log.d(TAG, "进入出租车系统");
        initRecourse(null);
    }

    @Override
    protected <T> void initRecourse(T param) {
        // The bus is looked up under "eventBus"; the observer added here is removed in onDestroy.
        eb = (EventBus) SingletonManager.getService("eventBus");
        eb.addObserver("net_change", netChangeObserver);
        BehaviorUtil.upload(true);
        session = new SessionAdapter(self);
        mFactory = new LaucherFactory();
        Log.d(TAG, "token->" + new TaxiApp().getToken());
        // Makes sure citys.db exists before initData needs city data.
        if (!checkDataBase()) {
            copyDataBase();
        }
        initData(null);
    }

    @Override
    protected <T> void initData(T param) {
        city = session.get("_CITY_ID");
        // instanceof is false for null, so a missing value stays null; otherwise surrounding
        // whitespace is trimmed.
        city = (city instanceof String) ? city.trim() : null;
        ETLog.d(TAG, "city1->" + city);
        taxi_id = TaxiApp.getInstance().getId();
        if (null == city) {
            downloadCity();
        } else {
            TaxiState.switchState(self, 0);
            intent = new Intent(this, MainService.class);
            taxi_id = TaxiApp.getInstance().getId();
            intent.putExtra("id", Long.valueOf(taxi_id.longValue()));
            // The saved city id must be a numeric string, because Integer.valueOf parses it.
            intent.putExtra("cityId", Integer.valueOf(city));
            startService(intent);
            TaxiApp.isStart = true;
            upateDynAdert();
        }
    }

    @Override
    protected <T> void executeReq(T param) {

    }

    @Override
    protected void handlerPassMsg(int what, Object obj) {

    }

    EventObserver netChangeObserver = new EventObserver() {
        @Override
        public void update(Object arg) {
            // A non-Integer argument is treated as 0, which matches no branch.
            int mValue = 0;
            if (arg instanceof Integer) {
                mValue = (Integer) arg;
            }
            if (-2 == mValue) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer cancels itself inside its only task, so its thread ends after
                        // one run.
                        timer.cancel();
                        Log.i(TAG, "DriverHomeActivity");
                        startActivity(new Intent(self, DriverHomeActivity.class));
                        finish();
                    }
                }, 2000L);
            } else if (-3 == mValue) {
                Util.updateServerIPFail(self, "很抱歉，该地区服务暂未开放");
            } else if (-4 == mValue) {
                Util.updateServerIPFail(self, "网络不给力，请稍后尝试");
            }
        }
    };

    /**
     * 城市列表版本过旧时，从raw资源导入城市信息
     */
    private void downloadCity() {
        String _CITY_LIST_VERSION = session.get("_CITY_LIST_VERSION");
        // A missing version or one below nowVersion leads to a re-import from R.raw.city.
        if (null == _CITY_LIST_VERSION || Integer.valueOf(_CITY_LIST_VERSION) < nowVersion) {
            product = mFactory.createProduct(CityInfoStoreHandler.class);
            product.session = session;
            product.execute(getResources().openRawResource(R.raw.city));
            product.setmProduct(new IProduct() {
                @Override
                public void resultCall(Object obj, Object flag) {
                    ETLog.d(TAG, "CityInfoStoreHandler->" + flag);
                    // A flag of 1 means the import succeeded and the advert request follows; any
                    // other flag shows a timeout message and exits the client.
                    int errorCode = (Integer) flag;
                    if (1 == errorCode) {
                        upateDynAdert();
                    } else {
                        ToastUtil.show(self, getResources().getString(R.string.error_net_timeout));
                        Util.exitClient(self);
                    }
                }
            });
        } else {
            upateDynAdert();
        }
    }

    /**
     * 请求广告位信息
     */
    private void upateDynAdert() {
        JSONObject param = new JSONObject();
        try {
            param.put("action", "proxyAction");
            param.put("method", "query");
            param.put("op", "getWelcome");
            param.put("cityId", TaxiState.Driver.cityId);
            // The package name is sent as the client type.
            param.put("clientType", TaxiApp.self.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        product = mFactory.createProduct(DynAdvertHandler.class);
        product.execute(param);
        product.setmProduct(new IProduct() {
            @Override
            public void resultCall(Object mObject, Object flag) {
                // Code 1 means mObject is the image URL, which is cached under "_welcome_url" and
                // shown in logo. jumpMobile runs whatever the code is, so the splash always moves
                // on.
                int code = (Integer) flag;
                ETLog.d(TAG, "DynAdvertHandler");
                if (1 == code) {
                    String url = (String) mObject;
                    LocalPreferences.getInstance(self).saveCacheString("_welcome_url", url);
                    TaxiImageLoader.getInstance(self).display(logo, url);
                }
                jumpMobile();
            }
        });
    }

    private void jumpMobile() {
        // Waits two seconds before opening the home screen, then finishes this activity.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Log.i(TAG, "DriverHomeActivity");
                startActivity(new Intent(self, DriverHomeActivity.class));
                finish();
            }
        }, 2000L);
    }

    /**
     * 检测城市文件是否存在
     */
    public boolean checkDataBase() {
        // checkDB is non-null only if the file exists and opens read-only; an open failure is
        // caught and leaves it null. It is closed at once, and only whether it opened is returned.
        SQLiteDatabase checkDB = null;
        try {
            String databaseFilename = self.getDatabasePath("citys.db").getPath();
            File dir = new File(databaseFilename);
            if (dir.exists()) {
                checkDB = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException e) {
            ETLog.d(TAG, "SQLiteException");
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB == null ? false : true;
    }

    /**
     * 如城市文件不存在，从asset目录下，复制应用数据库citys.db，到data/data/包名/databases/当中.
     */
    public void copyDataBase() {
        String databaseFilenames = self.getDatabasePath("citys.db").getPath();
        // Creates the databases directory before the output stream is opened.
        new File(databaseFilenames).getParentFile().mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(databaseFilenames);//得到数据库文件的写入流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        InputStream is = null;
        try {
            is = self.getResources().getAssets().open("citys.db");//得到数据库文件的数据流
            byte[] buffer = new byte[8192];
            int count = 0;
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes a partly written file so that checkDataBase fails and the copy is tried
            // again on the next launch.
            self.deleteDatabase("citys.db");
        }
        try {
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closed and nulled so the session is released only once.
        if (session != null) {
            session.close();
            session = null;
        }
        //解绑监听
        eb.deleteObserver("net_change", netChangeObserver);
        super.onDestroy();
    }

    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            // When the update check finishes, the city and service setup runs again.
            initData(null);
        }
    }
}
