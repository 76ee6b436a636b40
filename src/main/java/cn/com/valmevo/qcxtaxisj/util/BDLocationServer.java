/*
 * Wraps one Baidu LocationClient in a lazily made singleton. requestLocation starts the client if
 * needed and asks for a fix. onReceiveLocation stops the client and forwards the fix to the single
 * receiver slot, which each setReceiveListenern call replaces.
 */
package cn.com.valmevo.qcxtaxisj.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 单次定位（单例）：requestLocation 定位一次，结果交给 setReceiveListenern 设置的接收者，随后停止定位
 */
public class BDLocationServer implements BDLocationListener {

	/** 定位结果接收者 */
	public interface LocReceive extends BDLocationListener {
	}

	private static BDLocationServer instance;
	private final LocationClient client;
	private LocReceive receiver;

	private BDLocationServer(Context context) {
		// The application context is kept because the static instance lives on after the activity
		// that first asked for it.
		client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedLocationDescribe(true);
		option.setAddrType("all");
		client.setLocOption(option);
		client.registerLocationListener(this);
	}

	/**
	 * Only the first caller's context is used; contexts passed on later calls are ignored.
	 */
	public static synchronized BDLocationServer getInstance(Context context) {
		if (instance == null) {
			instance = new BDLocationServer(context);
		}
		return instance;
	}

	public void setReceiveListenern(LocReceive receiver) {
		this.receiver = receiver;
	}

	public void requestLocation() {
		if (!client.isStarted()) {
			client.start();
		}
		client.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping before forwarding makes each request deliver one fix; the next request starts
		// the client again.
		client.stop();
		if (receiver != null) {
			receiver.onReceiveLocation(location);
		}
	}
}
