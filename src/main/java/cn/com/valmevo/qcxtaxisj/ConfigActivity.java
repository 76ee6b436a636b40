/*
 * Lets the user edit the server IP, TCP and UDP ports and the web address. Values are loaded from
 * the "config" preferences, with the static Config fields as fallback. On submit, the ports are
 * checked, the Config fields are updated, Config.recreate is called, the values are saved back to
 * the preferences and the screen closes.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.com.valmevo.qcxtaxisj.common.Config;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;

public class ConfigActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipconfig);
		final EditText ipLocation = (EditText) findViewById(R.id.config_ip_location);
		final EditText tcpPortLocation = (EditText) findViewById(R.id.config_port_tcp_location);
		final EditText udpPortLocation = (EditText) findViewById(R.id.config_port_udp_location);
		final EditText ipWeb = (EditText) findViewById(R.id.config_web_location);
		View submit = (View) findViewById(R.id.config_submit);
		final SharedPreferences prefs = getSharedPreferences("config", 0);
		// Saved values take priority; the Config defaults fill the fields only before anything has
		// been saved.
		ipLocation.setText(prefs.getString("ip_location", "" + Config.SERVER_IP));
		tcpPortLocation.setText(prefs.getString("tcp_port_location", "" + Config.SERVER_TCP_PORT));
		udpPortLocation.setText(prefs.getString("udp_port_location", "" + Config.SERVER_UDP_PORT));
		ipWeb.setText(prefs.getString("ip_web", "" + Config.WEB_SERVER_IP));
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Non-numeric or empty port text is rejected before anything is changed or
				// stored.
				Integer tcpPort;
				Integer udpPort;
				try {
					tcpPort = Integer.valueOf(tcpPortLocation.getText().toString());
					udpPort = Integer.valueOf(udpPortLocation.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The static fields are set before Config.recreate so that it sees the new values,
				// and the preferences are then written from those same fields.
				Config.SERVER_IP = ipLocation.getText().toString();
				Config.SERVER_TCP_PORT = tcpPort;
				Config.SERVER_UDP_PORT = udpPort;
				String ipWebStr = ipWeb.getText().toString();
				if(!ipWebStr.startsWith("http://") && !ipWebStr.startsWith("https://")){
					ipWebStr = "http://" + ipWebStr;
				}
				Config.WEB_SERVER_IP = ipWebStr;
				Config.recreate();
				Editor edt = prefs.edit();
				edt.putString("ip_location", "" + Config.SERVER_IP);
				edt.putString("tcp_port_location", "" + Config.SERVER_TCP_PORT);
				edt.putString("udp_port_location", "" + Config.SERVER_UDP_PORT);
				edt.putString("ip_web", "" + Config.WEB_SERVER_IP);
				edt.commit();
				finish();
				ToastUtil.show(ConfigActivity.this, "修改成功");
			}
		});
	}

}
