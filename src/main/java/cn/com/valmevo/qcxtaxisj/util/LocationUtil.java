/*
 * Reports whether the GPS location provider is enabled in the device settings; it does not wait
 * for or check a position fix.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {
    public static boolean isGpgOpened(Context ctx){

        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isOpen;
    }
}
