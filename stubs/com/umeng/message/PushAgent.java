/* Stand-in for Umeng push's PushAgent (push service, not available here): keeps the debug flag and answers
 * every registration with onFailure, as there is no push service to register with. */
package com.umeng.message;

import android.content.Context;

/** 友盟推送入口（单例）。 */
public class PushAgent {
	private static PushAgent instance;
	private boolean debugMode;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Marks an app start for the push statistics; there is no service to tell. */
	public void onAppStart() {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void register(IUmengRegisterCallback callback) {
		callback.onFailure("unavailable", "no Umeng push service in this build");
	}
}
