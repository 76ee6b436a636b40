/*
 * Holds the string keys passed to EventBus to name events for UI refreshes, order flow logic,
 * online time and driver state. The bus matches keys by exact string value, so two constants reach
 * the same observers only if their values are equal, and case and suffix both count.
 */
package cn.com.valmevo.qcxtaxisj.eventbus;

public class Events {
	
	//当前用户是否改变通知事件
	public static final String KEY_ISSTATE_CHANGE_UI = "book_isstate_change_ui";
	
	//订单流程状态改变通知事件
	public static final String KEY_BOOK_STATE_CHANGE_UI = "book_state_change_UI";
	
	//网络状态改变通知事件
	public static final String KEY_NET_CHANGE = "net_change";
	
	//及时推送通知事件
	public static final String KEY_PUSH_MSG = "push_msg";
	
	//订单分配
	public static final String KEY_BOOK_STATE_CHANGE_DEBATE_UI = "book_state_change_DEBATE_UI";
	/**
	 * The _UI keys and the _LOGIC keys below are separate strings, so firing one does not reach
	 * observers registered on the other.
	 */
	public static final String KEY_BOOK_STATE_CHANGE_SCHEDULING_UI = "book_state_change_SCHEDULING_UI";
	/**
	 * Unlike its neighbours, this value is lowercase and starts with key_, so building a key from
	 * the book_state_change_ pattern will not produce it.
	 */
	public static final String KEY_BOOK_STATE_CHANGE_DAISHURUJINE="key_book_state_change_daishurujine";
	
	/**************订单异常****************/
	public static final String KEY_BOOK_STATE_CHANGE_CANCEL_UI = "book_state_change_CANCEL_UI";
	/**
	 * Cancel, complete, handle-failure, handle and ending each have a _UI key here and a matching
	 * _LOGIC key below, and the two are fired separately.
	 */
	public static final String KEY_BOOK_STATE_CHANGE_COMPLETE_UI = "book_state_change_COMPLETE_UI";
	public static final String KEY_BOOK_STATE_CHANGE_HANDLE_FAIL_UI = "book_state_change_HANDLE_FAIL_UI";
	public static final String KEY_BOOK_STATE_CHANGE_HANDLE_UI = "book_state_change_HANDLE_UI";
	public static final String KEY_BOOK_STATE_CHANGE_ENDING_UI = "book_state_change_ENDING_UI";	
	
	/***************************司机服务操作流程状态******************************/
	//BOOK_STATE_CHANGE_DEBATE 
	public static final String KEY_BOOK_STATE_CHANGE_DEBATE_LOGIC = "book_state_change_DEBATE_LOGIC";
	//BOOK_STATE_CHANGE_DEBATE_CANCEL
	public static final String KEY_BOOK_STATE_CHANGE_CANCEL_LOGIC = "book_state_change_CANCEL_LOGIC";
	//BOOK_STATE_CHANGE_SCHEDULING
	public static final String KEY_BOOK_STATE_CHANGE_SCHEDULING_LOGIC = "book_state_change_SCHEDULING_LOGIC";
	//BOOK_STATE_CHANGE_HANDLE
	public static final String KEY_BOOK_STATE_CHANGE_HANDLE_LOGIC = "book_state_change_HANDLE_LOGIC";	
	//BOOK_STATE_CHANGE_HANDLE_FAIL
	public static final String KEY_BOOK_STATE_CHANGE_HANDLE_FAIL_LOGIC = "book_state_change_HANDLE_FAIL_LOGIC";
	//BOOK_STATE_CHANGE_YSC
	public static final String KEY_BOOK_STATE_CHANGE_YSC_LOGIC = "book_state_change_YSC_LOGIC";
	//BOOK_STATE_CHANGE_YXC
	public static final String KEY_BOOK_STATE_CHANGE_YXC_LOGIC = "book_state_change_YXC_LOGIC";
	//BOOK_STATE_CHANGE_ENDING
	public static final String KEY_BOOK_STATE_CHANGE_ENDING_LOGIC = "book_state_change_ENDING_LOGIC";	
	//BOOK_STATE_CHANGE_COMPLETE
	public static final String KEY_BOOK_STATE_CHANGE_COMPLETE_LOGIC = "book_state_change_COMPLETE_LOGIC";
	
	//在线时长
	public static final String KEY_TAXI_ONLINETIMELENGTH = "taxi_online_time_length";
	//在线时长计时开关
	public static final String KEY_TAXI_TIMELENGTHSWITCH = "taxi_online_time_length_switch";
	
	//司机当前状态发生变化
	public static final String KEY_TAXI_REALTIME_STATE_CHANGE= "taxi_realtime_state_change";
	
	//页面关闭
	public static final String KEY_FINISH = "finish";
	
}
