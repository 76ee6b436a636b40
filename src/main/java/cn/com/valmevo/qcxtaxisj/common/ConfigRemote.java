/*
 * Holds a process-wide key-value table of settings; get returns the stored value, or the caller's
 * default when the key is absent or mapped to null.
 */
package cn.com.valmevo.qcxtaxisj.common;

import java.util.HashMap;

public class ConfigRemote {
    private static HashMap<String, Object> params = new HashMap<String, Object>();

    static {
        params.put("handle_dialog_timeout", 60000);
    }

    public static Object get(String key, Object defalut) {
        Object val = params.get(key);
        if(val == null) {
            val = defalut;
        }
        return val;
    }

    public static void set(String key, Object val) {
        params.put(key, val);
    }
}
