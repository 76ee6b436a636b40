/*
 * Binds a bank card to the current driver. On creation it asks the server for saved withdrawal
 * details, and when the reply's error code is 0 it fills the form with them. The bank-name field
 * opens a picker whose result comes back under request code 1. The submit button checks the four
 * fields in order, stopping at the first failure with a toast, then sends them with the session
 * token. A progress dialog shows while the bind request runs and is cancelled when it completes or
 * fails to be built.
 */
package cn.com.valmevo.qcxtaxisj;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.custom.HeadView;
import cn.com.valmevo.qcxtaxisj.numCheck.BankCardCheck;
import cn.com.valmevo.qcxtaxisj.numCheck.CheckIDFormat;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import org.json.JSONObject;

/**
 * 绑定银行卡页面
 */
public class BangDingYHKActivity extends BaseActivity implements View.OnClickListener {
	// 标头
	private HeadView headView;

	// 绑定按钮
	private Button btn;

	// 开户行
	private TextView et_kaihuhang;
	// 姓名
	private EditText mEt_name;
	// 身份证号
	private EditText mEt_shenfenz;
	// 银行卡号
	private EditText mEt_yinhangk;

	private Intent intent;
	private ProgressDialog mProgressDialog;

	protected SessionAdapter session;// 本地session

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangdingyhk);
		session = new SessionAdapter(this);// 本地session
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请求数据...");
		initHead();
		init();
		// Called after init() so the reply can write into views that already exist.
		getiscuanzai(TaxiState.Driver.id);
	}

	private void initHead() {
		headView = (HeadView) findViewById(R.id.headView);
		headView.setTitle("绑定银行卡");
		headView.setRightIcon(0);
	}

	private void init() {
		et_kaihuhang = (TextView) findViewById(R.id.et_kaihuhang);
		mEt_name = (EditText) findViewById(R.id.et_name);
		mEt_shenfenz = (EditText) findViewById(R.id.et_shenfenz);
		mEt_yinhangk = (EditText) findViewById(R.id.et_yinhangk);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		et_kaihuhang.setOnClickListener(this);
	}

	private void bangding() {
		String kaihuhang = et_kaihuhang.getText().toString();
		String name = mEt_name.getText().toString();
		String shenfenz = mEt_shenfenz.getText().toString();
		String yinhangka = mEt_yinhangk.getText().toString();
		// Checks run bank name, name, ID number, then card number. The first empty or invalid
		// field shows its toast and returns, so later fields are not checked.
		if (TextUtils.isEmpty(kaihuhang)) {
			ToastUtil.show(this, "请选择开户行");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请输入姓名");
			return;
		}
		if (TextUtils.isEmpty(shenfenz)) {
			ToastUtil.show(this, "请输入身份证号");
			return;
		}
		// If the ID validator throws, the exception is only printed and checking goes on to the
		// card number as if the ID had passed.
		try {
			if (!CheckIDFormat.IDCardValidate(shenfenz)) {
				ToastUtil.show(this, "请输入正确的身份证号");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(yinhangka)) {
			ToastUtil.show(this, "请输入银行卡号");
			return;
		}
		if (BankCardCheck.checkBankCard(yinhangka) == false) {
			ToastUtil.show(this, "请输入正确的卡号");
			return;
		}

		// The card number is passed as bankId and the chosen bank name as bankAccount, following
		// the parameter order of gettixian.
		gettixian(TaxiState.Driver.id, yinhangka, shenfenz, name, kaihuhang);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_kaihuhang:
			intent = new Intent(this, KaiHuHangActivity.class);
            // Request code 1 is the one onActivityResult reads to fill in the bank name.
            startActivityForResult(intent, 1);
			break;
		case R.id.btn:
			bangding();
			break;

		default:
			break;
		}
	}

	// 绑定银行卡
	private void gettixian(long taxiId, String bankId, String idCard, String name,
			String bankAccount) {
		// Shown before the request is built. onComplete or the outer catch cancels it.
		mProgressDialog.show();
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "saveWathdrawMessage");
			param.put("taxiId", taxiId);
			param.put("bankId", bankId);
			param.put("idCard", idCard);
			param.put("bankAccount", bankAccount);
			param.put("name", name);
			String token=session.get("_token");
			param.put("token", token);
			Integer terminalNum=1;
			param.put("terminal", terminalNum);
			
			XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuc(String result) {
					try {
						JSONObject ob = new JSONObject(result);
						int error = ob.getInt("error");
						// On 0 the screen closes and confirms with a toast. On 501 the shared
						// validation-failure handling runs with the vFails message. Any other code
						// shows a generic failure toast. A reply that is not JSON with an int
						// "error" is only logged.
						if (error == 0) {
							finish();
							ToastUtil.show(self, "已成功绑定银行卡");
						} else if (error == 501) {
							Util.validationFail(self, getResources()
									.getString(R.string.vFails));
							
						} else {
							ToastUtil.show(self, "失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onComplete() {
					mProgressDialog.cancel();
				}

				@Override
				public void error(Throwable e, int errorcode) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			mProgressDialog.cancel();
		}
	}

	// 获取已保存的提现信息进行预填
	private void getiscuanzai(long taxiId) {
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "haveWathdrawMessage");
			param.put("taxiId", taxiId);
			XTCPUtil.send(param, new XTCPUtil.XNetCallback() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuc(String result) {
					try {
						JSONObject ob = new JSONObject(result);
						int error = ob.getInt("error");
						// getString throws when a key is missing, so all five fields must be
						// present or nothing is prefilled, even if the reply carries only an error
						// code.
						String bankid = ob.getString("bankId");
						String idcard = ob.getString("idCard");
						String name = ob.getString("name");
						String kaihuhang = ob.getString("bankAccount");
						setiscun(error, bankid, idcard, name, kaihuhang);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onComplete() {
				}

				@Override
				public void error(Throwable e, int errorcode) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setiscun(int error, String bankid, String idcard,
			String name, String kaihuhang) {
		// Only error 0 fills the form; any other code leaves the fields unchanged.
		switch (error) {
		case 0:
			mEt_name.setText(name);
			mEt_shenfenz.setText(idcard);
			mEt_yinhangk.setText(bankid);
			et_kaihuhang.setText(kaihuhang);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only the returned data is examined, not resultCode. Any returned intent with a
			// non-empty "name" extra replaces the bank name, while a return with no data keeps the
			// current one.
			if(data!=null)
			{
				String getData = data.getStringExtra("name");
				if(!TextUtils.isEmpty(getData))
					et_kaihuhang.setText(getData);
			}			
			break;

		default:
			break;
		}
	}
}
