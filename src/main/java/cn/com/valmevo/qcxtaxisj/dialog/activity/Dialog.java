/*
 * Shows incoming booked orders in a list while keeping the screen on and unlocked. Both the launch
 * intent and later intents go through addToListData. It pulls pending books by id into the shared
 * TaxiApp.newOrderList, schedules each book's removal and queues it for speech. Voice start and
 * finish callbacks mark or clear the playing row in the adapter. Stopping or destroying the
 * activity clears the shared list.
 */
package cn.com.valmevo.qcxtaxisj.dialog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import cn.com.valmevo.qcxtaxisj.BaseActivity;
import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.SessionAdapter;
import cn.com.valmevo.qcxtaxisj.dialog.Adapter.DialogListAdapter;
import cn.com.valmevo.qcxtaxisj.receiver.RemoveView;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BookVoiceEngin;
import cn.com.valmevo.qcxtaxisj.util.TimedTaskUtil;
import cn.com.valmevo.qcxtaxisj.util.UIUtil;
import cn.com.valmevo.qcxtaxisj.util.Util;

import java.util.ArrayList;

//有乘客预定时，显示此页面
public class Dialog extends BaseActivity {

	/**
	 * 当前上下文实例
	 */
	public static Dialog context;
	public static int count =0;

	public static DialogListAdapter adapter;
	ListView listView;

	private SessionAdapter session;
	final String TAG = "Dialog";

	Handler handler = new Handler(Looper.getMainLooper());

	public int ployType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		context = this;
		ployType = getIntent().getIntExtra("ployType", 0);
		// 设置屏幕常亮
		Util.lightOn(context);
		// 解锁屏幕
		Util.unlockKeyguard(context);

		session = new SessionAdapter(context);
		// If the animation switch value is missing or not numeric, parseInt throws, so the value
		// is reset to "1".
		try {
            Integer.parseInt(session.get("_animation_switch"));
        }catch (Exception e){
            session.set("_animation_switch", "1");
        }

		count=0;
		listView = (ListView) findViewById(R.id.dialog_list);
		// The adapter reads the same shared order list that this activity fills, so additions
		// appear after notifyDataSetChanged.
		adapter = new DialogListAdapter(this, TaxiApp.newOrderList, handler,listView);
		adapter.mTimingTask = new TimedTaskUtil();
		listView.setAdapter(adapter);

		addToListData(getIntent());

		// 没有待接订单时关闭页面
		if (TaxiApp.newOrderList.isEmpty()) {
			finish();
		} else {// 待接订单不为空时，点亮屏幕、解锁屏幕
			Util.lightOn(context);
			Util.unlockKeyguard(context);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		addToListData(intent);
	}

	/** 有新订单时，添加到数据源 */
	private void addToListData(Intent intent) {
		System.out.println(">>>" + intent.getAction());

		String action = intent.getAction();
		// During a phone call, new orders are dropped rather than deferred.
		if (Util.isCalling(context))
			return;
		if (action.equals("cn.com.valmevo.qcxtaxisj.book.new_pengding")) {
			long[] ids = (long[]) intent.getLongArrayExtra("ids");//可能有多个订单

			long timeout = intent.getLongExtra("timeout", 1000 * 60);// 超时时间
			// 用于语音合成
			final ArrayList<BookBean> added = new ArrayList<BookBean>();
			for (int i = 0; i < ids.length; i++) {
				BookBean book = TaxiApp.bds.getPendingBookById(ids[i]);
				ployType = intent.getIntExtra("ployType", 0);
				adapter.setPloyType(ployType);
				if (book != null) {
					// Skips books already listed, so a repeated id neither duplicates a row nor
					// schedules a second removal or voice entry.
					if (!TaxiApp.newOrderList.contains(book)) {
						TaxiApp.newOrderList.add(book);// 新单列表
						added.add(book);
						// With the default timeout of 60000 ms, each new book is taken off by
						// RemoveView a minute after it arrives.
						handler.postDelayed(new RemoveView(book), timeout);
					}
				} else {
					// Skips an id with no pending book; later ids are still handled.
					continue;
				}
			}
			adapter.notifyDataSetChanged();
			//添加到语音合成队列
			handler.post(new Runnable() {
				@Override
				public void run() {
					addToVoiceEngin(added);
					setSelection();// 重置listview的位置,就是当前播放的item位置
				}
			});
		}
	}

	/**
	 * 重置listview的位置,就是当前播放的item位置
	 */
	public void setSelection() {
		listView.setSelection(TaxiApp.newOrderList.indexOf(BookVoiceEngin.getInstance().getCurrentPlaying()));
	}

	/** 添加到语音引擎*/
	protected void addToVoiceEngin(ArrayList<BookBean> added) {
		for (final BookBean item : added) {
			BookVoiceEngin.getInstance().addVoice(item,new BookVoiceEngin.VoiceListener() {

				@Override
				public void onStart(final BookBean book) {
					AsyncUtil.handle(new LoadCallback<Void>() {
						@Override public void handle(Void param) {
							// The index is read again when speech starts because rows may have
							// been removed since queuing; only a visible row is marked as playing.
							int index = TaxiApp.newOrderList.indexOf(book);
							if (index >= 0) {
								View view  = UIUtil.getIndexView(listView, index);
								if(view != null){
									adapter.setPlaying(book);
								}else{
									Log.d("Dialog", "countDown:onDown:找不到view,可能是当前bean已经不在界面显示");
								}
							}
						}
					}, null);
				}

				@Override
				public void onFinish(final BookBean book) {
					AsyncUtil.handle(new LoadCallback<Void>() {
						@Override public void handle(Void param) {
							Log.i("Dialog","AsyncUtil.handle");
							View view  = UIUtil.getIndexView(listView, TaxiApp.newOrderList.indexOf(book));
							if(view != null){
								// Resets the adapter's playing marker only when the finished
								// book's row is on screen.
								adapter.resetPlaying();
							}else{
								Log.d("Dialog", "countDown:onDown:找不到view,可能是当前bean已经不在界面显示");
							}
						}
					}, null);

				}

			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		count=0;
		// Because the list is static, clearing it here keeps orders from carrying into the next
		// launch.
		TaxiApp.newOrderList.clear();//页面销毁时清空所有未处理预约订单
		context = null;
		BookVoiceEngin.getInstance().stop();
		adapter.mTimingTask.stopScroll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("Dialog", "KEYCODE_BACK");
		}
		// Returning true consumes every key, so Back does not close the dialog.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		session.close();
		count=0;
		TaxiApp.newOrderList.clear();//页面停止时清空所有未处理预约订单
		// Finishing on stop means that leaving the screen discards the dialog and its pending list
		// instead of resuming them.
		finish();
	}
}
