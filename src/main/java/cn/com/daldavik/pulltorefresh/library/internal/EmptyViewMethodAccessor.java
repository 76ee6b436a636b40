package cn.com.daldavik.pulltorefresh.library.internal;

import android.view.View;

/**
 * 带空视图的ListView的接口实现方法
 */
public interface EmptyViewMethodAccessor
{
    /**
     * 调用AdapterView.setEmptyView来实现方法
     */
    public void setEmptyView(View emptyView);

    /**
     * AdapterView的实现使用setEmptyViewInternal方法
     */
    public void setEmptyViewInternal(View emptyView);
}
