/*
 * Stand-in for the afinal library (net.tsz.afinal), which is not served anywhere: written from
 * the app's calls. Only the view binding the app uses: fields marked @ViewInject get their view,
 * and a non-empty click names the public method (taking a View) that a click on it calls.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * afinal's FinalActivity is an Activity subclass that injects views when setContentView is called;
 * this one is a holder of static methods that the app must call itself after setting its content.
 */
public class FinalActivity {

	private FinalActivity() {
	}

	/** Binds the activity's marked fields to views of its content (call after setContentView). */
	public static void initInjectedView(Activity activity) {
		inject(activity, activity, null);
	}

	/** Binds the marked fields of target (e.g. a fragment) to views inside sourceView. */
	public static void initInjectedView(Object target, View sourceView) {
		inject(target, null, sourceView);
	}

	private static void inject(final Object target, Activity activity, View sourceView) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity != null ? activity.findViewById(inject.id())
						: sourceView.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (inject.click().length() > 0) {
					setClick(target, view, inject.click());
				}
			}
		}
	}

	private static void setClick(final Object target, View view, String name) {
		final Method method;
		try {
			method = target.getClass().getMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			Log.w("FinalActivity", target.getClass().getName() + " has no public " + name + "(View)");
			return;
		}
		method.setAccessible(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					method.invoke(target, v);
				} catch (Exception e) {
					throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
				}
			}
		});
	}
}
