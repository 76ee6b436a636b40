/*
 * Lets a view accept an empty view through a public setter and a separate internal setter.
 */
package cn.com.valmevo.qcxtaxisj.library.pullrefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	void setEmptyView(View emptyView);
	
	void setEmptyViewInternal(View emptyView);
}
