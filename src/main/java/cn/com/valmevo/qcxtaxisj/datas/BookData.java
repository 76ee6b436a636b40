/*
 * Keeps the driver's order state in two static maps shared by every instance: orders open for
 * grabbing and orders the driver has taken. Both maps are keyed by id and guarded by one lock on
 * the pending map. Server calls build a scheduleAction or proxyAction request, send it through
 * TcpClient, parse bookList or datas with a Gson that reads dates through DateAdapter, and move
 * books between the maps. Every book placed in a map is also written as JSON into a SQLite table,
 * which load reads back by id.
 */
package cn.com.valmevo.qcxtaxisj.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.valmevo.qcxtaxisj.R;
import cn.com.valmevo.qcxtaxisj.TaxiState;
import cn.com.valmevo.qcxtaxisj.app.TaxiApp;
import cn.com.valmevo.qcxtaxisj.bean.BookBean;
import cn.com.valmevo.qcxtaxisj.common.ETException;
import cn.com.valmevo.qcxtaxisj.common.LoadCallback;
import cn.com.valmevo.qcxtaxisj.common.Result;
import cn.com.valmevo.qcxtaxisj.common.TcpClient;
import cn.com.valmevo.qcxtaxisj.util.AsyncUtil;
import cn.com.valmevo.qcxtaxisj.util.BookUtil;
import cn.com.valmevo.qcxtaxisj.util.ETLog;
import cn.com.valmevo.qcxtaxisj.util.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单数据。待抢订单(pending)和已接订单(handled)缓存在内存里，所有实例共用；
 * 拉到的订单另按id以JSON存进本地SQLite(books.db)，load/update读写这份存储。
 * 订单的服务器请求也在这里（经TcpClient）。
 */
public class BookData {

	private static final String TAG = "BookData";

	/**
	 * Page size sent with history requests; the caller advances startId by the number of rows
	 * received.
	 */
	private static final int PAGE_SIZE = 10;

	private static final Gson gson = new GsonBuilder()
			.registerTypeHierarchyAdapter(Date.class, new DateAdapter()).create();

	/** 两份缓存都以订单id为键，访问时同步在pending上 */
	private static final Map<Long, BookBean> pending = new LinkedHashMap<Long, BookBean>();
	private static final Map<Long, BookBean> handled = new LinkedHashMap<Long, BookBean>();

	/**
	 * Created lazily by store() on first use.
	 */
	private static Store store;

	/**
	 * Sorts by ascending use time. Collections.sort is stable, so books with equal times keep
	 * their map order.
	 */
	private static final Comparator<BookBean> BY_USE_TIME = new Comparator<BookBean>() {
		@Override
		public int compare(BookBean a, BookBean b) {
			return a.getUseTime().compareTo(b.getUseTime());
		}
	};

	/* ---------------- 待抢订单 ---------------- */

	public List<BookBean> getPendingListAll() {
		synchronized (pending) {
			// Returns a copy, so callers can sort or iterate it without holding the lock while
			// other threads change the map.
			return new ArrayList<BookBean>(pending.values());
		}
	}

	/** 按用车时间由早到晚 */
	public List<BookBean> getPendingListByUseTime() {
		List<BookBean> list = getPendingListAll();
		Collections.sort(list, BY_USE_TIME);
		return list;
	}

	/** 按起点离(lng, lat)由近到远 */
	public List<BookBean> getPendingListByNeer(final int lng, final int lat) {
		List<BookBean> list = getPendingListAll();
		Collections.sort(list, new Comparator<BookBean>() {
			@Override
			public int compare(BookBean a, BookBean b) {
				// Both distances are recomputed on every comparison, and the result is nearest
				// first.
				return Double.compare(
						Util.getBaiduMapsDistance(lng, lat, a.getStartLongitude(), a.getStartLatitude()),
						Util.getBaiduMapsDistance(lng, lat, b.getStartLongitude(), b.getStartLatitude()));
			}
		});
		return list;
	}

