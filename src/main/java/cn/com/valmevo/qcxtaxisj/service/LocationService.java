/*
 * Receives periodic fixes from LocationClient and turns each usable fix into shared app state, a
 * throttled UDP position report, a track upload and a permission-guarded broadcast. The
 * constructor registers this object as the client's listener with a 5 s scan span. start stores
 * the city id and begins locating. setToken must have been given a token of at least four
 * characters before fixes arrive, since each position report embeds part of it. Accepted points
 * are queued in a Savedate, which sendGuiJi drains in batches of up to 20. Each fix's outcome goes
 * to the optional GeneServicesListener, and the last position is persisted for getLastLoc.
 */
package cn.com.valmevo.qcxtaxisj.service;

import android.content.Context;
import android.content.Intent;

import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.common.Const;
import cn.com.valmevo.qcxtaxisj.common.SendMsgBean;
import cn.com.valmevo.qcxtaxisj.common.SocketUtil;
import cn.com.valmevo.qcxtaxisj.interfaces.GeneServicesListener;
import cn.com.valmevo.qcxtaxisj.util.LocalPreference;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 位置上传
 *
 */
public class LocationService implements BDLocationListener {
    private static final String TAG = LocationService.class.getSimpleName();
    public static final String LASTLAT = "medi_sj_lastlat";
    public static final String LASTLNG = "meidi_sj_lastlng";

    private MainService mainService;
    LocationClient locationClient;
    private int cityId;//登录后给定城市Id
    private String cityName; //id所对应的城市名字，例如广州
    private String token;
    private int udpid = 1;
    /**
     * Time of the last position report. Starting at 0 makes the first accepted fix always report.
     */
    private long preSysTime = 0;
    private GeneServicesListener mLocListener;
    /**
     * Interval in ms between location requests, passed to setScanSpan. It also sets how often the
     * track batch is resent.
     */
    private int SPACE_TIME = 5000;   // ms
    private Savedate savedate;
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The client is bound to the service context and configured here, but no fix is requested
     * until start.
     */
    public LocationService(MainService mainService) {
        this.mainService = mainService;
        savedate = new Savedate();

        locationClient = new LocationClient(mainService);
        locationClient.registerLocationListener(this);

        LocationClientOption option = initLocationOption();
        locationClient.setLocOption(option);
    }

    public void setmLocListener(GeneServicesListener mLocListener) {
        this.mLocListener = mLocListener;
    }

