/*
 * Confirmation dialog for a withdrawal that shows the account name, the bank card and the amount.
 * The stored amount is divided by 100 for display in 元. Confirming sends a saveWithdraw request
 * with the driver id and the bean's fields, with a progress dialog shown while it runs. An error
 * code of 0 shows a toast, dismisses this dialog and finishes the host activity; the other button
 * just dismisses.
 */
package cn.com.valmevo.qcxtaxisj.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.TiXianActivity;
import cn.com.valmevo.qcxtaxisj.bean.TiXianBean;
import cn.com.valmevo.qcxtaxisj.util.ToastUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;
import cn.com.valmevo.qcxtaxisj.util.XTCPUtil;

import com.xc.lib.utils.Tools;

import org.json.JSONObject;

public class TiXianDialog extends Dialog {
	/**
	 * Used for toasts and finishing, so on success it must be a TiXianActivity.
	 */
	private Context context;
	private TiXianBean bean;
	private TextView tv_name, tv_kaohao, tv_tixian, tv_daozhang;
	private TextView left, right;
	private ProgressDialog mProgressDialog;

	public TiXianDialog(Context context, int theme, TiXianBean bean) {
		super(context, theme);
		this.context = context;
		this.bean = bean;
		// The content view must be set before initview(), because the findViewById lookups there
		// need it.
		setContentView(R.layout.tixian_dialog);
		mProgressDialog= new ProgressDialog(context);
		mProgressDialog.setMessage("提交中...");
		initview();
	}

	private void initview() {

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_kaohao = (TextView) findViewById(R.id.tv_kaohao);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);
		tv_daozhang = (TextView) findViewById(R.id.tv_daozhang);
		tv_name.setText(bean.getName());
		tv_kaohao.setText(bean.getYinhangka());
		// The stored integer amount is divided by 100.0 for display, e.g. 12345 is shown as 123.45
		// 元.
		tv_tixian.setText(Util.getDecimal("#.##", false, bean.getTixianjine() / 100.0) + " 元");
		
	
		tv_daozhang.setText("24小时以内");
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);

		// Both button backgrounds wait for the left button's measured size; half its height is
		// passed to both, so the right button uses the left button's height.
		Tools.getViewSize(left, new Tools.ViewSizeListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onSize(int w, int h) {
				left.setBackground(getYellowBg(h / 2));
				right.setBackground(getGrayBg(h / 2));
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the stored integer amount as is, not the divided display value.
				gettixian(TaxiState.Driver.id, bean.getYinhangka(), bean.getName(), bean.getTixianjine(),
						bean.getShenfenz(), bean.getWeekid());

			}
		});

	}

	private void gettixian(long taxiId, String driverBankId, String TaxiName, int txMoney, String IDNumber, String weekId) {
		// Shown before the request; it is cancelled in onComplete or when building or sending the
		// request throws.
		mProgressDialog.show();
		try {
			JSONObject param = new JSONObject();
			param.put("action", "withdrawAction");
			param.put("method", "saveWithdraw");
			param.put("taxiId", taxiId);
			param.put("driverBankId", driverBankId);
			param.put("TaxiName", TaxiName);
			param.put("txMoney", txMoney);
			param.put("IDNumber", IDNumber);
			param.put("weekId", weekId);
			
			XTCPUtil.send(param, new XTCPUtil.XNetCallback() {
				@Override
				public void onStart() {
				}
				@Override
				public void onSuc(String result) {
					
					try {
						// Only an error code of 0 is treated as success here.
						int error = new JSONObject(result).getInt("error");
						if(error == 0){
							ToastUtil.show(context,"提交成功");
							dismiss();
							((TiXianActivity)context).finish();
						}
										
					} catch (Exception e) {
						e.printStackTrace();
						// Reached when the reply is not JSON, lacks an integer "error" field, or
						// the success steps throw.
						ToastUtil.show(context,"提交结果未知，请稍后查看提现记录");
						
					}
				}
				@Override
				public void onComplete() {
					// Closes the progress dialog whether or not the reply counted as success.
					mProgressDialog .cancel();
				}
				@Override
				public void error(Throwable ex, int errorType) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Covers failures while building the JSON or calling send, where onComplete may never
			// run.
			mProgressDialog.cancel();
		}
	}

	/**
	 * Combines two bitmaps of the same height, amber and dark orange, into one drawable through
	 * getDrawable.
	 */
	private Drawable getYellowBg(int h) {

		return BitmapRadiusUtil.getDrawable(
				BitmapRadiusUtil.createBg(1, h, 0, Color.parseColor("#FFB628"),null), BitmapRadiusUtil.createBg(1, h, 0,
						Color.parseColor("#FF8C00"),null));
	}

	/**
	 * Same construction as getYellowBg, using light and dark gray.
	 */
	private Drawable getGrayBg(int h) {
		return BitmapRadiusUtil.getDrawable(BitmapRadiusUtil.createBg(1, h, 0, Color.parseColor("#D5D2CD"),null),
				BitmapRadiusUtil.createBg(1, h, 0, Color.parseColor("#696969"),null));
	}

}
