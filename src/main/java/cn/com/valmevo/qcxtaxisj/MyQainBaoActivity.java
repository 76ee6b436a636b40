/*
 * Shows the driver's wallet: the total balance, the amount that can be withdrawn now, and a prompt
 * to bind a bank card. onCreate reads the session token and wires the views before it sends two
 * server requests, because both callbacks write into those views. The balance request runs again
 * on every resume, so the figures refresh after returning from the withdrawal or card screens. The
 * raw withdrawable amount it receives is kept in ketimonery and passed along when the withdraw
 * button opens the next screen.
 */
package cn.com.valmevo.qcxtaxisj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQainBaoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = MyQainBaoActivity.class.getSimpleName();
	private TextView yeNumber;
	private View txButton;
	private TextView txLable1;
	private TextView txLable2;
	private View txLayout;
	private View bankLayout;
	private TextView bankAlert;
	private HeadView headView;

	/**
	 * Raw withdrawable amount as the server sent it, in hundredths (for example "1250"). It stays
	 * null until the balance request succeeds, so a click before then passes null as the extra.
	 */
	String ketimonery;

	/**
	 * Read from the session in onCreate and sent with the balance request; the bank-card request
	 * does not send it.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myqianbao);
		// The session must exist before the token is read on the next line; onResume also checks
		// it before fetching.
		session = new SessionAdapter(MyQainBaoActivity.this);
		token = session.get("_token");
		initHead();
		init();
		getiscuanzai(TaxiState.Driver.id);
		getTianXian(TaxiState.Driver.id);
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("我的钱包");
		headView.setRightIcon(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (session != null) {
			getTianXian(TaxiState.Driver.id);
		}
	}

	private void init() {
		yeNumber = (TextView) findViewById(R.id.ye_number);
		txLable1 = (TextView) findViewById(R.id.tixianLable);
		txLable2 = (TextView) findViewById(R.id.ketiNumber);
		txLayout = findViewById(R.id.ketiLayout);
		txButton = findViewById(R.id.ketiButton);
		bankLayout = findViewById(R.id.bankLayout);
		bankAlert = (TextView) findViewById(R.id.bank_alert);
		findViewById(R.id.yunumberLayout).setOnClickListener(this);
		// Enabled by default; the balance response disables it when nothing can be withdrawn or
		// withdrawals are not open.
		txButton.setEnabled(true);
		bankLayout.setOnClickListener(this);
		txButton.setOnClickListener(this);

		Log.i(TAG, "carType->" + TaxiState.Driver.carType);

		if (TaxiState.Driver.carType == 1) {
			txLayout.setVisibility(View.VISIBLE);
		} else {
			txLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yunumberLayout:
			startActivity(new Intent(self, BillDetailActivity.class));
			break;
		case R.id.ketiButton:
			Log.i(TAG, "提现");
			Intent intent = new Intent(self, TiXianActivity.class);
			// Passes the unformatted hundredths string, not the text shown in the label.
			intent.putExtra("ketimonery", ketimonery);
			startActivity(intent);
			break;
		case R.id.bankLayout:
			startActivity(new Intent(self, BangDingYHKActivity.class));
			break;
		}
	}

	/**
	 * Asks the server whether the driver has a bank card on record and updates the card prompt.
	 * The loading dialog shown here is dismissed in onComplete. Failures in error() and parse
	 * exceptions leave the prompt unchanged.
	 */
	private void getiscuanzai(long taxiId) {
		showLoadingDialog("");
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "haveWathdrawMessage");
			param.put("taxiId", taxiId);

			XTCPUtil.send(param, new XTCPUtil.XNetCallback() {

				@Override
				public void onSuc(String result) {
					try {
						JSONObject object = new JSONObject(result);
						int error = object.getInt("error");
						// A missing or null bankId becomes "", which setiscun treats as no card
						// bound.
						String bankid = object.isNull("bankId") ? ""
								: object.getString("bankId");
						setiscun(error, bankid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(Throwable e, int errorcode) {

				}

				@Override
				public void onComplete() {
					cancelLoadingDialog();
				}

				@Override
				public void onStart() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 是否存在
	private void setiscun(int error, String bankid) {
		switch (error) {
		case 0:
			if (TextUtils.isEmpty(bankid)) {
				bankAlert.setText("请绑定银行卡");
			} else {
				bankAlert.setText("");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the balance and the withdrawal status. Amounts arrive as integer strings in
	 * hundredths and are divided by 100.0 and formatted with "#.##"; for example totalMoney "1250"
	 * gives 12.5 and shows "12.5元". Error 501 goes to the validation-failure handler, and any
	 * other non-zero error toasts the server's errormsg.
	 */
	private void getTianXian(long taxiId) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "getAllMoney");
			param.put("taxiId", taxiId);
			param.put("token", token);
			Integer terminalNum = 1;
			param.put("terminal", terminalNum);

			XTCPUtil.send(param, new XTCPUtil.SimpleTcpCallback() {
				@Override
				public void onSuc(String result) {
					try {
						JSONObject object = new JSONObject(result);
						Log.i(TAG, "getAllMoney->" + object.toString());
						int error = object.getInt("error");
						if (error == 0) {
							String monery = Util.getDecimal("#.##", false,
									(Integer.valueOf(object
										.getString("totalMoney")) / 100.0d));
                            yeNumber.setText(monery + "元");
                            ketimonery = object.getString("withdrawMoney");
                            String istixian = object.getString("isNumber");
                            String tixiandate = object.getString("nextDate");

                            // isNumber "0" means a withdrawal is allowed now; the button is
                            // enabled only when withdrawMoney is non-zero, and the label shows the
                            // amount. Any other value disables the button and shows nextDate
                            // instead.
                            if ("0".equals(istixian)) {
                                if (Integer.valueOf(ketimonery) == 0) {
                                    txButton.setEnabled(false);
                                } else {
                                    txButton.setEnabled(true);
                                }
                                String ketixianjine = Util.getDecimal("#.##",
                                        false, (Integer.valueOf(ketimonery) / 100.0d));
                                txLable2.setText("(可提" + ketixianjine + "元)");
                            } else {
                                txButton.setEnabled(false);
                                txLable2.setText("(下一个提现日为" + tixiandate + ")");
                            }
                        } else if (error == 501) {
                            Util.validationFail(self,
                                    getResources().getString(R.string.vFails));
                        } else {

                            String errormsg = object.get("errormsg").toString();
                            ToastUtil.show(self, errormsg);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
