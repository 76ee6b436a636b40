package cn.com.valmevo.qcxtaxisj.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of shared service objects by name.
 */
public class SingletonManager {
    private static final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    public static void registerService(String name, Object service) {
        services.put(name, service);
    }

    /**
     * Returns null when nothing is registered under name.
     */
    public static Object getService(String name) {
        return services.get(name);
    }
}
