/* Stand-in for the taxi platform server's trip requests (the real server is not available here): an order taken by
 * a driver goes aboard, ends, is paid and rated; the fare is worked out from the positions the driver reported. */
package cn.com.valmevo.qcxtaxisj.standin;

import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.code;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.error;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.ok;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The trip's handlers, over State.books (bookState 5 taken, 6 aboard, 7 ended and waiting for payment, 10 paid,
 * 11 rated). The order keeps the times it went aboard and ended (aboardTime, offTime, ms), the fees the driver
 * sent (xcf, qtf, zfy...; zfy becomes its price, cents), the last payment reminder (remindTime) and the driver's
 * rating of the passenger (isPlP, plResult). Its trajectory is the driver's positions between aboardTime and offTime.
 */
class Trip {
    /** Fees the driver sends with the end of a trip (onTrain type 2), kept on the order. */
    static final String[] FEES = {"xcf", "qbj", "lcf", "dsf", "ytf", "yjf", "glf", "tcf", "qtf", "gsf", "zfy"};

    static void register(Map<String, StandInServer.Handler> handlers, final StandInServer server) {
        final State state = server.state;
        handlers.put("receivedAction/onTrain", (id, req) -> {
            // type 1: the passenger is aboard (5 to 6); type 2: the trip ended, with its fees (6 to 7).
            JsonObject b = state.books.get(req.get("bookId").getAsLong());
            if (b == null || !b.has("taxiId") || b.get("taxiId").getAsLong() != req.get("taxiId").getAsLong()) {
                return error("订单不存在");
            }
            int type = req.get("type").getAsInt();
            synchronized (b) {
                int s = b.get("bookState").getAsInt();
                if (type == 1 && s != 5 || type == 2 && s != 6) return error("订单当前状态不能" + (type == 1 ? "上车" : "下车"));
                long now = System.currentTimeMillis();
                b.addProperty(type == 1 ? "aboardTime" : "offTime", now);
                b.addProperty(type == 1 ? "aboardAddress" : "offAddress", str(req, "address"));
                if (type == 2) {
                    for (String k : FEES) if (req.has(k)) b.add(k, req.get(k));
                    b.addProperty("price", req.get("zfy").getAsInt());
                }
                b.addProperty("bookState", type == 1 ? 6 : 7);
            }
            return ok();
        });
        handlers.put("scheduleAction/carStateChange", (id, req) -> {
            // The car is occupied while the driver carries a passenger (one of its orders is aboard).
            State.Driver d = state.drivers.get(req.get("id").getAsLong());
            if (d == null) return error("司机不存在");
            d.occupied = false;
            for (JsonObject b : state.books.values()) {
                d.occupied |= b.has("taxiId") && b.get("taxiId").getAsLong() == d.id && b.get("bookState").getAsInt() == 6;
            }
            return ok();
        });
        handlers.put("receivedAction/getPrice", (id, req) -> {
            JsonObject b = state.books.get(req.get("orderId").getAsLong());
            if (b == null || b.get("bookState").getAsInt() < 6) return error("行程未开始");
            JsonObject a = ok();
            a.add("data", price(state, b));
            return a;
        });
        handlers.put("receivedAction/getCarpoolPrice", (id, req) -> {
            // A carpool passenger's fare: the whole of its trip's price by the meter.
            JsonObject b = state.books.get(req.get("orderId").getAsLong());
            if (b == null || b.get("bookState").getAsInt() < 6) return error("行程未开始");
            JsonObject data = new JsonObject(), a = ok();
            data.addProperty("price", fare(state, b));
            a.add("data", data);
            return a;
        });
        handlers.put("receivedAction/reminderPay", (id, req) -> {
            // A trip ended and not paid; the passenger is reminded at most every 5 minutes.
            JsonObject b = state.books.get(req.get("id").getAsLong());
            if (b == null || b.get("bookState").getAsInt() != 7) return code(1, "订单不在待支付状态");
            long now = System.currentTimeMillis();
            synchronized (b) {
                if (b.has("remindTime") && now - b.get("remindTime").getAsLong() < 5 * 60000) return code(21, "已通知");
                b.addProperty("remindTime", now);
            }
            return ok();
        });
        handlers.put("receivedAction/autoFinishBytaxi", (id, req) -> {
            // The driver took the fare in cash (a trip aboard or ended): paid; the fare reaches its wallet.
            JsonObject b = state.books.get(req.get("bookId").getAsLong());
            if (b == null || !b.has("taxiId") || b.get("taxiId").getAsLong() != req.get("taxiId").getAsLong()) {
                return error("订单不存在");
            }
            synchronized (b) {
                int s = b.get("bookState").getAsInt();
                if (s != 6 && s != 7) return error("订单当前状态不能收款");
                if (s == 6) {
                    b.addProperty("offTime", System.currentTimeMillis());
                    b.addProperty("price", fare(state, b));
                }
                b.addProperty("bookState", 10);
            }
            state.credit(b.get("taxiId").getAsLong(), str(b, "passengerId"), b.get("price").getAsInt());
            return ok();
        });
        handlers.put("receivedAction/setDriverReview", (id, req) -> {
            // The driver rates the passenger of a paid trip, once (10 to 11).
            JsonObject b = state.books.get(req.get("book_id").getAsLong());
            if (b == null) return error("订单不存在");
            synchronized (b) {
                if (b.get("bookState").getAsInt() != 10) return error("订单当前状态不能评价");
                b.addProperty("isPlP", 1);
                b.addProperty("plResult", Math.round(req.get("plResult").getAsFloat()));
                b.addProperty("bookState", 11);
            }
            return ok();
        });
        handlers.put("trajectoryAction/getTra", (id, req) -> {
            JsonObject b = state.books.get(req.get("book_id").getAsLong());
            if (b == null) return error("订单不存在");
            JsonArray tra = new JsonArray();
            for (long[] p : track(state, b)) {
                JsonObject o = new JsonObject();
                o.addProperty("lat", p[1]);
                o.addProperty("lng", p[0]);
                tra.add(o);
            }
            JsonObject a = ok();
            a.add("trajectory", tra);
            return a;
        });
        handlers.put("locationAction/getTaxiLocation", (id, req) -> {
            // The driver's last position; with the order aboard, also the trip so far.
            State.Driver d = state.drivers.get(req.get("taxiId").getAsLong());
            if (d == null || d.positions.isEmpty()) return error("暂无车辆位置");
            long[] p = d.positions.get(d.positions.size() - 1);
            JsonObject a = ok(), b = state.books.get(req.get("book_id").getAsLong());
            a.addProperty("latitude", p[1]);
            a.addProperty("longitude", p[0]);
            if (b != null && b.get("bookState").getAsInt() == 6) {
                // The trip so far: km driven, minutes aboard, fare (cents).
                List<long[]> t = track(state, b);
                double m = 0;
                for (int i = 1; i < t.size(); i++) {
                    m += meters(t.get(i - 1)[1] / 1e6, t.get(i - 1)[0] / 1e6, t.get(i)[1] / 1e6, t.get(i)[0] / 1e6);
                }
                a.addProperty("mileageing", Math.round(m / 100) / 10.0);
                a.addProperty("mobile", (System.currentTimeMillis() - b.get("aboardTime").getAsLong()) / 60000);
                a.addProperty("price", fare(state, b));
            }
            return a;
        });
        handlers.put("receivedAction/getCarpoolBookIdAndPsgPhoneByTaxiId", (id, req) -> {
            // The passengers of the driver's orders under way (taken to ended), as the app's PerSonBean.
            JsonArray data = new JsonArray();
            for (JsonObject b : state.books.values()) {
                int s = b.get("bookState").getAsInt();
                if (!b.has("taxiId") || b.get("taxiId").getAsLong() != req.get("taxiId").getAsLong() || s < 5 || s > 7) {
                    continue;
                }
                JsonObject p = StandInServer.obj("bookId", str(b, "id"), "startAddress", str(b, "startAddress"),
                        "endAddress", str(b, "endAddress"), "bookState", s == 5 ? "RECEIVEBOOK" : "" + s);
                p.add("passengerId", b.get("passengerId"));
                p.add("startlat", b.get("startLatitude"));
                p.add("startlng", b.get("startLongitude"));
                p.add("endlat", b.get("endLatitude"));
                p.add("endlng", b.get("endLongitude"));
                data.add(p);
            }
            JsonObject a = ok();
            a.add("data", data);
            return a;
        });
    }

