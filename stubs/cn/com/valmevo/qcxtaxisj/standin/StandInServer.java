/* Stand-in for the taxi platform server (not available here): a small loopback-only server speaking the app's
 * framing over TCP (TcpClient) and UDP (UdpChannelService), with its web server (uploads, files) over HTTP,
 * answering from the in-memory State. */
package cn.com.valmevo.qcxtaxisj.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server. Every message, TCP and UDP, is a 20-byte big-endian header (int32 magic 0x21000000,
 * int64 id, int32 msgId, int32 body length) and the body. TCP: one request per connection, a UTF-8 JSON body
 * with "action", "method" (and "op"), answered under msgId TCP_ACTION with a JSON body whose "error" is 0 on
 * success. UDP: the drivers' position reports, track uploads and echoes come in; pushes go out to the address a
 * driver's last packet came from. HTTP, under /YdWeb/ (the app's web address is http://host:8080/YdWeb/): see
 * {@link #web}. Start: {@code java -cp target/classes:gson.jar cn.com.valmevo.qcxtaxisj.standin.StandInServer
 * [tcpPort] [udpPort] [httpPort]} (0 or none: any free port).
 */
public class StandInServer {
    // Message ids, as in common/Const.java
    static final int MAGIC = 0x21000000, HEAD = 20, TCP_ACTION = 0x00f00001, UDP_LOCATION_UP = 0xff01,
            UDP_TAXI_TRACK_UP = 0xff02, UDP_NOTIFY_ECHO = 0x00ff0008, UDP_MESSAGE = 0x00ff0010,
            UDP_REMIND_MESSAGE = 0x00ff0011, UDP_BLACK_NOTIFY = 0x00ff0012, UDP_PARAM = 0x00f01010,
            UDP_IMMEDIATE_BOOK = 0x00ff0003, UDP_BOOK_STATE_CHANGED = 0x00ff0007;

    static final Gson GSON = new Gson();
    static final String WEB = "/YdWeb/";
    /** Request keys of a driver's profile and their keys in State.Driver.profile (the app's TaxiBean), in pairs. */
    static final String[] PROFILE = {"cityName", "_CITY_NAME", "taxiCompany", "_TAXI_COMPANY", "companyId",
            "_TAXI_COMPANYID", "taxiNumber", "_TAXI_NUMBER", "driverName", "_DRIVER_NAME", "drivingPermit",
            "_DRIVING_PERMIT", "carColor", "_CAR_COLOR", "avatarImage", "_AVATAR_IMAGE", "carType", "cjb", "cjb", "cjb",
            "sjlx", "sjlx", "cxmc", "cxmc", "sfzzp", "sfzzp", "scsfzzp", "scsfzzp", "jszzp", "jszzp", "xxzzp", "xxzzp",
            "yyzzp", "yyzzp", "oplPicutre", "jszzp"};

    /** Answers one request; id is the sender's id from the header. */
    public interface Handler {
        JsonObject answer(long id, JsonObject req) throws Exception;
    }

    public final State state = new State();
    /** Handlers by "action/method", or "action/method/op" for proxyAction/query. */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final HttpServer http;
    private final AtomicInteger uploads = new AtomicInteger();

