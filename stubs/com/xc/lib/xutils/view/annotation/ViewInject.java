/* Stand-in for xUtils' @ViewInject (library not available here): marks a field that ViewUtils.inject fills
 * with findViewById(value). */
package com.xc.lib.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 控件注入注解：value 为控件 id。 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
