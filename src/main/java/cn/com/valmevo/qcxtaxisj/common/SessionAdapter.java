package cn.com.valmevo.qcxtaxisj.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.valmevo.qcxtaxisj.custom.Cities;

import java.util.HashMap;
import java.util.List;

/**
 * The app's local session: key/value pairs (login, token, switches) and the city table, kept in the
 * SQLite database session.db. Each adapter holds its own connection; close() releases it.
 */
public class SessionAdapter {
    /** Province name to the first character of its car plates. */
    private static final String[] PLATE = {"北京", "京", "天津", "津", "河北", "冀", "山西", "晋", "内蒙古", "蒙",
            "辽宁", "辽", "吉林", "吉", "黑龙江", "黑", "上海", "沪", "江苏", "苏", "浙江", "浙", "安徽", "皖",
            "福建", "闽", "江西", "赣", "山东", "鲁", "河南", "豫", "湖北", "鄂", "湖南", "湘", "广东", "粤",
            "广西", "桂", "海南", "琼", "重庆", "渝", "四川", "川", "贵州", "黔", "云南", "云", "西藏", "藏",
            "陕西", "陕", "甘肃", "甘", "青海", "青", "宁夏", "宁", "新疆", "新"};

    private final SQLiteOpenHelper helper;

    public SessionAdapter(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "session.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS session (_KEY TEXT PRIMARY KEY, _VALUE TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS city (_ID INTEGER PRIMARY KEY, _PROVINCE TEXT, _NAME TEXT,"
                        + " _LAT INTEGER, _LNG INTEGER, _SIMPLE TEXT, _TYPE INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
    }

    /**
     * Returns null when the key is not set.
     */
    public String get(String key) {
        return queryString("SELECT _VALUE FROM session WHERE _KEY = ?", key);
    }

    /**
     * Returns defaultValue when the key is not set.
     */
    public String get(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public void set(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("_KEY", key);
        values.put("_VALUE", value);
        helper.getWritableDatabase().replace("session", null, values);
    }

    public void delete(String key) {
        helper.getWritableDatabase().delete("session", "_KEY = ?", new String[] {key});
    }

    public void close() {
        helper.close();
    }

    /**
     * Replaces the whole city table with cities.
     */
    public void saveCityList(List<Cities.City> cities) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("city", null, null);
            for (Cities.City city : cities) {
                ContentValues values = new ContentValues();
                values.put("_ID", city.id);
                values.put("_PROVINCE", city.provice);
                values.put("_NAME", city.name);
                values.put("_LAT", city.lat);
                values.put("_LNG", city.lng);
                values.put("_SIMPLE", city.cityNameSimple);
                values.put("_TYPE", city.type);
                db.insert("city", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The city row of that name, column name to value (_ID, _PROVINCE, _NAME, _LAT, _LNG, _SIMPLE,
     * _TYPE); empty when there is no such city.
     */
    public HashMap<String, String> getCityInfo(String name) {
        HashMap<String, String> info = new HashMap<String, String>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM city WHERE _NAME = ?", new String[] {name});
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    info.put(c.getColumnName(i), c.getString(i));
                }
            }
        } finally {
            c.close();
        }
        return info;
    }

    /**
     * The id of the city with that short name, or null.
     */
    public String getCityIdBySimple(String simple) {
        return queryString("SELECT _ID FROM city WHERE _SIMPLE = ?", simple);
    }

    /**
     * The plate prefix of the city's province (e.g. "黔" for a city in 贵州), or "" when the city or
     * its province is unknown.
     */
    public String getCarLicense(String cityName) {
        String province = queryString("SELECT _PROVINCE FROM city WHERE _NAME = ?", cityName);
        for (int i = 0; province != null && i < PLATE.length; i += 2) {
            if (province.startsWith(PLATE[i])) {
                return PLATE[i + 1];
            }
        }
        return "";
    }

    private String queryString(String sql, String arg) {
        Cursor c = helper.getReadableDatabase().rawQuery(sql, new String[] {arg});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
