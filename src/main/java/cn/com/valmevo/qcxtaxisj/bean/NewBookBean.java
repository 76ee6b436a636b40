package cn.com.valmevo.qcxtaxisj.bean;

/**
 * 订单详情查询（getBookInfoByTaxi）应答里的订单，字段同 BookBean；
 * 解析后由 CompatibleUtils.copy 按 getter/setter 合入正在显示的 BookBean。
 */
public class NewBookBean extends BookBean {
}