	/** 按预估里程由长到短 */
	public List<BookBean> getPendingListByDistance() {
		List<BookBean> list = getPendingListAll();
		Collections.sort(list, new Comparator<BookBean>() {
			@Override
			public int compare(BookBean a, BookBean b) {
				// The forecast distances are strings parsed on every comparison; a non-numeric
				// value throws NumberFormatException. For a="12" and b="30", 30-12=18 is positive,
				// so b sorts first.
				return Integer.parseInt(b.getForecastDistance()) - Integer.parseInt(a.getForecastDistance());
			}
		});
		return list;
	}

	/** 按价格由高到低 */
	public List<BookBean> getPendingListByEarnst() {
		List<BookBean> list = getPendingListAll();
		Collections.sort(list, new Comparator<BookBean>() {
			@Override
			public int compare(BookBean a, BookBean b) {
				// Reversed operands give highest price first. For prices 20 and 35, compare(20,
				// 35) = 15, so 35 leads.
				return b.getPrice() - a.getPrice();
			}
		});
		return list;
	}

	public BookBean getPendingBookById(long id) {
		synchronized (pending) {
			return pending.get(id);
		}
	}

	public boolean containPending(long id) {
		synchronized (pending) {
			return pending.containsKey(id);
		}
	}

	public BookBean removePendingBookById(long id) {
		synchronized (pending) {
			return pending.remove(id);
		}
	}

	/**
	 * 取调度推送来的订单。已在待抢列表里的原样返回（isNewOrder为false）；否则向服务器查询，
	 * 仍在调度中且未过时的订单标为新订单并加入待抢列表。查不到时返回null。
	 */
	public BookBean getScheduleBook(Long taxiId, long bookId) throws Exception {
		// A cached hit returns without a network call and keeps its current new-order flag.
		BookBean old = getPendingBookById(bookId);
		if (old != null) {
			return old;
		}
		// Schedule lookups send no token.
		BookBean book = queryBook(taxiId, bookId, null);
		// Only a non-null result from BookUtil.validatePending admits the book. Otherwise it is
		// returned without being cached or stored.
		if (BookUtil.validatePending(book) != null) {
			book.setNewOrder(true);
			synchronized (pending) {
				pending.put(bookId, book);
			}
			// The SQLite write happens after the lock is released, so readers of the maps do not
			// wait on disk.
			update(book);
		}
		return book;
	}

	/* ---------------- 已接订单 ---------------- */

	/** 按用车时间由早到晚 */
	public List<BookBean> getHandledListByUseTime() {
		List<BookBean> list;
		// The handled map is guarded by the pending lock too, so one lock covers both maps.
		synchronized (pending) {
			list = new ArrayList<BookBean>(handled.values());
		}
		Collections.sort(list, BY_USE_TIME);
		return list;
	}

	public BookBean getHandledBookById(long id) {
		synchronized (pending) {
			return handled.get(id);
		}
	}

	public boolean containHandled(long id) {
		synchronized (pending) {
			return handled.containsKey(id);
		}
	}

	/** 在已接列表中高亮（或取消高亮）该订单 */
	public void makeBookHighLight(long id, boolean highLight) {
		BookBean book = getHandledBookById(id);
		if (book != null) {
			book.setHighLight(highLight);
		}
	}

	/** 缓存中的订单，先找待抢再找已接 */
	public BookBean getById(long id) {
		// Taking one lock for both lookups means a book moving from pending to handled cannot be
		// missed in between.
		synchronized (pending) {
			BookBean book = pending.get(id);
			return book != null ? book : handled.get(id);
		}
	}

	/**
	 * 从服务器重新拉取司机执行中的订单，替换已接列表。
	 *
	 * @return 按用车时间排好的已接列表；拉取失败时为原有列表
	 */
	public List<BookBean> reloadHandledListRemote(Long taxiId) {
		// The Result is dropped. On failure the handled map is untouched, so the previous list
		// comes back.
		loadActiveBooks(taxiId);
		return getHandledListByUseTime();
	}

	/** 异步版reloadHandledListRemote，结果带服务器错误码 */
	public void getActiveBookList(final Long taxiId, LoadCallback<Result<List<BookBean>>> callback) {
		AsyncUtil.goAsync(new Callable<Result<List<BookBean>>>() {
			@Override
			public Result<List<BookBean>> call() throws Exception {
				return loadActiveBooks(taxiId);
			}
		}, callback);
	}

