/*
 * Opens a SessionAdapter, then uses the view returned by initView as the content. It maps the
 * inherited one-argument hooks onto argument-free ones that subclasses implement, and it supplies
 * Baidu location client settings.
 */
package cn.com.valmevo.qcxtaxisj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;

import com.baidu.location.LocationClientOption;

import org.json.JSONException;

/**
 * 首页一类页面的基类：onCreate 以 initView 返回的视图作内容，initView 自己调用 initRecourse 等钩子。
 * session 在 initView 之前打开，由子类按需关闭。
 */
public abstract class BaseHomeActivity extends BaseAppCompatActivity {
    protected SessionAdapter session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before initView so that the view setup can already use the session.
        session = new SessionAdapter(this);
        setContentView(initView());
    }

    protected abstract View initView();

    protected abstract void initRecourse() throws JSONException;

    protected abstract void initData();

    protected abstract void executeReq() throws Exception;

    /** 父类的带参钩子转到本类的无参钩子 */
    @Override
    protected <T> void initRecourse(T param) {
        try {
            // A JSONException is only printed, so the caller cannot tell that initialisation
            // failed; the parameter is ignored.
            initRecourse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected <T> void initData(T param) {
        initData();
    }

    @Override
    protected <T> void executeReq(T param) {
        try {
            // Any exception from the request is printed and swallowed here.
            executeReq();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 定位参数：高精度、百度经纬度、带地址描述，每秒一次
     */
    protected LocationClientOption initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setLocationNotify(true);
        // GPS is enabled in addition to the network, device direction is requested, and the cache
        // stays enabled because disableCache is passed false.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setNeedDeviceDirect(true);
        option.disableCache(false);
        option.setIsNeedLocationDescribe(true);
        option.setAddrType("all");
        // The interval is in milliseconds.
        option.setScanSpan(1000);
        return option;
    }
}
