package com.google.utils;

import java.lang.reflect.Method;
import java.util.List;

public class ReflectUtils {

	/**
	 * Invokes method with args on a new thread: on null when isStatic, else on a new instance of cls.
	 */
	public static void runMethodInThread(final Class<?> cls, final Method method, final List<Object> args, final boolean isStatic) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					method.setAccessible(true);
					// A non-static method needs a no-argument constructor on cls; any failure,
					// including one thrown by the method, is only printed and the caller isn't
					// told.
					method.invoke(isStatic ? null : cls.getDeclaredConstructor().newInstance(), args.toArray());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
