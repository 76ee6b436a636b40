/* Stand-in for xUtils' @ContentView (library not available here): names the layout that ViewUtils.inject
 * sets as the activity's content view. */
package com.xc.lib.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 界面布局注解：value 为布局资源 id。 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
	int value();
}
