package cn.com.valmevo.qcxtaxisj.bean;

/**
 * 用户对车辆的一条评价（getEvaluateList 的 datas 元素）。TaxiData 只按 @Expose 字段解析，
 * 目前没有调用方读取其中的字段，故不声明字段。
 */
public class UserComment {
}
