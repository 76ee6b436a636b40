/* Stand-in for xUtils' @OnClick (library not available here): marks a method taking a View that
 * ViewUtils.inject sets as the click listener of every view id in value. */
package com.xc.lib.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 点击事件注解：value 为控件 id 列表。 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
