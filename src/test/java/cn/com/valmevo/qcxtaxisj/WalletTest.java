/*
 * Runs the driver's wallet screens in Robolectric against a StandInServer, checking what each
 * screen shows against the server's State. Each test starts with login(), which starts the app and
 * server and credits the driver 25.50 and 10.00 yuan of fares before logging in; screens are then
 * reached by taps and read back through the small view helpers. Amounts on the server side are in
 * cents, so the two fares make a 3550 balance shown as 35.5 yuan. stop() shuts the host down after
 * each test, so no server outlives its test.
 */
package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.bean.TiXianBean;
import cn.com.valmevo.qcxtaxisj.dialog.QianBaoDialog;
import cn.com.valmevo.qcxtaxisj.dialog.TiXianDialog;
import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.standin.State;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The driver's wallet (balance, bills, withdrawal, bank card) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * The driver's id; the server's login also treats this id as the mobile number.
	 */
	private static final long DRIVER = 13800000009L;
	private static final String ID = "11010519491231002X", CARD = "6222020200112345679";
	private StandInServer server;
	private AppHost host;
	private DriverHomeActivity home;

	@After
	public void stop() throws Exception {
		// Guards the case where login() failed before the host was built.
		if (host != null) {
			host.stop();
		}
	}

	/** From the program's start, a registered driver with two fares paid (25.50 and 10.00 yuan) logs in. */
	private void login() throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		host.registered(DRIVER).profile.put("cjb", "2"); // a comfort car: its weeks may be withdrawn
		// Each credit is a fare from a passenger number, so both count as orders: 2550 + 1000 =
		// 3550 cents.
		server.state.credit(DRIVER, "13900000001", 2550);
		server.state.credit(DRIVER, "13900000002", 1000);
		host.login(DRIVER, 5000);
		home = (DriverHomeActivity) host.current;
	}

	/** Opens the wallet from the home screen's drawer. */
	private MyQainBaoActivity wallet() {
		// The wallet is reached the way a user does, through the drawer item, rather than by
		// starting the activity directly.
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		home.onNavigationItemSelected(nav.getMenu().findItem(R.id.user_collection));
		host.run(1000);
		return (MyQainBaoActivity) host.current;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Every click waits 800 ms, so the test reads host.current only after the screen or server
		// answer the click leads to.
		host.run(800);
	}

	/** The rows a list shows, without its header and footer views. */
	private static int rows(ListView lv) {
		// The adapter's count includes header and footer views, so they are subtracted to count
		// only data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static ListView list(Activity a) {
		// Lists here are pull-to-refresh wrappers; the plain ListView inside holds the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Fills the withdrawal form with a valid holder, ID and card and asks for this many yuan. */
	private void withdraw(TiXianActivity tixian, String yuan) {
		type(tixian, R.id.et_name, "张三");
		type(tixian, R.id.et_shenfenz, ID);
		type(tixian, R.id.et_yinhangk, CARD);
		type(tixian, R.id.et_tixianjine, yuan);
		click(tixian, R.id.btn_tixian);
	}

	@Test
	public void walletShowsTheBalanceAndAWithdrawalLowersIt() throws Exception {
		login();
		MyQainBaoActivity wallet = wallet();
		assertEquals("35.5元", text(wallet, R.id.ye_number));
		assertEquals("(可提35.5元)", text(wallet, R.id.ketiNumber));
		assertEquals("请绑定银行卡", text(wallet, R.id.bank_alert));

		click(wallet, R.id.ketiButton);
		TiXianActivity tixian = (TiXianActivity) host.current;
		// The withdrawal form opens prefilled with the whole withdrawable amount.
		assertEquals("35.5", text(tixian, R.id.et_tixianjine));
		withdraw(tixian, "20");
		assertTrue(host.current instanceof TiXianWanChengActivity);
		assertEquals("20", text(host.current, R.id.tixian_jine));
		assertEquals(CARD, text(host.current, R.id.yanghangka));
		// 3550 - 2000 cents leaves 1550 on the server.
		assertEquals(1550, server.state.driver(DRIVER).balance());

		host.current.findViewById(R.id.btn).performClick();
		host.run(300);
		// Reopening the wallet refetches the balance: 15.5 yuan.
		assertEquals("15.5元", text(wallet(), R.id.ye_number));
	}

	@Test
	public void bindingABankCardPicksTheBankAndChecksTheNumbers() throws Exception {
		login();
		MyQainBaoActivity wallet = wallet();
		click(wallet, R.id.bankLayout);
		BangDingYHKActivity bind = (BangDingYHKActivity) host.current;
		click(bind, R.id.btn);
		assertEquals("请选择开户行", ShadowToast.getTextOfLatestToast());

		click(bind, R.id.et_kaihuhang);
		KaiHuHangActivity banks = (KaiHuHangActivity) host.current;
		ListView lv = (ListView) banks.findViewById(R.id.listview);
		// Position 3 of the bank list is expected to be 中国建设银行.
		lv.performItemClick(null, 3, 3);
		// Robolectric does not route activity results by itself, so the bank list's result is
		// handed to the binding screen by hand.
		shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent,
				shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("中国建设银行", text(bind, R.id.et_kaihuhang));

		type(bind, R.id.et_name, "张三");
		type(bind, R.id.et_shenfenz, "110105194912310021");
		type(bind, R.id.et_yinhangk, CARD);
		click(bind, R.id.btn);
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_shenfenz, ID);
		type(bind, R.id.et_yinhangk, "6222020200112345678");
		click(bind, R.id.btn);
		assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
		// Neither refused form may reach the server: the driver's bank map stays empty.
		assertTrue(server.state.driver(DRIVER).bank.isEmpty());

		type(bind, R.id.et_yinhangk, CARD);
		click(bind, R.id.btn);
		assertEquals("已成功绑定银行卡", ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing());
		assertEquals(CARD, server.state.driver(DRIVER).bank.get("bankId"));
		assertEquals("中国建设银行", server.state.driver(DRIVER).bank.get("bankAccount"));
		// Once a card is bound the wallet's prompt to bind one is cleared.
		assertEquals("", text(wallet(), R.id.bank_alert));
		click(host.current, R.id.ketiButton);
		assertEquals(CARD, text(host.current, R.id.et_yinhangk)); // the withdrawal form is prefilled
	}

	@Test
	public void billsListTheWeeksFaresAndWithdrawalsByTab() throws Exception {
		login();
		for (int i = 0; i < 10; i++) {
			// Ten withdrawals of 50 cents each today: 5 yuan of spending this week.
			server.state.driver(DRIVER).bills.add(new State.Bill(System.currentTimeMillis(), -50, "提现", ""));
		}
		// One 3-yuan withdrawal exactly seven days back falls in the previous week.
		server.state.driver(DRIVER).bills.add(new State.Bill(System.currentTimeMillis() - 7 * 86400000L, -300, "提现", ""));
		click(wallet(), R.id.yunumberLayout);
		BillDetailActivity bills = (BillDetailActivity) host.current;
		// This week's total is 3550 - 10 × 50 = 3050 cents, shown as 30.5.
		assertEquals("30.5", text(bills, R.id.moneyNumber));
		// The first page holds 10 of this week's 12 entries (2 fares and 10 withdrawals); pulling
		// up loads the other 2.
		assertEquals(10, rows(list(bills)));
		bills.onPullUpToRefresh((PullToRefreshListView) bills.findViewById(R.id.listview));
		host.run(800);
		assertEquals(12, rows(list(bills)));
		click(bills, R.id.billLeft); // the week before, from its first page
		// The previous week holds only the 300-cent withdrawal: -3 and one row.
		assertEquals("-3", text(bills, R.id.moneyNumber));
		assertEquals(1, rows(list(bills)));
		click(bills, R.id.billRight);
		click(bills, R.id.zhichuLayout);
		// The spending tab drops the two fares, leaving the ten withdrawals: -5 and 10 rows.
		assertEquals("-5", text(bills, R.id.moneyNumber));
		assertEquals(10, rows(list(bills)));
	}

	@Test
	public void weeklyMoneyOpensTheDaysFares() throws Exception {
		login();
		host.current.startActivity(new Intent(host.current, MyMoneyActivity.class));
		host.run(1000);
		MyMoneyActivity money = (MyMoneyActivity) host.current;
		ListView lv = list(money);
		assertEquals(1, rows(lv));
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		assertEquals("¥35.5", ((TextView) row.findViewById(R.id.moneynumber)).getText().toString());
		assertEquals("订单总数:2单", ((TextView) row.findViewById(R.id.ordernumber)).getText().toString());

		// Tapping the week opens its days; today's cell has the fares and opens the day's entries.
		lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
		host.run(800);
		// Maps Calendar's Sunday-first DAY_OF_WEEK to a Monday-first index: Monday (2) gives 0,
		// Sunday (1) gives 6.
		int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int[] cells = {R.id.wonelayout, R.id.wtwolayout, R.id.wthreelayout, R.id.wfourlayout, R.id.wfivelayout,
				R.id.wsixlayout, R.id.wsevenlayout};
		int[] amounts = {R.id.weekforone, R.id.weekfortwo, R.id.weekforthree, R.id.weekforfour, R.id.weekforfive,
				R.id.weekforsix, R.id.weekforseven};
		assertEquals("35.5", ((TextView) row.findViewById(amounts[day])).getText().toString());
		// The following day has no fares, so its cell shows 0; on Sunday the index wraps to
		// Monday.
		assertEquals("0", ((TextView) row.findViewById(amounts[(day + 1) % 7])).getText().toString());
		row.findViewById(cells[day]).performClick();
		host.run(1000);
		MyMoneyInfoActivity info = (MyMoneyInfoActivity) host.current;
		assertEquals("35.5", text(info, R.id.all));
		assertEquals("2", text(info, R.id.dingdan));
		assertEquals(2, rows(list(info)));

		// The week's 提现 opens the withdrawal form for its amount.
		row.findViewById(R.id.ordertixian).performClick();
		host.run(800);
		assertEquals("35.5", text(host.current, R.id.et_tixianjine));
	}

	@Test
	public void withdrawalsAboveTheBalanceOrOfNothingAreRefused() throws Exception {
		login();
		click(wallet(), R.id.ketiButton);
		TiXianActivity tixian = (TiXianActivity) host.current;
		// An empty amount asks for an amount.
		withdraw(tixian, "");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// 35.51 is one cent above the 35.5 available, so it is refused as an incorrect amount.
		withdraw(tixian, "35.51");
		assertEquals("请输入正确提现金额", ShadowToast.getTextOfLatestToast());
		// Three decimal places are refused the same way as too much.
		withdraw(tixian, "1.234");
		assertEquals("请输入正确提现金额", ShadowToast.getTextOfLatestToast());
		// Zero is treated like no amount at all.
		withdraw(tixian, "0");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// The stand-in refuses what its balance no longer covers (spent since the form opened).
		server.state.driver(DRIVER).bills.add(new State.Bill(System.currentTimeMillis(), -1000, "提现", ""));
		withdraw(tixian, "30");
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current instanceof TiXianActivity);
		// The refused request leaves the server's balance at 2550.
		assertEquals(2550, server.state.driver(DRIVER).balance());
	}

	@Test
	public void theWalletDialogsBindACardAndConfirmAWithdrawal() throws Exception {
		login();
		MyQainBaoActivity wallet = wallet();
		QianBaoDialog bind = new QianBaoDialog(wallet, R.style.MyDialog);
		bind.show();
		bind.findViewById(R.id.left).performClick();
		host.run(500);
		assertTrue(host.current instanceof BangDingYHKActivity);

		click(wallet, R.id.ketiButton);
		TiXianActivity tixian = (TiXianActivity) host.current;
		TiXianBean bean = new TiXianBean();
		bean.setName("张三");
		bean.setShenfenz(ID);
		bean.setYinhangka(CARD);
		// The bean's amount is in cents: 1200 is shown as 12 元.
		bean.setTixianjine(1200);
		bean.setWeekid("0");
		TiXianDialog confirm = new TiXianDialog(tixian, R.style.MyDialog, bean);
		confirm.show();
		assertEquals("12 元", ((TextView) confirm.findViewById(R.id.tv_tixian)).getText().toString());
		confirm.findViewById(R.id.left).performClick();
		host.run(800);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tixian.isFinishing());
		// Confirming withdraws those 1200 cents from the full 3550.
		assertEquals(3550 - 1200, server.state.driver(DRIVER).balance());
	}
}
