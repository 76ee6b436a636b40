/* Stand-in for the taxi platform server's data (the real server is not available here): what the stand-in server
 * knows, kept in memory; every answer is computed from it. */
package cn.com.valmevo.qcxtaxisj.standin;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's state: drivers by id, and the welcome picture it offers.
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

        Driver(long id) {
            this.id = id;
        }
    }

    public final Map<Long, Driver> drivers = new ConcurrentHashMap<Long, Driver>();

    /** URL of the welcome picture; empty: none. */
    public volatile String welcomePicUrl = "";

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
