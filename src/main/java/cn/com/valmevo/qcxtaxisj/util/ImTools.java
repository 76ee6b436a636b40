/*
 * Maps null, "null" and "NULL" to an empty string; other values, such as "Null", pass through
 * unchanged.
 */
package cn.com.valmevo.qcxtaxisj.util;

public class ImTools {
    public static String getValueRemoveNull(String value){
        if(value==null||"null".equals(value)||"NULL".equals(value)){
            return "";
        }else{
            return value;
        }
    }
}