    /**
     * Requests high accuracy, GPS, device direction, a location description and the full address,
     * which onReceiveLocation reads through getStreet, getLocationDescribe and getAddrStr.
     */
    private LocationClientOption initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setLocationNotify(true);
        // 打开GPS
        option.setOpenGps(true);
        // 定位坐标系
        option.setCoorType("bd09ll");
        // 需要获取设备方向
        option.setNeedDeviceDirect(true);
        // 发起定位请求的间隔
        option.setScanSpan(SPACE_TIME);
        // 需要获取位置描述信息
        option.setIsNeedLocationDescribe(true);
        option.disableCache(false);
        option.setAddrType("all");
        return option;
    }

    /**
     * 启动位置服务
     */
    public void start(int cityId) {
        // The city id is stored before locating starts because each position report carries it.
        // requestLocation asks for a fix right away instead of waiting for the first scan
        // interval.
        this.cityId = cityId;
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Stores latitude and longitude as decimal strings, the form getLastLoc parses back.
     */
    private void saveLastLoc(BDLocation loc) {
        if (loc != null) {
            LocalPreference.getInstance(mainService).setString(LASTLAT, "" + loc.getLatitude());
            LocalPreference.getInstance(mainService).setString(LASTLNG, "" + loc.getLongitude());
        }
    }

    /**
     * Rebuilds the last saved position. If either value was never saved or does not parse as a
     * number, the exception is printed and null is returned, so callers must handle null.
     */
    public static LatLng getLastLoc(Context context) {
        String lat = LocalPreference.getInstance(context).getString(LASTLAT, "");
        String lng = LocalPreference.getInstance(context).getString(LASTLNG, "");
        LatLng ll = null;

        try {
            ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ll;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        // Only GPS, network and offline fixes count as a position. Any other type takes the else
        // branch, which reports failure and restarts or re-requests locating.
        if (location.getLocType() == BDLocation.TypeGpsLocation ||
                location.getLocType() == BDLocation.TypeNetWorkLocation ||
                location.getLocType() == BDLocation.TypeOffLineLocation) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            saveLastLoc(location);

            try {
                // Degrees are scaled to integer millionths, truncated toward zero: 23.1234567
                // becomes 23123456. The same integers feed the report, the broadcast and the track
                // queue.
                int lat = (int) (location.getLatitude() * 1e6);
                int lng = (int) (location.getLongitude() * 1e6);
                //上传给服务器的数据时间为系统时间，非GPS时间
                long sysTime = Calendar.getInstance().getTimeInMillis();
                TaxiApp.self.lat = lat;
                TaxiApp.self.lng = lng;
                TaxiApp.self.cityName = location.getCity();
                TaxiApp.self.jiedao = location.getStreet();
                TaxiApp.self.biaozhi = location.getLocationDescribe();
                // The address is kept only when present and free of the text null, so a partial
                // address does not overwrite the last good one.
                if (location.getAddrStr() != null && !location.getAddrStr().contains("null")) {
                    TaxiApp.self.adress = location.getAddrStr();
                }

                // Position reports are throttled to one per 9 s. With the 5 s scan span, fixes at
                // 0, 5, 10 and 15 s report at 0 and 10 s only. preSysTime is updated before the
                // packet is built, so a build that throws still restarts the 9 s wait.
                if (sysTime - preSysTime >= 9000) {
                    preSysTime = sysTime;

                    // The write order is the message layout: longitude, latitude, the constant
                    // 0xFF, taxi state, city id, driver state, token number, speed, fix type (1
                    // for GPS, 2 otherwise), radius and direction. The last three are scaled by
                    // 1000.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    bout.write(SocketUtil.toHH(lng));
                    bout.write(SocketUtil.toHH(lat));
                    bout.write(SocketUtil.toHH(0xFF));
                    bout.write(SocketUtil.toHH(TaxiState.state));
                    bout.write(SocketUtil.toHH(cityId));
                    bout.write(SocketUtil.toHH(TaxiState.Driver.state));
                    // Takes the last four characters of the token, converts them with
                    // Util.string2HexString and parses the result as base 16. A null or shorter
                    // token throws here, and the catch below then skips the track upload, the
                    // broadcast and the queuing for this fix.
                    int tokenIg = Integer.parseInt(Util.string2HexString(token.substring(token.length() - 4, token.length())), 16);
                    bout.write(SocketUtil.toHH(tokenIg));

                    bout.write(SocketUtil.toHH((int) (location.getSpeed() * 1000)));
                    bout.write(SocketUtil.toHH(location.getLocType() == BDLocation.TypeGpsLocation ? 1 : 2));
                    bout.write(SocketUtil.toHH((int) (location.getRadius() * 1000)));
                    bout.write(SocketUtil.toHH((int) (location.getDirection() * 1000)));
                    MainService.udpChannelService.sendMessage(new SendMsgBean(
                            Const.UDP_LOCATION_UP, bout.toByteArray()));
                }

                // 轨迹上传
                sendGuiJi();

                // Only positive latitude and longitude are broadcast and queued. The queuing comes
                // after sendGuiJi above, so this fix is uploaded in a later batch.
                if (lat > 0 && lng > 0) {
                    // 隐式广播
                    Intent intent = new Intent("cn.com.valmevo.qcxtaxisj.system.location");
                    intent.putExtra("time", sysTime);
                    intent.putExtra("type", location.getLocType());
                    intent.putExtra("latitude", lat);
                    intent.putExtra("longitude", lng);
                    intent.putExtra("radius", location.getRadius());
                    intent.putExtra("direction", location.getDerect());
                    intent.putExtra("speed", location.getSpeed());
                    intent.putExtra("satellite", location.getSatelliteNumber());
                    // Only receivers holding the book permission get the intent. Its direction
                    // extra comes from getDerect, while the report and the queue use getDirection.
                    mainService.sendBroadcast(intent, "cn.com.valmevo.qcxtaxisj.permission.book");

                    // Queued with the wall-clock time in ms, alongside the scaled values that the
                    // track upload sends for each point.
                    dateBean bean = new dateBean();
                    bean.setLatitude(lat);
                    bean.setLongitude(lng);
                    bean.setSpeed((int) (location.getSpeed() * 1000));
                    bean.setLocation_type(location.getLocType() == BDLocation.TypeGpsLocation ? 1 : 2);
                    bean.setRadius((int) (location.getRadius() * 1000));
                    bean.setDirection((int) (location.getDirection() * 1000));
                    bean.setNewtime(System.currentTimeMillis());

                    savedate.addList(bean);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // 定位结果交给 MainService 的监听：1 为定位成功，0 为失败
            if (mLocListener != null) {
                mLocListener.backLocationResult(location, 1);
            }
        } else {
            if (mLocListener != null) {
                mLocListener.backLocationResult(location, 0);
            }
            // After a failed fix, a stopped client is started again and a running one is asked for
            // another fix at once.
            if (!locationClient.isStarted()) {
                locationClient.start();
            } else {
                locationClient.requestLocation();
            }
        }
    }

    /**
     * Reads the bytes as one unsigned big-endian number, so {0xFF} in radix 16 gives ff rather
     * than a negative value. Leading zero bytes vanish, so {0x00, 0x01} gives 1.
     */
    public static String binary(byte[] bytes, int radix)
    {
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }


    /**
     * Sends the current Savedate batch, prefixed with its batch ID and followed by seven values
     * per point. Savedate keeps that batch until removeListForId is called with the same ID, so
     * the batch and ID are resent on every accepted fix until then. An empty batch sends nothing.
     */
    private void sendGuiJi() {
        List<dateBean> beans = savedate.getNear20();
        if (beans.size() > 0) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
                bout.write(SocketUtil.toHH(savedate.getCurrentUpID()));

                for (int i = 0; i < beans.size(); i++) {
                    bout.write(SocketUtil.toHH(beans.get(i).getLongitude()));
                    bout.write(SocketUtil.toHH(beans.get(i).getLatitude()));
                    bout.write(SocketUtil.toHH(beans.get(i).getSpeed()));
                    bout.write(SocketUtil.toHH(beans.get(i).getLocation_type()));
                    bout.write(SocketUtil.toHH(beans.get(i).getRadius()));
                    bout.write(SocketUtil.toHH(beans.get(i).getDirection()));
                    bout.write(SocketUtil.toHH(beans.get(i).getNewtime()));
                }

                MainService.udpChannelService.sendMessage(new SendMsgBean(
                        Const.UDP_TAXI_TRACK_UP, bout.toByteArray()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the client stops. Queued track points and the persisted last position are kept.
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Returns the same queue object this service fills in onReceiveLocation and drains in
     * sendGuiJi.
     */
    public Savedate getSavedate() {
        return savedate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