    /** The driver's positions between the order's going aboard and its end (or now), oldest first: {lng*1e6, lat*1e6, time}. */
    static List<long[]> track(State state, JsonObject b) {
        List<long[]> t = new ArrayList<long[]>();
        if (!b.has("aboardTime")) return t;
        long from = b.get("aboardTime").getAsLong(), to = b.has("offTime") ? b.get("offTime").getAsLong() : Long.MAX_VALUE;
        State.Driver d = state.driver(b.get("taxiId").getAsLong());
        synchronized (d.positions) {
            for (long[] p : d.positions) if (p[2] >= from && p[2] <= to) t.add(p);
        }
        t.sort((p, q) -> Long.compare(p[2], q[2]));
        return t;
    }

    /**
     * The fare of the trip so far in cents, by the city's rates (State.rates): start price qbj (covering the first
     * km), distance fee lcf, low-speed fee dsf (minutes under 12 km/h), long-distance fee ytf (on the km beyond the
     * far distance) and night fee yjf (on qbj + lcf, aboard from 22:00 to 6:00).
     */
    static JsonObject price(State state, JsonObject b) {
        int[] r = state.rates.get(str(b, "cityId"));
        if (r == null) r = state.rates.get(state.driver(b.get("taxiId").getAsLong()).profile.getOrDefault("_CITY_ID", ""));
        if (r == null) r = state.rates.get("");
        double meters = 0, lowMinutes = 0;
        List<long[]> t = track(state, b);
        for (int i = 1; i < t.size(); i++) {
            long[] p = t.get(i - 1), q = t.get(i);
            double m = meters(p[1] / 1e6, p[0] / 1e6, q[1] / 1e6, q[0] / 1e6), min = (q[2] - p[2]) / 60000.0;
            meters += m;
            if (min > 0 && m / 1000 / (min / 60) < 12) lowMinutes += min;
        }
        int lcf = (int) Math.round(Math.max(0, meters - r[1]) / 1000 * r[2]);
        int ytf = (int) Math.round(Math.max(0, meters - r[4]) / 1000 * r[2] * r[5] / 100);
        Calendar aboard = Calendar.getInstance();
        aboard.setTimeInMillis(b.get("aboardTime").getAsLong());
        int hour = aboard.get(Calendar.HOUR_OF_DAY);
        JsonObject p = new JsonObject();
        p.addProperty("qbj", r[0]);
        p.addProperty("lcf", lcf);
        p.addProperty("dsf", (int) (lowMinutes * r[3]));
        p.addProperty("ytf", ytf);
        p.addProperty("yjf", hour >= 22 || hour < 6 ? (r[0] + lcf) * r[6] / 100 : 0);
        return p;
    }

    /** The whole fare of the trip so far (the sum of its price's parts), cents. */
    static int fare(State state, JsonObject b) {
        int sum = 0;
        JsonObject p = price(state, b);
        for (String k : p.keySet()) sum += p.get(k).getAsInt();
        return sum;
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
