/*
 * Wraps the Baidu location SDK in one shared instance: initLocation builds and configures a
 * LocationClient the first time it is called, then starts it, and each fix the SDK delivers goes
 * through MyLocationListenner to the DriversLocationListener set with setmListener. A null fix
 * shows a retry toast instead. locationDestroy stops the client but keeps it, so a later
 * initLocation call restarts the same client with the same listener and options.
 */
package cn.com.valmevo.qcxtaxisj.common;

import android.content.Context;

import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 *
 */
public class DriversLocation {

    private static final String TAG = Util.getActivitySimName(DriversLocation.class);
    /**
     * Replaced on every initLocation call, so the failure toast uses the context passed most
     * recently.
     */
    private Context context;
    /**
     * 配置百度客户端对象
     */
    private LocationClient mLocClient;

    /**
     * Created once per instance and registered only when the client is first created, so the
     * client never gets the same listener twice.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    public DriversLocationListener mListener;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the one instance
     * lazily and thread-safely.
     */
    private static class SingletonHolder {
        private static final DriversLocation sInstance = new DriversLocation();
    }

    public static DriversLocation getInstance() {
        return SingletonHolder.sInstance;
    }


    /**
     * The SDK calls this for every fix, about once a second with the scan span set below; a
     * non-null fix is handed on unchanged.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location == null) {
                ToastUtil.show(context, "定位失败，请重试");
            } else {
                //回调方法
                mListener.resultBackcall(location);
            }
        }

    }

    public void setmListener(DriversLocationListener mListener) {
        this.mListener = mListener;
    }

    public interface DriversLocationListener {
        void resultBackcall(BDLocation location);
    }


    /**
     * The null check keeps repeated calls from creating a second client, but start runs on every
     * call.
     */
    public void initLocation(Context context) {
        this.context=context;
        //声明LocationClient类
        if (mLocClient == null) {
            mLocClient = new LocationClient(context);
            mLocClient.registerLocationListener(myListener);
            mLocClient.setLocOption(initLocationOption());//配置定位SDK参数
        }
        mLocClient.start();
    }

    private LocationClientOption initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
        );//设置定位模式
        option.setOpenGps(true);//打开GPS
        option.setLocationNotify(true);//当GPS有效时按照1S1次频率输出GPS结果
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
        option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向，默认false(暂无用)
        // A span of 1000 ms makes the client report repeatedly instead of giving a single fix, so
        // the callback keeps firing until locationDestroy stops it.
        option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms  默认值0表示单次定位
        option.setIsNeedLocationDescribe(true);//可选，是否需要地址描述
        option.disableCache(false);//不禁用缓存定位
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true);//可选，是否需要地址描述
        return option;
    }


    public void locationDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }
}
