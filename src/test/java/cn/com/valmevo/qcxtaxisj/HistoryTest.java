package cn.com.valmevo.qcxtaxisj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daldavik.pulltorefresh.library.PullToRefreshListView;
import cn.com.valmevo.qcxtaxisj.activity.DriverHomeActivity;
import cn.com.valmevo.qcxtaxisj.activity.LineOrderingActivity;
import cn.com.valmevo.qcxtaxisj.activity.PoiSearchActivity;
import cn.com.valmevo.qcxtaxisj.activity.MyOrderHistoryActivity;
import cn.com.valmevo.qcxtaxisj.activity.NewOrderDetailActivity;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.standin.StandInServer;
import cn.com.valmevo.qcxtaxisj.three.activity.OrderHistory;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders the driver places for a passenger, and the order history, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Used as the login mobile, as the taxiId of this driver's orders and as the passengerId of
	 * the roadside orders the driver books.
	 */
	private static final long DRIVER = 13800000008L;
	private StandInServer server;
	private AppHost host;
	private DriverHomeActivity home;

	@After
	public void stop() throws Exception {
		if (host != null) {
			host.stop();
		}
	}

	/** From the program's start, a registered driver logs in with the SMS code and reaches the home screen. */
	private void login() throws Exception {
		host = new AppHost(System.out);
		server = host.startServer();
		// Registered before logging in, so the driver has a complete profile and the login leads
		// to the home screen rather than the profile form.
		host.registered(DRIVER);
		host.login(DRIVER, 5000);
		// The cast expects the 5000 ms run to have ended on the home screen.
		home = (DriverHomeActivity) host.current;
	}

	/** An order at the stand-in, of this driver (taxi) and state, from 贵阳站 to the numbered place. */
	private void order(long id, long taxi, int bookState) {
		JsonObject b = new JsonObject();
		b.addProperty("id", id);
		b.addProperty("bookState", bookState);
		b.addProperty("bookFlags", 0);
		b.addProperty("bookType", 2);
		b.addProperty("taxiId", taxi);
		// Concatenation, not addition: id 3 gives "13900003".
		b.addProperty("passengerId", "1390000" + id);
		// Each later id gets a later time, e.g. id 1 gives 08:11 and id 12 gives 08:22, so the
		// newest order is the highest id.
		b.addProperty("useTime", "2026-12-01 08:" + (10 + id) + ":00");
		b.addProperty("startAddress", "贵阳站");
		b.addProperty("endAddress", "地点" + id);
		b.addProperty("price", 1500);
		b.addProperty("forecastPrice", 0);
		b.addProperty("forecastDistance", 0);
		// Coordinates are integers in millionths of a degree, as the booking test compares
		// 27770000 with a map point at 27.77.
		b.addProperty("startLatitude", 26565000);
		b.addProperty("startLongitude", 106687000);
		// Shifted by 1000 per id, so every destination is a distinct point.
		b.addProperty("endLatitude", 26600000 + id * 1000);
		b.addProperty("endLongitude", 106700000);
		// Keyed by id; seeding an id again replaces the earlier order.
		server.state.books.put(id, b);
	}

	/** Twelve orders of the driver that ended (paid, rated or cancelled), one under way, one of another driver. */
	private void orders() {
		for (long id = 1; id <= 12; id++) {
			// Ids 4, 8 and 12 get state 3, ids 2, 6 and 10 get 11, and the six odd ids get 10,
			// giving all three ended states.
			order(id, DRIVER, id % 4 == 0 ? 3 : id % 2 == 0 ? 11 : 10);
		}
		// State 6 is the one a freshly boarded roadside order ends in, so it must not show in the
		// history.
		order(13, DRIVER, 6);
		// Another driver's finished order, which must not be listed for this driver.
		order(14, 13800000001L, 10);
	}

	@Test
	public void historyFromTheDrawerListsFinishedOrdersNewestFirstAndPages() throws Exception {
		login();
		orders();
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		// Calls the drawer's listener directly, as a tap on the menu item would.
		home.onNavigationItemSelected(nav.getMenu().findItem(R.id.myorder));
		host.run(1500);
		MyOrderHistoryActivity history = (MyOrderHistoryActivity) host.current;
		RecyclerView list = (RecyclerView) history.findViewById(R.id.swipe_target);
		// Twelve finished orders of the driver but ten listed: the first page holds ten.
		assertEquals(10, list.getAdapter().getItemCount());
		RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
		// Position 0 is id 12, the latest useTime, so the list is newest first.
		assertEquals("地点12", ((TextView) first.itemView.findViewById(R.id.end_address)).getText().toString());

		// Scrolled to the end: the next page is appended (ids 2 and 1).
		((SwipeToLoadLayout) history.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
		host.run(1500);
		// The second page adds the two remaining orders, ids 2 and 1, giving twelve; the under-way
		// and other-driver orders stay out.
		assertEquals(12, list.getAdapter().getItemCount());

		// The holder taken before paging is still the one at position 0, so this opens order 12.
		first.itemView.performClick();
		host.run(1000);
		assertTrue(host.current instanceof NewOrderDetailActivity);
		// The last started intent is the detail screen's, and it carries the order as the
		// serializable extra "order".
		assertEquals(12L, (long) ((BookBean) host.started.get(host.started.size() - 1).getSerializableExtra("order")).getId());
	}

	@Test
	public void anEmptyOrRefusedHistoryShowsTheEmptyNotice() throws Exception {
		login();
		NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
		home.onNavigationItemSelected(nav.getMenu().findItem(R.id.myorder));
		host.run(1500);
		MyOrderHistoryActivity history = (MyOrderHistoryActivity) host.current;
		SwipeToLoadLayout swipe = (SwipeToLoadLayout) history.findViewById(R.id.swipeToLoadLayout);
		// No orders are seeded before opening, so the notice shows and the list is hidden.
		assertEquals(View.VISIBLE, history.findViewById(R.id.un_reg).getVisibility());
		assertEquals(View.GONE, swipe.getVisibility());

		// The driver logged in elsewhere since: pulling down is refused, and nothing is listed.
		orders();
		server.state.driver(DRIVER).token = "elsewhere";
		// Starts a pull-down refresh as the gesture would.
		swipe.setRefreshing(true);
		host.run(1500);
		assertEquals(0, ((RecyclerView) history.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.un_reg).getVisibility());
	}

	@Test
	public void olderHistoryScreenListsTheSameOrders() throws Exception {
		login();
		orders();
		home.startActivity(new Intent(home, OrderHistory.class));
		host.run(1500);
		OrderHistory history = (OrderHistory) host.current;
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.history_list)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with header and footer views, so these are
		// subtracted to count orders.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first row after the headers is the newest order, id 12, as on the newer screen.
		assertEquals(12L, (long) ((BookBean) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
	}

	private void moveTo(double lat, double lng) {
		// The location fix goes through the shadowed LocationManager, so listeners the app
		// registered with it receive it.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		host.run(1500);
	}

	@Test
	public void driverBooksARoadsidePassengerToAPlaceFoundBySearch() throws Exception {
		login();
		// A position inside the city lets the line screen offer a destination; without one,
		// submitting is refused (see the last test).
		moveTo(26.58, 106.71); // in 贵阳
		host.run(3000);
		host.current.findViewById(R.id.carryPassger).performClick();
		host.run(1500);
		LineOrderingActivity line = (LineOrderingActivity) host.current;
		line.findViewById(R.id.endPoint).performClick();
		host.run(800);
		PoiSearchActivity search = (PoiSearchActivity) host.current;
		((SearchView) search.findViewById(R.id.search)).setQuery("遵义", false);
		host.run(500);
		// The result list is the first child of the content view, and the query is only typed, not
		// submitted.
		RecyclerView places = (RecyclerView) ((ViewGroup) search.findViewById(R.id.content)).getChildAt(0);
		assertEquals(1, places.getAdapter().getItemCount());
		places.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Delivers the search screen's result to the line screen by hand, pairing it with the
		// intent the line screen started for a result.
		shadowOf(line).receiveResult(shadowOf(line).getNextStartedActivityForResult().intent,
				shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		host.run(500);
		assertEquals("遵义", ((TextView) line.findViewById(R.id.endPoint)).getText().toString());
		// the driver slides the map 5 km north of the city's centre: the destination is where the map points
		((MapView) line.findViewById(R.id.map)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(27.77, 106.93)));
		host.run(300);

		line.findViewById(R.id.num2).performClick();
		line.findViewById(R.id.lines_submit).performClick();
		host.run(3000);
		// lastBookId points at the order the submit just created.
		JsonObject book = server.state.books.get(server.state.lastBookId.get());
		assertEquals("" + DRIVER, book.get("passengerId").getAsString());
		assertEquals("遵义", book.get("endAddress").getAsString());
		// The delta 2000 allows 0.002 of a degree.
		assertEquals(27770000, book.get("endLatitude").getAsInt(), 2000); // sampled above the screen's centre
		assertEquals(2, book.get("seatNum").getAsInt());
		// The taxiId is the booking driver, so no dispatch takes place.
		assertEquals(DRIVER, book.get("taxiId").getAsLong()); // the driver took it at once,
		assertEquals(6, book.get("bookState").getAsInt()); // and the passenger is aboard already
		assertTrue(host.current instanceof NewOrderDetailActivity);
	}

	@Test
	public void roadsideOrdersLeftInSchedulingAreCancelledWhenTheScreenOpensAndNoDestinationIsRefused() throws Exception {
		login();
		// Both start in state 1 with no driver; the loop then removes taxiId and sets who the
		// passenger is.
		order(21, 0, 1);
		order(22, 0, 1);
		order(23, DRIVER, 5);
		for (long id = 21; id <= 23; id++) {
			server.state.books.get(id).remove("taxiId");
			// A roadside order has the driver as its own passenger; order 22 belongs to someone
			// else.
			server.state.books.get(id).addProperty("passengerId", id == 22 ? "13900000022" : "" + DRIVER);
		}
		// Order 23 gets the driver back as taxiId, so it stands for a trip already under way.
		server.state.books.get(23L).addProperty("taxiId", DRIVER);
		home.findViewById(R.id.carryPassger).performClick();
		host.run(1500);
		LineOrderingActivity line = (LineOrderingActivity) host.current;
		// Opening the line screen cancelled only the driver's own order still waiting to be
		// scheduled.
		assertEquals(3, server.state.books.get(21L).get("bookState").getAsInt()); // the driver's own, cancelled
		assertEquals(1, server.state.books.get(22L).get("bookState").getAsInt()); // another passenger's
		assertEquals(5, server.state.books.get(23L).get("bookState").getAsInt()); // under way: kept

		// With no position yet there is no destination: submitting is refused.
		line.findViewById(R.id.lines_submit).performClick();
		host.run(300);
		// No location was simulated in this test, so the map has no destination to send.
		assertEquals("请滑动地图选择您要去那里", ShadowToast.getTextOfLatestToast());
		// Still only the three seeded orders.
		assertEquals(3, server.state.books.size()); // nothing submitted
	}
}
