/* Stand-in for the taxi platform server's wallet requests (the real server is not available here): the drivers'
 * balances, bills, withdrawals and bank cards, answered from State.Driver.bills and State.Driver.bank. */
package cn.com.valmevo.qcxtaxisj.standin;

import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.error;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.ok;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.refused;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet's handlers. Amounts are cents, sent as integer strings; times are "yyyy-MM-dd HH:mm:ss". Lists are
 * newest first; a page's start (pageNo, startId) of 0 is the first page, else the index of the last row shown.
 */
class Wallet {
    static final String[] BANK = {"bankId", "idCard", "name", "bankAccount"};

    static void register(Map<String, StandInServer.Handler> handlers, final State state) {
        handlers.put("withdrawAction/getAllMoney", (id, req) -> {
            State.Driver d = authed(state, req);
            if (d == null) return refused();
            // Withdrawals are allowed any day (isNumber 0), up to the whole balance.
            String money = String.valueOf(d.balance());
            return ok("totalMoney", money, "withdrawMoney", money, "isNumber", "0", "nextDate", "");
        });
        handlers.put("withdrawAction/haveWathdrawMessage", (id, req) -> {
            State.Driver d = state.driver(req.get("taxiId").getAsLong());
            JsonObject a = ok();
            for (String k : BANK) a.addProperty(k, d.bank.containsKey(k) ? d.bank.get(k) : "");
            return a;
        });
        handlers.put("withdrawAction/saveWathdrawMessage", (id, req) -> {
            State.Driver d = authed(state, req);
            if (d == null) return refused();
            for (String k : BANK) if (str(req, k).isEmpty()) return error("请填写完整的银行卡信息");
            for (String k : BANK) d.bank.put(k, str(req, k));
            return ok();
        });
        handlers.put("withdrawAction/saveWithdraw", (id, req) -> {
            // TiXianDialog sends no token: then the driver is taken by id.
            State.Driver d = req.has("token") ? authed(state, req) : state.drivers.get(req.get("taxiId").getAsLong());
            if (d == null) return refused();
            int cents = req.get("txMoney").getAsInt();
            if (cents <= 0 || cents > d.balance()) return error("提现金额超出可提金额");
            if (str(req, "driverBankId").isEmpty()) return error("请绑定银行卡");
            d.bills.add(new State.Bill(System.currentTimeMillis(), -cents, "提现", ""));
            return ok();
        });
        handlers.put("withdrawAction/getWeekMoneyAndAccount", (id, req) -> {
            // type 0 all, 1 income, 2 withdrawals; paidMoney is their sum in the range.
            int type = req.get("type").getAsInt();
            List<State.Bill> bills = new ArrayList<State.Bill>();
            Map<String, Integer> days = new LinkedHashMap<String, Integer>();
            int sum = 0;
            for (State.Bill b : bills(state, req, "startDate", "endDate")) {
                if (type == 1 && b.cents < 0 || type == 2 && b.cents > 0) continue;
                bills.add(b);
                sum += b.cents;
                String day = time(b.time).substring(0, 10);
                days.put(day, (days.containsKey(day) ? days.get(day) : 0) + b.cents);
            }
            JsonArray rows = new JsonArray();
            for (State.Bill b : page(bills, req, "pageNo")) {
                rows.add(StandInServer.obj("name", b.name, "createTime", time(b.time), "money", "" + b.cents,
                        "dayallmoney", "" + days.get(time(b.time).substring(0, 10))));
            }
            JsonObject data = StandInServer.obj("paidMoney", "" + sum);
            data.add("datas", rows);
            JsonObject a = ok();
            a.add("data", data);
            return a;
        });
        handlers.put("withdrawAction/getOnlyDay", (id, req) -> {
            // The fares of a day; every fare here has reached the wallet (state 2).
            List<State.Bill> fares = fares(bills(state, req, "startDate", "endDate"));
            int sum = 0;
            JsonArray rows = new JsonArray();
            for (State.Bill b : fares) sum += b.cents;
            for (State.Bill b : page(fares, req, "pageNo")) {
                JsonObject row = StandInServer.obj("passengerId", b.passengerId, "createTime", time(b.time), "price", "" + b.cents);
                row.addProperty("state", 2);
                rows.add(row);
            }
            JsonObject data = StandInServer.obj("orderMoney", "" + sum, "orderNumber", "" + fares.size(), "paidMoney", "" + sum);
            data.add("datas", rows);
            JsonObject a = ok();
            a.add("data", data);
            return a;
        });
        handlers.put("proxyAction/query/getWeekMoney", (id, req) -> {
            // One row per week (Monday to Sunday) with fares, newest first; id is the week's Monday (yyyyMMdd).
            Map<String, List<State.Bill>> weeks = new LinkedHashMap<String, List<State.Bill>>();
            State.Driver d = state.driver(req.get("taxiId").getAsLong());
            for (State.Bill b : fares(newestFirst(d))) {
                String monday = day(monday(b.time).getTimeInMillis());
                if (!weeks.containsKey(monday)) weeks.put(monday, new ArrayList<State.Bill>());
                weeks.get(monday).add(b);
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, List<State.Bill>> w : page(new ArrayList<Map.Entry<String, List<State.Bill>>>(weeks.entrySet()), req, "startId")) {
                Calendar c = monday(w.getValue().get(0).time);
                int sum = 0;
                for (State.Bill b : w.getValue()) sum += b.cents;
                JsonObject row = StandInServer.obj("startTime", day(c.getTimeInMillis()) + " 00:00:00");
                row.addProperty("id", Long.parseLong(w.getKey().replace("-", "")));
                row.addProperty("t_id", 0);
                row.addProperty("weekNumber", c.get(Calendar.WEEK_OF_YEAR));
                row.addProperty("orderNumber", w.getValue().size());
                row.addProperty("paidMoney", sum);
                c.add(Calendar.DATE, 6);
                row.addProperty("endTime", day(c.getTimeInMillis()) + " 23:59:59");
                row.addProperty("createTime", time(w.getValue().get(0).time));
                rows.add(row);
            }
            JsonObject a = ok();
            a.add("datas", rows);
            return a;
        });
        handlers.put("proxyAction/query/getOnlyWeek", (id, req) -> {
            // The fares of each day of a week: dateWeek 0 Sunday .. 6 Saturday; state 0 (nothing pending).
            Map<Integer, Integer> days = new LinkedHashMap<Integer, Integer>();
            for (State.Bill b : fares(bills(state, req, "weekStartDate", "weekEndDate"))) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(b.time);
                int w = c.get(Calendar.DAY_OF_WEEK) - 1;
                days.put(w, (days.containsKey(w) ? days.get(w) : 0) + b.cents);
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<Integer, Integer> e : days.entrySet()) {
                rows.add(StandInServer.obj("dateWeek", "" + e.getKey(), "orderMoney", "" + e.getValue(), "state", "0"));
            }
            JsonObject a = ok();
            a.add("datas", rows);
            return a;
        });
    }

    /** The driver named by taxiId when req carries its current token; null otherwise. */
    private static State.Driver authed(State state, JsonObject req) {
        State.Driver d = state.drivers.get(req.get("taxiId").getAsLong());
        return d != null && d.token != null && d.token.equals(str(req, "token")) ? d : null;
    }

    /** The driver's (taxiId) bills from req's start time to its end time, newest first. */
    private static List<State.Bill> bills(State state, JsonObject req, String from, String to) throws Exception {
        long start = format().parse(str(req, from)).getTime(), end = format().parse(str(req, to)).getTime();
        List<State.Bill> in = new ArrayList<State.Bill>();
        for (State.Bill b : newestFirst(state.driver(req.get("taxiId").getAsLong()))) {
            if (b.time >= start && b.time <= end + 999) in.add(b);
        }
        return in;
    }

    private static List<State.Bill> newestFirst(State.Driver d) {
        List<State.Bill> list;
        synchronized (d.bills) {
            list = new ArrayList<State.Bill>(d.bills);
        }
        java.util.Collections.reverse(list);
        return list;
    }

    private static List<State.Bill> fares(List<State.Bill> bills) {
        List<State.Bill> fares = new ArrayList<State.Bill>();
        for (State.Bill b : bills) if (b.cents > 0) fares.add(b);
        return fares;
    }

    /** The page of list that req asks for (key: 0 first page, else the index of the last row shown; pageSize). */
    private static <T> List<T> page(List<T> list, JsonObject req, String key) {
        int from = req.get(key).getAsInt(), size = req.has("pageSize") ? req.get("pageSize").getAsInt() : 10;
        from = from == 0 ? 0 : from + 1;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static Calendar monday(long time) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(time);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return c;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static String time(long time) {
        return format().format(time);
    }

    private static String day(long time) {
        return time(time).substring(0, 10);
    }
}
