package com.belrero.inject;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds the @InjectView fields of a target (its own and inherited ones) to the views of a root.
 */
public class Injector {
	private static Injector instance;

	public static synchronized Injector get() {
		if (instance == null) {
			instance = new Injector();
		}
		return instance;
	}

	public void inject(Activity activity) {
		inject(activity, activity);
	}

	/**
	 * root is a View, Dialog or Activity whose views are looked up by id.
	 */
	public void inject(Object root, Object target) {
		if (target instanceof Injectable) {
			((Injectable) target).onPreInject();
		}
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, findView(root, inject.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private View findView(Object root, int id) {
		if (root instanceof View) {
			return ((View) root).findViewById(id);
		} else if (root instanceof Dialog) {
			return ((Dialog) root).findViewById(id);
		}
		return ((Activity) root).findViewById(id);
	}
}
