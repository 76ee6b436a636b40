package cn.com.valmevo.qcxtaxisj.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合的简便创建：类型由接收的变量推断
 */
public class New {

	/** 新的空列表 */
	public static <T> List<T> list() {
		return new ArrayList<T>();
	}
}
