/* Stand-in for xUtils' ViewUtils (library not available here): injects an activity by reflection, setting
 * the @ContentView layout, filling @ViewInject fields (own and inherited) and wiring @OnClick methods. */
package com.xc.lib.xutils;

import android.app.Activity;
import android.view.View;

import com.xc.lib.xutils.view.annotation.ContentView;
import com.xc.lib.xutils.view.annotation.ViewInject;
import com.xc.lib.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 注解注入工具。 */
public class ViewUtils {

	/**
	 * Sets the layout of @ContentView (if the class has one), then walks the class and its
	 * superclasses up to the android classes: @ViewInject fields get findViewById, @OnClick
	 * methods (one View parameter) become the click listeners of their ids. Missing views are skipped.
	 */
	public static void inject(final Activity activity) {
		ContentView cv = activity.getClass().getAnnotation(ContentView.class);
		if (cv != null) {
			activity.setContentView(cv.value());
		}
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				try {
					f.setAccessible(true);
					f.set(activity, activity.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) continue;
				m.setAccessible(true);
				View.OnClickListener l = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							m.invoke(activity, v);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				};
				for (int id : oc.value()) {
					View v = activity.findViewById(id);
					if (v != null) v.setOnClickListener(l);
				}
			}
		}
	}
}
