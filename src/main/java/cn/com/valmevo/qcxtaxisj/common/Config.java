package cn.com.valmevo.qcxtaxisj.common;

import android.content.SharedPreferences;

import cn.com.valmevo.qcxtaxisj.app.TaxiApp;

/**
 * Server addresses and the build environment. Address and ports come from the settings that
 * ConfigActivity saves (shared preferences "config": ip_location, tcp_port_location,
 * udp_port_location, ip_web), read once when the class is first used after TaxiApp.onCreate has
 * set TaxiApp.self; unsaved keys keep the defaults below (this machine, 127.0.0.1).
 */
public class Config {
    /**
     * dev: development build (no real SMS, debug logs, long press opens the server settings);
     * test: test build (logs and server settings too); release: production build.
     */
    private static final String ENV = "dev";

    public static String SERVER_IP = "127.0.0.1";

    public static int SERVER_TCP_PORT = 9000;

    public static int SERVER_UDP_PORT = 9001;

    /** Web pages and HTTP services, "http://host:8080/YdWeb/". */
    public static String WEB_SERVER_IP;

    /** Base address of the file server, "http://host". */
    public static String FILE_UP_IP;

    /** Upload address for pictures and files (multipart field "file"). */
    public static String FILE_UPURL_MD;

    public static String MORE_HONORS;

    public static String MORE_CHEATS;

    /** Cancel reasons for the server's reason codes 2048, 1024 and 512, in that order. */
    public static final String[] resonlist = {"司机取消订单", "乘客取消订单", "订单超时取消"};

    static {
        if (TaxiApp.self != null) {
            SharedPreferences prefs = TaxiApp.self.getSharedPreferences("config", 0);
            SERVER_IP = prefs.getString("ip_location", SERVER_IP);
            SERVER_TCP_PORT = Integer.parseInt(prefs.getString("tcp_port_location", "" + SERVER_TCP_PORT));
            SERVER_UDP_PORT = Integer.parseInt(prefs.getString("udp_port_location", "" + SERVER_UDP_PORT));
            WEB_SERVER_IP = prefs.getString("ip_web", null);
        }
        if (WEB_SERVER_IP == null) {
            WEB_SERVER_IP = "http://" + SERVER_IP + ":8080/YdWeb/";
        }
        FILE_UP_IP = "http://" + SERVER_IP;
        recreate();
    }

    /**
     * Rebuilds the addresses derived from WEB_SERVER_IP after it changed.
     */
    public static void recreate() {
        FILE_UPURL_MD = WEB_SERVER_IP + "upload";
        MORE_HONORS = WEB_SERVER_IP + "honor.html";
        MORE_CHEATS = WEB_SERVER_IP + "cheats.html";
    }

    public static boolean isDev() {
        return "dev".equals(ENV);
    }

    public static boolean isTest() {
        return "test".equals(ENV);
    }

    public static boolean isRelease() {
        return "release".equals(ENV);
    }
}
