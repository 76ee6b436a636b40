package cn.com.valmevo.qcxtaxisj;

/**
 * 适配器列表实现此接口，返回是否显示计价器
 */
public interface AdapterMutil {
    /**
     * 是否显示计价器
     */
    public boolean isOnMesure();
}