    private StandInServer(int tcpPort, int udpPort, int httpPort) throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext(WEB, this::web);
        tcp = new ServerSocket(tcpPort, 50, host);
        udp = new DatagramSocket(new InetSocketAddress(host, udpPort));
        handlers.put("serverAction/getServer", (id, req) -> {
            // The one server serves every city: itself.
            JsonObject a = ok();
            a.addProperty("IP", tcp.getInetAddress().getHostAddress());
            a.addProperty("PORT", tcp.getLocalPort());
            return a;
        });
        handlers.put("proxyAction/query/getWelcome", (id, req) -> {
            // A query's rows in "datas": one row with the picture, none when there is no picture.
            JsonObject a = ok();
            JsonArray rows = new JsonArray();
            if (!state.welcomePicUrl.isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("_PIC_URL", state.welcomePicUrl);
                rows.add(row);
            }
            a.add("datas", rows);
            return a;
        });
        handlers.put("proxyAction/query/getLogUrl", (id, req) -> datas(obj("url", webBase() + "log")));
        handlers.put("proxyAction/query/getPictureUploadUrl", (id, req) -> datas(obj("url", webBase() + "picture")));
        handlers.put("proxyAction/query/getMenuList", (id, req) -> {
            JsonObject a = ok();
            JsonArray rows = new JsonArray();
            synchronized (state.menu) {
                for (String[] m : state.menu) {
                    JsonObject row = obj("name", m[0], "action", m[2]);
                    row.addProperty("id", rows.size() + 1);
                    row.addProperty("seq", rows.size() + 1);
                    row.addProperty("actionType", Integer.parseInt(m[1]));
                    rows.add(row);
                }
            }
            a.add("datas", rows);
            return a;
        });
        handlers.put("proxyAction/query/getTaxiAssess", (id, req) -> {
            // The ratings passengers gave the driver, newest first, ten from startId.
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            JsonArray rows = new JsonArray();
            for (String[] r : newest(d.ratings, req.get("startId").getAsInt(), 10)) {
                JsonObject row = obj("passenger_name", r[0], "assess_time", r[1]);
                row.addProperty("plResult", Integer.parseInt(r[2]));
                rows.add(row);
            }
            JsonObject a = ok();
            a.add("datas", rows);
            return a;
        });
        handlers.put("msgAction/getMsgList", (id, req) -> {
            // The driver's messages of the type (1 system, 2 personal), newest first, size from startId.
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            List<Map<String, Object>> of = new java.util.ArrayList<Map<String, Object>>();
            synchronized (d.messages) {
                for (Map<String, Object> m : d.messages) if (m.get("type").equals(req.get("type").getAsInt())) of.add(m);
            }
            JsonObject a = ok();
            a.add("msgList", GSON.toJsonTree(newest(of, req.get("startId").getAsInt(), req.get("size").getAsInt())));
            return a;
        });
        handlers.put("msgAction/makeRead", (id, req) -> {
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            synchronized (d.messages) {
                for (Map<String, Object> m : d.messages) if (m.get("id").equals(req.get("id").getAsLong())) m.put("read", true);
            }
            return ok();
        });
        handlers.put("accountAction/getAccountList", (id, req) -> {
            // A page (from 1) of the wallet's entries between startDate and endDate (yyyy-M-d, both whole days),
            // newest first, and their total in yuan. Only the balance (type 1) is kept: coins and points have none.
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-M-d");
            long from = day.parse(str(req, "startDate")).getTime(), to = day.parse(str(req, "endDate")).getTime() + 86400000L;
            List<State.Bill> in = new java.util.ArrayList<State.Bill>();
            int cents = 0;
            synchronized (d.bills) {
                for (State.Bill b : d.bills) {
                    if (req.get("type").getAsInt() == 1 && b.time >= from && b.time < to) {
                        in.add(b);
                        cents += b.cents;
                    }
                }
            }
            int size = req.get("pageSize").getAsInt();
            JsonArray rows = new JsonArray();
            for (State.Bill b : newest(in, (req.get("page").getAsInt() - 1) * size, size)) {
                rows.add(obj("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(b.time), "desc", b.name,
                        "value", String.format("%.2f", b.cents / 100.0)));
            }
            JsonObject a = ok("totle", String.format("%.2f", cents / 100.0));
            a.add("datas", rows);
            return a;
        });
        handlers.put("accountAction/prepaidCardRecharge", (id, req) -> {
            // The payment service is not rebuilt: a recharge is always answered unpaid, nothing is credited.
            State.Driver d = authed(req, "taxiId");
            return d == null ? refused() : error("充值未到账：支付服务不可用");
        });
        handlers.put("proxyAction/query/getStatByTaxiId", (id, req) -> {
            // The driver's figures: wallet balance and fares received (orders carried); the stand-in keeps no coins
            // or points (0); time online from its position reports: minutes today, hours this month, days.
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            int fares = 0;
            synchronized (d.bills) {
                for (State.Bill b : d.bills) if (!b.passengerId.isEmpty()) fares++;
            }
            java.util.Set<String> today = new java.util.HashSet<String>(), month = new java.util.HashSet<String>(),
                    days = new java.util.HashSet<String>();
            java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            String now = minute.format(System.currentTimeMillis());
            synchronized (d.positions) {
                for (long[] p : d.positions) {
                    String m = minute.format(p[2]);
                    if (m.startsWith(now.substring(0, 10))) today.add(m);
                    if (m.startsWith(now.substring(0, 7))) month.add(m);
                    days.add(m.substring(0, 10));
                }
            }
            return datas(obj("_RMB", String.format("%.2f", d.balance() / 100.0), "_CALLED_NUMBER", "" + fares,
                    "_YD_MONEY", "0", "_YD_SCORE", "0", "_ONLINE_MINUTE_OF_TODAY", "" + today.size(),
                    "_ONLINE_HOURS_OF_MONTH", "" + month.size() / 60, "_ONLINE_DAYS", "" + days.size()));
        });
        handlers.put("utilAction/sendMms", (id, req) -> {
            // The SMS gateway: the code the app expects for the number (its Util.genericCheckCode), "sent" to the log.
            String phone = str(req, "phone"), code = String.format("%04d", (phone.hashCode() & 0x7fffffff) % 10000);
            state.codes.put(phone, code);
            log("sms to " + phone + ": 验证码 " + code);
            return ok();
        });
        handlers.put("userAction/regTaxi", (id, req) -> {
            long taxiId = req.get("id").getAsLong();
            if (!req.has("code")) {
                // Registration (the app checked the code): stores the profile, answers the driver's id; a number
                // with a profile is registered already.
                State.Driver d = state.driver(taxiId);
                if (d.profile.containsKey("_DRIVER_NAME")) return error("该手机号已注册，请直接登录");
                setProfile(d, req);
                JsonObject a = ok();
                a.addProperty("taxiId", d.id);
                return a;
            }
            // Login by mobile number (the id) and the code sent to it: a new token, the profile as a TaxiBean.
            if (!str(req, "code").equals(state.codes.get(String.valueOf(taxiId)))) return error("验证码错误");
            State.Driver d = state.driver(taxiId);
            d.token = UUID.randomUUID().toString();
            JsonObject a = ok("errormsg", "", "token", d.token);
            a.add("taxi", taxi(d));
            return a;
        });
        handlers.put("proxyAction/query/getTaxiInfo", (id, req) -> {
            State.Driver d = state.drivers.get(req.get("taxiId").getAsLong());
            return d == null ? datas(null) : datas(taxi(d));
        });
        handlers.put("userAction/verifyToken", (id, req) -> {
            State.Driver d = authed(req, "id");
            return d == null ? refused() : ok("token", d.token);
        });
        handlers.put("userAction/perfectInformation", (id, req) -> {
            State.Driver d = authed(req, "id");
            if (d == null) return refused();
            setProfile(d, req);
            return ok("errormsg", "", "cityId", d.profile.get("_CITY_ID"));
        });
        handlers.put("receivedAction/getCx", (id, req) -> {
            JsonArray cx = new JsonArray();
            List<String> models = state.carModels.get(req.get("cjb").getAsInt());
            for (String m : models == null ? Collections.<String>emptyList() : models) cx.add(obj("cx_name", m));
            JsonObject a = ok();
            a.add("cx", cx);
            return a;
        });
        handlers.put("receivedAction/getCityAndName", (id, req) -> {
            JsonArray list = new JsonArray();
            List<String[]> cs = state.companies.get(state.cityId(str(req, "cityId"), str(req, "cityName")));
            for (String[] c : cs == null ? Collections.<String[]>emptyList() : cs) list.add(obj("id", c[0], "name", c[1]));
            JsonObject a = ok();
            a.add("company", list);
            return a;
        });
        handlers.put("receivedAction/getTaxiIsWork", (id, req) -> {
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            JsonObject a = ok();
            a.addProperty("isWork", d.isWork);
            a.addProperty("blackState", d.blackState);
            return a;
        });
        handlers.put("receivedAction/outIn", (id, req) -> {
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            int isWork = req.get("isWork").getAsInt();
            // Only a driver whose profile passed the audit may go on duty.
            if (isWork == 1 && d.blackState != 0) return error("资料未通过审核，不能出车");
            d.isWork = isWork;
            return ok();
        });
        handlers.put("suggestAction/suggestApp", (id, req) -> {
            req.remove("token");
            state.suggestions.add(req.toString());
            return ok();
        });
        handlers.put("versionAction/checkUpdate", (id, req) -> {
            JsonObject a = ok("version", state.version, "mark", state.versionMark, "path", state.versionPath);
            a.addProperty("force", state.versionForce);
            return a;
        });
        Wallet.register(handlers, state);
        Trip.register(handlers, this);
        Bookings.register(handlers, this);
        handlers.put("scheduleAction/submitBook", (id, req) -> {
            // A new order (a passenger's, or one a driver books for a passenger at the roadside): kept in scheduling
            // (bookState 1) and pushed to every driver at work, who have bookTimeout ms to take it.
            long bookId = state.lastBookId.incrementAndGet();
            JsonObject b = req.deepCopy();
            for (String k : new String[]{"action", "method", "token"}) b.remove(k);
            for (String k : new String[]{"startLatitude", "startLongitude", "endLatitude", "endLongitude"}) {
                if (b.has(k)) b.addProperty(k, Math.round(b.get(k).getAsDouble()));
            }
            b.addProperty("id", bookId);
            b.addProperty("bookState", 1);
            b.addProperty("bookFlags", 0);
            if (!b.has("useTime")) b.addProperty("useTime", date(System.currentTimeMillis() + state.bookLead));
            if (!b.has("price")) b.addProperty("price", -1); // no price: by the meter
            state.books.put(bookId, b);
            JsonObject offer = new JsonObject(), a = ok();
            offer.addProperty("bookId", bookId);
            offer.addProperty("ployType", 1);
            offer.addProperty("timeout", state.bookTimeout);
            List<Long> sent = new java.util.ArrayList<Long>();
            // notCall 1 (a driver booking for its roadside passenger, who takes it itself): offered to nobody.
            for (State.Driver d : str(req, "notCall").equals("1") ? Collections.<State.Driver>emptyList() : state.drivers.values()) {
                if (d.isWork == 1 && push(d.id, UDP_IMMEDIATE_BOOK, offer.toString())) sent.add(d.id);
            }
            state.offered.put(bookId, sent);
            a.addProperty("bookId", bookId);
            a.addProperty("timeout", state.bookTimeout);
            return a;
        });
        handlers.put("scheduleAction/handleBook", (id, req) -> {
            // The first driver who asks gets an order still in scheduling; the others it was offered to hear it is
            // taken (bookState 5). Refusals with the app's codes: 3 cancelled, 1 taken already, 19 not audited.
            State.Driver d = authed(req, "taxiId");
            if (d == null) return refused();
            JsonObject b = state.books.get(req.get("bookId").getAsLong());
            if (b == null) return error("订单不存在");
            synchronized (b) {
                int s = b.get("bookState").getAsInt();
                if (s == 3 || s == 4) return code(3, "订单已取消");
                if (s != 1) return code(1, "已被其他司机抢单");
                if (d.blackState != 0) return code(19, "您还未通过审核");
                b.addProperty("bookState", 5);
                b.addProperty("taxiId", d.id);
                for (String k : new String[]{"replyerName", "replyerPhone", "replyerNumber", "replyerCompany"}) {
                    b.addProperty(k, str(req, k));
                }
            }
            for (long other : state.offered.getOrDefault(b.get("id").getAsLong(), Collections.<Long>emptyList())) {
                if (other != d.id) pushState(other, b);
            }
            return ok();
        });
        handlers.put("scheduleAction/cancelBook", (id, req) -> {
            // A driver lets an order offered to it go (declines it or lets it time out).
            long bookId = req.get("book").getAsLong();
            if (!state.books.containsKey(bookId)) return error("订单不存在");
            state.declined.computeIfAbsent(bookId, k -> Collections.synchronizedList(new java.util.ArrayList<Long>()))
                    .add(req.get("id").getAsLong());
            return ok();
        });
        handlers.put("proxyAction/query/getBookInfoByTaxi", (id, req) ->
                datas(state.books.get(req.get("bookId").getAsLong())));
        handlers.put("scheduleAction/getActiveBookListByTaxi", (id, req) -> {
            JsonArray list = new JsonArray();
            for (JsonObject b : active(req.get("taxiId").getAsLong())) list.add(b);
            JsonObject a = ok();
            a.add("bookList", list);
            return a;
        });
        handlers.put("scheduleAction/getActiveBookByTaxi", (id, req) -> {
            JsonArray list = new JsonArray();
            for (JsonObject b : active(req.get("taxiId").getAsLong())) {
                JsonObject o = obj("useTime", str(b, "useTime"));
                o.addProperty("orderId", b.get("id").getAsLong());
                o.addProperty("bookType", b.get("bookType").getAsInt());
                list.add(o);
            }
            JsonObject a = ok();
            a.add("data", list);
            return a;
        });
    }

    /** start(tcpPort, udpPort, 0): HTTP on any free port. */
    public static StandInServer start(int tcpPort, int udpPort) throws IOException {
        return start(tcpPort, udpPort, 0);
    }

    /** Starts the server on loopback; a port of 0 means any free one. */
    public static StandInServer start(int tcpPort, int udpPort, int httpPort) throws IOException {
        final StandInServer s = new StandInServer(tcpPort, udpPort, httpPort);
        // Started from a daemon thread, so that the HTTP dispatcher thread it makes is a daemon too.
        daemon("standin-http", s.http::start);
        daemon("standin-tcp", () -> {
            while (!s.tcp.isClosed()) {
                try {
                    final Socket c = s.tcp.accept();
                    daemon("standin-conn", () -> s.serve(c));
                } catch (IOException e) {
                    if (!s.tcp.isClosed()) log("tcp accept: " + e);
                }
            }
        });
        daemon("standin-udp", () -> {
            byte[] buf = new byte[64 * 1024];
            while (!s.udp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.udp.receive(p);
                    s.received(p);
                } catch (Exception e) {
                    if (!s.udp.isClosed()) log("udp: " + e);
                }
            }
        });
        return s;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        log("stand-in server tcp=" + s.getTcpPort() + " udp=" + s.getUdpPort() + " http=" + s.getHttpPort());
        synchronized (s) {
            s.wait();
        }
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public void stop() throws IOException {
        tcp.close();
        udp.close();
        http.stop(0);
    }

    /**
     * Sends a UDP message to the driver at the address its last packet came from; false when none is known.
     */
    public boolean push(long taxiId, int msgId, String jsonBody) throws IOException {
        boolean sent = send(taxiId, msgId, jsonBody.getBytes(StandardCharsets.UTF_8));
        log("udp push " + taxiId + " " + hex(msgId) + " " + jsonBody + (sent ? "" : " -> no address"));
        return sent;
    }

    /**
     * Asks the driver's device for ("get") or sets ("set") a parameter; its answer lands in State.Driver.params.
     */
    public boolean pushParam(long taxiId, String op, String key, String value) throws IOException {
        JsonObject b = new JsonObject();
        b.addProperty("type", 1);
        b.addProperty("op", op);
        b.addProperty("key", key);
        if (value != null) b.addProperty("value", value);
        return push(taxiId, UDP_PARAM, b.toString());
    }

    /**
     * The order changes state (3 or 4 cancelled by the passenger, 6 to 11 on its way to the end) with these flags;
     * its driver hears it, or while nobody has taken it, every driver it was offered to.
     */
    public void pushBookState(long bookId, int bookState, long bookFlags) throws IOException {
        JsonObject b = state.books.get(bookId);
        b.addProperty("bookState", bookState);
        b.addProperty("bookFlags", bookFlags);
        if (b.has("taxiId")) {
            pushState(b.get("taxiId").getAsLong(), b);
        } else {
            for (long d : state.offered.getOrDefault(bookId, Collections.<Long>emptyList())) pushState(d, b);
        }
    }

    /** The passenger pays a trip that ended (bookState 7) online: the fare reaches the driver's wallet, and it hears (10). */
    public void pay(long bookId) throws IOException {
        JsonObject b = state.books.get(bookId);
        if (b.get("bookState").getAsInt() != 7) throw new IllegalStateException("order " + bookId + " is not waiting for payment");
        state.credit(b.get("taxiId").getAsLong(), str(b, "passengerId"), b.get("price").getAsInt());
        pushBookState(bookId, 10, b.get("bookFlags").getAsLong());
    }

    /** Reminds the driver of a reserved order (UDP_REMIND_MESSAGE): its id and use time; the app echoes it. */
    public boolean pushRemind(long taxiId, long bookId) throws IOException {
        JsonObject r = obj("useTime", str(state.books.get(bookId), "useTime"));
        r.addProperty("bookId", bookId);
        return push(taxiId, UDP_REMIND_MESSAGE, r.toString());
    }

    private void pushState(long taxiId, JsonObject b) throws IOException {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"id", "bookState", "bookFlags"}) p.add(k.equals("id") ? "bookId" : k, b.get(k));
        push(taxiId, UDP_BOOK_STATE_CHANGED, p.toString());
    }

    /** The driver's orders under way: taken by it and not yet ended (bookState 5 to 8). */
    private List<JsonObject> active(long taxiId) {
        List<JsonObject> list = new java.util.ArrayList<JsonObject>();
        for (JsonObject b : state.books.values()) {
            int s = b.get("bookState").getAsInt();
            if (b.has("taxiId") && b.get("taxiId").getAsLong() == taxiId && s >= 5 && s <= 8) list.add(b);
        }
        return list;
    }

    /** The reviewer sets the driver's audit (blackState: 0 passed, 3 refused or blacklisted) and notifies its device. */
    public boolean pushAudit(long taxiId, int blackState) throws IOException {
        state.driver(taxiId).blackState = blackState;
        return push(taxiId, UDP_BLACK_NOTIFY, "{\"state\":" + blackState + "}");
    }

    /** A passenger rates the driver (1 to 5 stars) at the end of a trip; PingJiaActivity lists these. */
    public void rate(long taxiId, String passengerName, int stars) {
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
        state.driver(taxiId).ratings.add(new String[]{passengerName, time, "" + stars});
    }

    /** Keeps a message (type 1 system, 2 personal; url may be empty) for the driver and pushes it (UDP_MESSAGE). */
    public boolean pushMessage(long taxiId, int type, String body, String url) throws IOException {
        State.Driver d = state.driver(taxiId);
        Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
        synchronized (d.messages) {
            m.put("id", (long) d.messages.size() + 1);
            m.put("body", body);
            m.put("url", url);
            m.put("read", false);
            m.put("type", type);
            d.messages.add(m);
        }
        return push(taxiId, UDP_MESSAGE, GSON.toJson(m));
    }

    /** Items of a list kept oldest first, newest first: count of them from start. */
    static <T> List<T> newest(List<T> oldestFirst, int start, int count) {
        List<T> l = new java.util.ArrayList<T>(oldestFirst);
        Collections.reverse(l);
        return l.subList(Math.min(start, l.size()), Math.min(start + count, l.size()));
    }

    private void serve(Socket c) {
        try {
            DataInputStream in = new DataInputStream(c.getInputStream());
            int magic = in.readInt();
            long id = in.readLong();
            in.readInt(); // msgId: TCP_ACTION
            int len = in.readInt();
            if (magic != MAGIC || len < 0) {
                log("tcp bad header " + hex(magic) + " " + len);
                return;
            }
            byte[] body = new byte[len];
            in.readFully(body);
            String req = new String(body, StandardCharsets.UTF_8);
            String ans = answer(id, req).toString();
            byte[] out = ans.getBytes(StandardCharsets.UTF_8);
            OutputStream os = c.getOutputStream();
            os.write(frame(id, TCP_ACTION, out));
            os.flush();
            log("tcp " + id + " " + req + " -> " + ans);
        } catch (IOException e) {
            log("tcp: " + e);
        } finally {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JsonObject answer(long id, String body) {
        try {
            JsonObject req = GSON.fromJson(body, JsonObject.class);
            String key = str(req, "action") + "/" + str(req, "method");
            Handler h = handlers.get(key + "/" + str(req, "op"));
            if (h == null) h = handlers.get(key);
            if (h == null) return error("unknown request " + key + (req.has("op") ? "/" + str(req, "op") : ""));
            return h.answer(id, req);
        } catch (Exception e) {
            return error(String.valueOf(e));
        }
    }

    /** The driver named by req's key (its id) when req carries its current token; null otherwise. */
    private State.Driver authed(JsonObject req, String key) {
        State.Driver d = state.drivers.get(req.get(key).getAsLong());
        return d != null && d.token != null && d.token.equals(str(req, "token")) ? d : null;
    }

    /** Stores the profile fields req carries; the city by id or name; the profile then gets State.audit. */
    private void setProfile(State.Driver d, JsonObject req) {
        for (int i = 0; i < PROFILE.length; i += 2) {
            if (req.has(PROFILE[i])) d.profile.put(PROFILE[i + 1], str(req, PROFILE[i]));
        }
        d.profile.put("_CITY_ID", state.cityId(str(req, "cityId"), str(req, "cityName")));
        d.blackState = state.audit;
    }

    /**
     * The web server. POST upload (the app's Config.FILE_UPURL_MD) answers the stored file's URL as plain text;
     * POST picture and log (the URLs of getPictureUploadUrl and getLogUrl) answer {"error":0,"url":...}. An upload
     * is the first part of a multipart body, else the whole body. GET files/NAME serves a stored file.
     */
    private void web(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(WEB.length()), method = x.getRequestMethod(), text;
        byte[] out = null;
        if (method.equals("GET") && path.startsWith("files/")) {
            out = state.files.get(path.substring(6));
            text = out == null ? "not found" : out.length + " bytes";
        } else if (method.equals("POST") && Arrays.asList("upload", "picture", "log").contains(path)) {
            String url = webBase() + "files/" + store(x.getRequestHeaders().getFirst("Content-Type"),
                    x.getRequestBody().readAllBytes());
            text = path.equals("upload") ? url : ok("url", url).toString();
            out = text.getBytes(StandardCharsets.UTF_8);
        } else {
            text = "not found";
        }
        x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
        log("http " + method + " " + path + " -> " + text);
    }

    /** Keeps an upload under a new name: a number and the sent file name's extension. */
    private String store(String type, byte[] body) {
        String ext = "";
        int b = type == null || !type.startsWith("multipart/") ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + type.substring(b + 9);
            int head = s.indexOf(sep), start = s.indexOf("\r\n\r\n", head) + 4, end = s.indexOf("\r\n" + sep, start);
            Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(s.substring(head, start));
            if (m.find() && m.group(1) != null) ext = m.group(1);
            body = Arrays.copyOfRange(body, start, end);
        }
        String name = uploads.incrementAndGet() + ext;
        state.files.put(name, body);
        return name;
    }

    private String webBase() {
        return "http://127.0.0.1:" + getHttpPort() + WEB;
    }

    private void received(DatagramPacket p) {
        ByteBuffer b = ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength());
        if (p.getLength() < HEAD || b.getInt() != MAGIC) {
            log("udp bad packet from " + p.getSocketAddress());
            return;
        }
        long id = b.getLong();
        int msgId = b.getInt(), len = b.getInt();
        if (len < 0 || len > b.remaining()) {
            log("udp bad length from " + p.getSocketAddress());
            return;
        }
        byte[] body = new byte[len];
        b.get(body);
        State.Driver d = state.driver(id);
        d.udp = p.getSocketAddress();
        ByteBuffer in = ByteBuffer.wrap(body);
        String text;
        if (msgId == UDP_LOCATION_UP) {
            // lng, lat, 255, state, cityId, ...; a heartbeat without position: 255, state, cityId
            boolean hasPos = len != 12;
            if (hasPos) {
                int lng = in.getInt(), lat = in.getInt();
                if (lng != 0 || lat != 0) d.positions.add(new long[]{lng, lat, System.currentTimeMillis()});
                in.getInt();
            }
            d.workState = in.getInt(hasPos ? 12 : 4);
            text = "state=" + d.workState + " positions=" + d.positions.size();
        } else if (msgId == UDP_TAXI_TRACK_UP) {
            // upload id, then per point lng, lat, speed, type, radius, direction (int32) and time (int64)
            int upId = in.getInt();
            while (in.remaining() >= 32) {
                int lng = in.getInt(), lat = in.getInt();
                in.position(in.position() + 16);
                d.positions.add(new long[]{lng, lat, in.getLong()});
            }
            text = "upload " + upId + " positions=" + d.positions.size();
            try {
                send(id, UDP_TAXI_TRACK_UP, ByteBuffer.allocate(4).putInt(upId).array());
            } catch (IOException e) {
                log("udp ack: " + e);
            }
        } else {
            text = new String(body, StandardCharsets.UTF_8);
            if (msgId == UDP_PARAM) {
                JsonObject j = GSON.fromJson(text, JsonObject.class);
                if (j.has("value")) d.params.put(str(j, "key"), str(j, "value"));
            } else if (msgId == UDP_NOTIFY_ECHO || msgId == UDP_MESSAGE || msgId == UDP_REMIND_MESSAGE) {
                d.echoes.add(text);
            }
        }
        log("udp in " + id + " " + hex(msgId) + " " + text);
    }

    private boolean send(long taxiId, int msgId, byte[] body) throws IOException {
        State.Driver d = state.drivers.get(taxiId);
        if (d == null || d.udp == null) return false;
        byte[] data = frame(taxiId, msgId, body);
        udp.send(new DatagramPacket(data, data.length, d.udp));
        return true;
    }

    static byte[] frame(long id, int msgId, byte[] body) {
        return ByteBuffer.allocate(HEAD + body.length).putInt(MAGIC).putLong(id).putInt(msgId).putInt(body.length)
                .put(body).array();
    }

    /** error 0, with string properties given as key, value, key, value... */
    static JsonObject ok(String... kv) {
        JsonObject a = obj(kv);
        a.addProperty("error", 0);
        return a;
    }

    static JsonObject error(String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("error", -1);
        a.addProperty("errormsg", msg);
        return a;
    }

    /** A refusal with the app's error code. */
    static JsonObject code(int error, String msg) {
        JsonObject a = error(msg);
        a.addProperty("error", error);
        return a;
    }

    /** A time as the app's dates: yyyy-MM-dd HH:mm:ss. */
    static String date(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    /** The answer to a request without the driver's current token (the app's "validation failed"). */
    static JsonObject refused() {
        JsonObject a = error("身份验证失败，请重新登录");
        a.addProperty("error", 501);
        return a;
    }

    /** The driver's profile as the app's TaxiBean. */
    static JsonObject taxi(State.Driver d) {
        JsonObject taxi = obj();
        taxi.addProperty("_ID", d.id);
        for (Map.Entry<String, String> e : d.profile.entrySet()) taxi.addProperty(e.getKey(), e.getValue());
        return taxi;
    }

    /** A query's answer: error 0 and the row, if any, in "datas". */
    static JsonObject datas(JsonObject row) {
        JsonObject a = ok();
        JsonArray rows = new JsonArray();
        if (row != null) rows.add(row);
        a.add("datas", rows);
        return a;
    }

    /** An object of string properties, given as key, value, key, value... */
    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static String str(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    static String hex(int n) {
        return "0x" + Integer.toHexString(n);
    }

    static void log(String line) {
        System.out.println(line);
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
