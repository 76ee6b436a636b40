package cn.com.valmevo.qcxtaxisj.service;

/**
 * TaxiApp 的定时抬头显示缓存：按信息类型和页面缓存 CacheBean，id 从大到小排列，随定时器启动和停止（见 CacheServiceSort）
 */
public class CacheService extends CacheServiceSort {
}
