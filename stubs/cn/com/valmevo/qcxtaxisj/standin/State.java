/* Stand-in for the taxi platform server's data (the real server is not available here): what the stand-in server
 * knows, kept in memory; every answer is computed from it. */
package cn.com.valmevo.qcxtaxisj.standin;

import com.google.gson.JsonObject;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's state: drivers by id (a driver's id is its mobile number), the codes its SMS gateway
 * issued, its cities, companies and car models, feedback, the version it offers, uploaded files and the welcome
 * picture.
 */
public class State {

    /** One driver (taxi), known from its UDP packets or its requests. */
    public static class Driver {
        public final long id;
        public volatile String token;
        /** Where its last UDP packet came from; pushes go there. */
        public volatile SocketAddress udp;
        /** The work state its last position report carried (TaxiState.state), -1 before one. */
        public volatile int workState = -1;
        /** Positions reported, oldest first: {lng*1e6, lat*1e6, time ms}. */
        public final List<long[]> positions = Collections.synchronizedList(new ArrayList<long[]>());
        /** Bodies the app sent back for pushes (UDP_NOTIFY_ECHO, UDP_MESSAGE, UDP_REMIND_MESSAGE), in order. */
        public final List<String> echoes = Collections.synchronizedList(new ArrayList<String>());
        /** Device parameters as the app last answered them to UDP_PARAM (key to value). */
        public final Map<String, String> params = new ConcurrentHashMap<String, String>();
        /** Profile, under the keys of the app's TaxiBean (_DRIVER_NAME, _CITY_ID, cjb, ...). */
        public final Map<String, String> profile = new ConcurrentHashMap<String, String>();
        /** On duty (isWork): 1 on, 2 off. */
        public volatile int isWork = 2;
        /** Audit of the profile (blackState): 0 passed, 1 or 2 under review, 3 refused. */
        public volatile int blackState = 1;
        /** The car carries a passenger (scheduleAction/carStateChange). */
        public volatile boolean occupied;
        /** Ratings passengers gave it (getTaxiAssess rows), oldest first: {passenger name, time, stars 1 to 5}. */
        public final List<String[]> ratings = Collections.synchronizedList(new ArrayList<String[]>());
        /** Messages sent to it, oldest first: MsgBean's id, body, url, read, and type (1 system, 2 personal). */
        public final List<Map<String, Object>> messages = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        /** The wallet, oldest first: finished orders credit it (State.credit), withdrawals debit it. */
        public final List<Bill> bills = Collections.synchronizedList(new ArrayList<Bill>());
        /** The bank card bound for withdrawals: bankId (card number), idCard, name, bankAccount (bank); empty: none. */
        public final Map<String, String> bank = new ConcurrentHashMap<String, String>();

        /** The wallet's balance in cents. */
        public int balance() {
            int sum = 0;
            synchronized (bills) {
                for (Bill b : bills) sum += b.cents;
            }
            return sum;
        }

        Driver(long id) {
            this.id = id;
        }
    }

    /** One wallet entry in cents: a fare received (positive, with the passenger) or a withdrawal (negative). */
    public static class Bill {
        public final long time;
        public final int cents;
        public final String name, passengerId;

        public Bill(long time, int cents, String name, String passengerId) {
            this.time = time;
            this.cents = cents;
            this.name = name;
            this.passengerId = passengerId;
        }
    }

    public final Map<Long, Driver> drivers = new ConcurrentHashMap<Long, Driver>();

    /** URL of the welcome picture; empty: none. */
    public volatile String welcomePicUrl = "";

