/* Stand-in for the taxi platform server (not available here): a small loopback-only server speaking the app's
 * framing over TCP (TcpClient) and UDP (UdpChannelService), answering from the in-memory State. */
package cn.com.valmevo.qcxtaxisj.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server. Every message, TCP and UDP, is a 20-byte big-endian header (int32 magic 0x21000000,
 * int64 id, int32 msgId, int32 body length) and the body. TCP: one request per connection, a UTF-8 JSON body
 * with "action", "method" (and "op"), answered under msgId TCP_ACTION with a JSON body whose "error" is 0 on
 * success. UDP: the drivers' position reports, track uploads and echoes come in; pushes go out to the address a
 * driver's last packet came from. Start: {@code java -cp target/classes:gson.jar
 * cn.com.valmevo.qcxtaxisj.standin.StandInServer [tcpPort] [udpPort]} (0 or none: any free port).
 */
public class StandInServer {
    // Message ids, as in common/Const.java
    static final int MAGIC = 0x21000000, HEAD = 20, TCP_ACTION = 0x00f00001, UDP_LOCATION_UP = 0xff01,
            UDP_TAXI_TRACK_UP = 0xff02, UDP_NOTIFY_ECHO = 0x00ff0008, UDP_MESSAGE = 0x00ff0010,
            UDP_REMIND_MESSAGE = 0x00ff0011, UDP_PARAM = 0x00f01010;

    static final Gson GSON = new Gson();

    /** Answers one request; id is the sender's id from the header. */
    public interface Handler {
        JsonObject answer(long id, JsonObject req) throws Exception;
    }

    public final State state = new State();
    /** Handlers by "action/method", or "action/method/op" for proxyAction/query. */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final ServerSocket tcp;
    private final DatagramSocket udp;

    private StandInServer(int tcpPort, int udpPort) throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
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
    }

    public static StandInServer start(int tcpPort, int udpPort) throws IOException {
        final StandInServer s = new StandInServer(tcpPort, udpPort);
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
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        log("stand-in server tcp=" + s.getTcpPort() + " udp=" + s.getUdpPort());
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

    public void stop() throws IOException {
        tcp.close();
        udp.close();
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

    static JsonObject ok() {
        JsonObject a = new JsonObject();
        a.addProperty("error", 0);
        return a;
    }

    static JsonObject error(String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("error", -1);
        a.addProperty("errormsg", msg);
        return a;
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
