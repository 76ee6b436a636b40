/* Stand-in for the taxi platform server's order lists (the real server is not available here): a passenger's open
 * orders and their cancelling, and a driver's order history, answered from State.books. */
package cn.com.valmevo.qcxtaxisj.standin;

import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.error;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.ok;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.refused;
import static cn.com.valmevo.qcxtaxisj.standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists are newest first (by order id) and paged by startId (rows to skip) and size. A passenger's open orders are
 * in scheduling (bookState 1) or under way (5 to 8); a driver's history holds the orders it took that were cancelled
 * (3, 4) or paid (10 and on).
 */
class Bookings {

    static void register(Map<String, StandInServer.Handler> handlers, final StandInServer server) {
        final State state = server.state;
        handlers.put("scheduleAction/getActiveBookListByPassenger", (id, req) -> {
            List<JsonObject> open = new ArrayList<JsonObject>();
            for (JsonObject b : state.books.values()) {
                int s = b.get("bookState").getAsInt();
                if (str(b, "passengerId").equals(str(req, "passengerId")) && (s == 1 || s >= 5 && s <= 8)) open.add(b);
            }
            return list(open, req);
        });
        handlers.put("scheduleAction/cancelBookByPassenger", (id, req) -> {
            // The passenger (here a driver booking for someone at the roadside, by its token) cancels its order
            // before it is aboard; the driver who took it, or those it was offered to, hear it (bookState 3).
            State.Driver p = state.drivers.get(req.get("passengerId").getAsLong());
            if (p == null || p.token == null || !p.token.equals(str(req, "token"))) return refused();
            JsonObject b = state.books.get(req.get("bookId").getAsLong());
            if (b == null || !str(b, "passengerId").equals(str(req, "passengerId"))) return error("订单不存在");
            int s = b.get("bookState").getAsInt();
            if (s != 1 && s != 5) return error("订单不能取消");
            b.addProperty("cancelReason", str(req, "reason"));
            server.pushBookState(b.get("id").getAsLong(), 3, b.get("bookFlags").getAsLong());
            return ok("errormsg", "");
        });
        handlers.put("scheduleAction/getHistoryBookListByTaxi", (id, req) -> {
            State.Driver d = state.drivers.get(req.get("taxiId").getAsLong());
            if (d == null || d.token == null || !d.token.equals(str(req, "token"))) return refused();
            List<JsonObject> done = new ArrayList<JsonObject>();
            for (JsonObject b : state.books.values()) {
                int s = b.get("bookState").getAsInt();
                if (b.has("taxiId") && b.get("taxiId").getAsLong() == d.id && (s == 3 || s == 4 || s >= 10)) done.add(b);
            }
            return list(done, req);
        });
    }

    /** The page (startId, size) of the orders, newest first, as "bookList". */
    private static JsonObject list(List<JsonObject> books, JsonObject req) {
        Collections.sort(books, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
            }
        });
        int from = Math.min(req.get("startId").getAsInt(), books.size());
        JsonArray rows = new JsonArray();
        for (JsonObject b : books.subList(from, Math.min(books.size(), from + req.get("size").getAsInt()))) rows.add(b);
        JsonObject a = ok();
        a.add("bookList", rows);
        return a;
    }
}
