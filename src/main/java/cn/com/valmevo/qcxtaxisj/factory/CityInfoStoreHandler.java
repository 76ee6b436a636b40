/*
 * Reads the city list from a local comma-separated text stream, saves it in the session with a
 * list version, and reports the result through mProduct.resultCall with code 1 for success or -1
 * for failure. The caller passes the InputStream to execute. mProduct must be set first, because
 * every path ends in resultCall.
 */
package cn.com.valmevo.qcxtaxisj.factory;

import cn.com.valmevo.qcxtaxisj.custom.Cities;
import cn.com.valmevo.qcxtaxisj.net.util.TcpClientUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CityInfoStoreHandler extends Product {

    private static final String TAG = Util.getActivitySimName(CityInfoStoreHandler.class);

    /**
     * Saved as _CITY_LIST_VERSION after a successful parse.
     */
    private final int nowVersion = 4;

    @Override
    public <T> void execute(T t) {
        TcpClientUtil.localDataReader(1L, (InputStream) t, new TcpClientUtil.XNetCallback() {
            @Override
            public void onStart() {
                ETLog.d(TAG, "onStart");
            }

            @Override
            public void onSuc(Object result) throws JSONException {
                ETLog.d(TAG, "onSuc");
                List<Cities.City> cityList = new ArrayList<Cities.City>(12);
                BufferedReader br = (BufferedReader) result;
                String line_str = null;
                try {
                    while ((line_str = br.readLine()) != null) {
                        // Blank lines are skipped. Any other line needs at least seven comma
                        // fields, with fields 0, 3, 4 and 6 parsable as integers: for example
                        // 5,A,B,100,200,C,1 gives id 5, lat 100, lng 200 and type 1.
                        if (!line_str.equals("")) {
                            Cities.City city = new Cities.City();
                            String[] infos = line_str.split(",");
                            city.id = Integer.valueOf(infos[0]);
                            city.provice = infos[1];
                            city.name = infos[2];
                            city.lat = Integer.valueOf(infos[3]);
                            city.lng = Integer.valueOf(infos[4]);
                            city.cityNameSimple = infos[5];
                            city.type = Integer.valueOf(infos[6]);
                            cityList.add(city);
                        }
                    }
                    // Without a session the parsed list is dropped, but the call still reports
                    // success.
                    if (session != null) {
                        session.saveCityList(cityList);
                        session.set("_CITY_LIST_VERSION", String.valueOf(nowVersion));
                    }
                    mProduct.resultCall(null, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    mProduct.resultCall(null, -1);
                }
            }

            @Override
            public void onComplete() {
                ETLog.d(TAG, "onComplete");
            }

            @Override
            public void error(Throwable e, int errorcode) {
                ETLog.d(TAG, "error");
                mProduct.resultCall(null, -1);
            }
        });
    }
}