    /** Verification codes the SMS gateway sent, by mobile number. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** The audit a submitted profile gets (blackState): by default the reviewer passes it at once. */
    public volatile int audit = 0;
    /** City names by city id (the cities of the app's city list). */
    public final Map<String, String> cities = new LinkedHashMap<String, String>();
    /** Taxi companies of each city id: {id, name}. */
    public final Map<String, List<String[]>> companies = new ConcurrentHashMap<String, List<String[]>>();
    /** Car models by car level (cjb: 2 comfort, 3 business, 4 luxury). */
    public final Map<Integer, List<String>> carModels = new ConcurrentHashMap<Integer, List<String>>();
    /** Feedback received (the requests' bodies), oldest first. */
    public final List<String> suggestions = Collections.synchronizedList(new ArrayList<String>());
    /** The newest app version offered, its notes, whether it is forced, and the package URL. */
    public volatile String version = "1.0", versionMark = "", versionPath = "";
    public volatile boolean versionForce;
    /** Uploaded files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** The operator's menu for the app's "more" page (getMenuList), in order: {name, actionType (1 web page, 2 app
     * screen), action (its URL or activity class)}. */
    public final List<String[]> menu = Collections.synchronizedList(new ArrayList<String[]>());

    /** Orders by id, under the keys of the app's BookBean (bookState 1 scheduling, 3/4 cancelled, 5 taken, ...). */
    public final Map<Long, JsonObject> books = new ConcurrentHashMap<Long, JsonObject>();
    /** The drivers each order was pushed to, and those who declined it, by order id. */
    public final Map<Long, List<Long>> offered = new ConcurrentHashMap<Long, List<Long>>(),
            declined = new ConcurrentHashMap<Long, List<Long>>();
    public final AtomicLong lastBookId = new AtomicLong(1000);
    /** How long drivers have to take a new order (ms), and how soon an order without a use time is wanted. */
    public volatile long bookTimeout = 30000, bookLead = 10 * 60000;
    /**
     * Taxi rates by city id ("" for other cities), in cents: start price, metres it covers, per km, per minute under
     * 12 km/h, distance beyond which the long-distance fee adds a percentage of the per km price, that percentage,
     * night surcharge percentage.
     */
    public final Map<String, int[]> rates = new ConcurrentHashMap<String, int[]>();

    public State() {
        String[] c = {"520100", "贵阳", "520300", "遵义", "520400", "安顺", "110100", "北京", "310100", "上海",
                "440100", "广州", "440300", "深圳", "500100", "重庆", "510100", "成都", "530100", "昆明",
                "610100", "西安", "650100", "乌鲁木齐"};
        for (int i = 0; i < c.length; i += 2) {
            cities.put(c[i], c[i + 1]);
            companies.put(c[i], new ArrayList<String[]>(Arrays.asList(new String[]{c[i] + "01", c[i + 1] + "出租汽车有限公司"},
                    new String[]{c[i] + "02", c[i + 1] + "客运出租汽车公司"})));
        }
        rates.put("520100", new int[]{1000, 3000, 200, 40, 10000, 50, 20});
        rates.put("", new int[]{1000, 3000, 200, 40, 10000, 50, 20});
        carModels.put(2, Arrays.asList("帕萨特", "迈腾", "雅阁"));
        carModels.put(3, Arrays.asList("别克GL8", "本田奥德赛"));
        carModels.put(4, Arrays.asList("奥迪A6L", "奔驰E级"));
    }

    /** The id of the city given by id, or else by a name beginning with its name ("贵阳市"); id if none. */
    public String cityId(String id, String name) {
        if (cities.containsKey(id)) return id;
        for (Map.Entry<String, String> e : cities.entrySet()) {
            if (name.startsWith(e.getValue())) return e.getKey();
        }
        return id;
    }

    /** A finished order's fare (cents) paid by the passenger reaches the driver's wallet. */
    public void credit(long taxiId, String passengerId, int cents) {
        driver(taxiId).bills.add(new Bill(System.currentTimeMillis(), cents, "收到车费", passengerId));
    }

    /** The driver with this id, added when first seen. */
    public synchronized Driver driver(long id) {
        Driver d = drivers.get(id);
        if (d == null) {
            d = new Driver(id);
            drivers.put(id, d);
        }
        return d;
    }
}
