/*
 * Finds this device's first non-loopback IPv4 address by walking each network interface and its
 * addresses in enumeration order, and returns it as an InetAddress or as text. A null result means
 * no such address was found or the interfaces could not be listed.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtil {
	public static String getLocalIpAddress() {
		InetAddress inetAddress = getLocalIpInetAddress();
		return inetAddress == null ? null : inetAddress.getHostAddress().toString();
	}

	public static InetAddress getLocalIpInetAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
							return inetAddress;
						}
					}
				}
			}
		} catch (SocketException ex) {
			// A listing failure is logged and ends in the null result.
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}
}