	/**
	 * Catches every Throwable and reports it as error -1 with a generic message, so callers get a
	 * Result and never an exception.
	 */
	private Result<List<BookBean>> loadActiveBooks(Long taxiId) {
		Result<List<BookBean>> result = new Result<List<BookBean>>();
		try {
			JSONObject param = new JSONObject();
			param.put("action", "scheduleAction");
			param.put("method", "getActiveBookListByTaxi");
			param.put("taxiId", taxiId);
			param.put("terminal", 1);
			JSONObject res = TcpClient.sendAction(taxiId, param);
			ETLog.d(TAG, "getActiveBookListByTaxi:res:" + res);
			result.setError(res.getInt("error"));
			result.setErrorMsg(res.optString("errormsg"));
			if (result.ok()) {
				List<BookBean> books = parseList(res.getJSONArray("bookList"));
				// Books are validated before they replace the cache.
				BookUtil.validateHandle(books);
				synchronized (pending) {
					// Clearing and refilling under one lock means readers see either the old set
					// or the new one, never a half-filled map.
					handled.clear();
					for (BookBean book : books) {
						handled.put(book.getId(), book);
					}
				}
				// Each fetched book also overwrites its stored copy.
				for (BookBean book : books) {
					update(book);
				}
				result.setData(getHandledListByUseTime());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result.setError(-1);
			result.setErrorMsg(TaxiApp.getInstance().getString(R.string.unknown_request_error));
			result.setThrowable(e);
		}
		return result;
	}

	/**
	 * 接单。回调得到服务器的错误码（0成功，1/2/6/7已被抢，3/4已取消，18司机不存在，19未审核，
	 * 20有执行中订单，501验证失败）；成功时订单从待抢移到已接，状态为5。
	 */
	public void handleBook(final Long replyerId, final Long bookId, final String replyerPhone,
			final int replyerType, final String replyerCompany, final String replyerName,
			final String replyerNumber, final int lng, final int lat, final int bookType,
			final String token, LoadCallback<Integer> callback) {
		AsyncUtil.goAsync(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				JSONObject param = new JSONObject();
				param.put("action", "scheduleAction");
				param.put("method", "handleBook");
				param.put("taxiId", TaxiState.Driver.id);
				param.put("bookId", bookId);
				param.put("bookType", bookType);
				param.put("replyerId", replyerId);
				param.put("replyerPhone", replyerPhone);
				param.put("replyerType", replyerType);
				param.put("replyerCompany", replyerCompany);
				param.put("replyerName", replyerName);
				param.put("replyerNumber", replyerNumber);
				param.put("replyerLongitude", lng);
				param.put("replyerLatitude", lat);
				param.put("terminal", 1);
				param.put("token", token);
				JSONObject res = TcpClient.sendAction(TaxiState.Driver.id, param);
				ETLog.d(TAG, "handleBook:res:" + res);
				int error = res.getInt("error");
				if (error == 0) {
					// If the book was not in the pending map, the server's success still returns 0
					// but nothing moves locally.
					BookBean book = removePendingBookById(bookId);
					if (book != null) {
						book.setBookState(5);
						synchronized (pending) {
							// The book is moved to handled and saved with its new state.
							handled.put(bookId, book);
						}
						update(book);
					}
				}
				return error;
			}
		}, callback);
	}

	/**
	 * 司机确认结束订单，带上新的动作标志。成功时结果数据为 {订单状态(Integer), 动作标志(Long)}。
	 */
	public void finishBookComfirmByTaxi(final Long bookId, final Long bookFlags,
			LoadCallback<Result<Object[]>> callback) {
		AsyncUtil.goAsync(new Callable<Result<Object[]>>() {
			@Override
			public Result<Object[]> call() throws Exception {
				JSONObject param = new JSONObject();
				param.put("action", "scheduleAction");
				param.put("method", "finishBookComfirmByTaxi");
				param.put("taxiId", TaxiState.Driver.id);
				param.put("bookId", bookId);
				param.put("bookFlags", bookFlags);
				JSONObject res = TcpClient.sendAction(TaxiState.Driver.id, param);
				ETLog.d(TAG, "finishBookComfirmByTaxi:res:" + res);
				Result<Object[]> result = new Result<Object[]>();
				result.setError(res.getInt("error"));
				result.setErrorMsg(res.optString("errormsg"));
				// Data is set only when error is 0. Otherwise the callback gets just the code and
				// message.
				if (result.ok()) {
					result.setData(new Object[] { res.getInt("bookState"), res.getLong("bookFlags") });
				}
				return result;
			}
		}, callback);
	}

	/**
	 * 历史订单，每页10条。
	 *
	 * @param startId 起始位置，即已取到的条数
	 * @param refresh 是否为下拉刷新（从头取），请求相同
	 */
	public void getHistoryList(final int startId, boolean refresh, final String token,
			LoadCallback<List<BookBean>> callback) {
		AsyncUtil.goAsync(new Callable<List<BookBean>>() {
			@Override
			public List<BookBean> call() throws Exception {
				JSONObject param = new JSONObject();
				param.put("action", "scheduleAction");
				param.put("method", "getHistoryBookListByTaxi");
				param.put("taxiId", TaxiState.Driver.id);
				// startId is an offset: after two full pages the caller passes 20.
				param.put("startId", startId);
				param.put("size", PAGE_SIZE);
				param.put("token", token);
				List<BookBean> books = parseList(send(param).getJSONArray("bookList"));
				// Unlike the active list, history uses BookUtil.validate.
				BookUtil.validate(books);
				return books;
			}
		}, callback);
	}

	/** 向服务器查询单个订单（proxyAction/query getBookInfoByTaxi），无数据时为null */
	public static BookBean getBookInfoRemote(long bookId, String token) throws Exception {
		return queryBook(TaxiState.Driver.id, bookId, token);
	}

	/**
	 * Requests one book through the proxy query. Only the first element of datas is parsed, and an
	 * empty array gives null.
	 */
	private static BookBean queryBook(Long taxiId, long bookId, String token) throws Exception {
		JSONObject param = new JSONObject();
		param.put("action", "proxyAction");
		param.put("method", "query");
		param.put("op", "getBookInfoByTaxi");
		param.put("bookId", bookId);
		param.put("taxiId", taxiId);
		param.put("terminal", 1);
		param.put("token", token);
		JSONArray datas = send(param).getJSONArray("datas");
		return datas.length() == 0 ? null : gson.fromJson(datas.getString(0), BookBean.class);
	}

	/** 发请求；error不为0时抛出服务器的errormsg */
	static JSONObject send(JSONObject param) throws Exception {
		ETLog.d(TAG, "req:" + param);
		JSONObject res = TcpClient.sendAction(TaxiState.Driver.id, param);
		ETLog.d(TAG, "res:" + res);
		if (res.getInt("error") != 0) {
			ETException e = new ETException(res.optString("errormsg"));
			e.errorCode = res.getInt("error");
			throw e;
		}
		return res;
	}

	private static List<BookBean> parseList(JSONArray array) {
		// The anonymous TypeToken subclass keeps the generic List<BookBean> type for Gson.
		return gson.fromJson(array.toString(), new TypeToken<List<BookBean>>() {
		}.getType());
	}

	/* ---------------- 本地存储 ---------------- */

	/** 本地存储里的订单，没有时为null */
	public BookBean load(long id) {
		Cursor c = store().getReadableDatabase().rawQuery("SELECT json FROM book WHERE id = ?",
				new String[] { String.valueOf(id) });
		try {
			// No row gives null. The stored JSON is parsed with the same Gson that wrote it.
			return c.moveToFirst() ? gson.fromJson(c.getString(0), BookBean.class) : null;
		} finally {
			// The cursor is closed even when parsing throws.
			c.close();
		}
	}

	/** 写入（或覆盖）本地存储里的订单 */
	public void update(BookBean book) {
		ContentValues values = new ContentValues();
		values.put("id", book.getId());
		values.put("json", gson.toJson(book));
		// id is the primary key, so saving a book again replaces its row instead of adding one.
		store().getWritableDatabase().insertWithOnConflict("book", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * synchronized so concurrent first calls create only one helper.
	 */
	private static synchronized Store store() {
		if (store == null) {
			store = new Store(TaxiApp.getInstance());
		}
		return store;
	}

	private static class Store extends SQLiteOpenHelper {
		Store(Context context) {
			super(context, "books.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE book (id INTEGER PRIMARY KEY, json TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
