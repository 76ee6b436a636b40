/* Stand-in for the Baidu location SDK's LocationClient (a device, not available here): hands on to Android's
 * LocationManager. start() registers for updates from the network provider, and from GPS when the option opens it,
 * at the option's scan span; requestLocation() passes on the newest last known position, or waits for the next fix
 * when there is none. A scan span under 1000 ms means one fix per request, as in the SDK. Fixes reach the registered
 * BDLocationListeners on the main thread, and only while the client is started. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** 定位客户端：把系统 LocationManager 的位置转成 BDLocation 交给监听者。 */
public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** A request is open that no fix has answered yet (what a single-fix client delivers on). */
	private boolean waiting;

	private final Context context;

	public LocationClient(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Takes effect at the next start(). */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		waiting = false;
		manager.removeUpdates(this);
	}

	public boolean isStarted() {
		return started;
	}

	/** @return 0 when asked, 1 when the client is not started */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		Location newest = null;
		for (String provider : providers()) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) {
				newest = last;
			}
		}
		if (newest == null) {
			waiting = true;
		} else {
			final Location fix = newest;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
		return 0;
	}

	/** Network, and GPS when the option opens it, among the providers this device has. */
	private List<String> providers() {
		List<String> names = new ArrayList<String>();
		if (option.openGps) {
			names.add(LocationManager.GPS_PROVIDER);
		}
		names.add(LocationManager.NETWORK_PROVIDER);
		names.retainAll(manager.getAllProviders());
		return names;
	}

	private void deliver(Location fix) {
		if (!started) {
			return;
		}
		waiting = false;
		BDLocation location = new BDLocation(fix, context);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		if (waiting || option.scanSpan >= 1000) {
			deliver(fix);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
