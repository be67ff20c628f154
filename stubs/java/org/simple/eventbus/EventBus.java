// Stand-in for AndroidEventBus's EventBus (org.simple.eventbus), written from the app's calls.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers an event to each registered @Subscriber method whose tag equals the post's tag and
 * whose parameter type the event is an instance of. The receivers are taken when the event is
 * posted and each delivery goes through the main thread's queue, so delivery is always
 * asynchronous and still happens when the receiver unregisters right after the post.
 */
public class EventBus {
	static final String DEFAULT_TAG = "default_tag";

	private static final EventBus sDefault = new EventBus();

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		return sDefault;
	}

	/** Adds the subscriber's methods, its superclasses' included; registering again changes nothing. */
	public synchronized void register(Object subscriber) {
		for (Class<?> c = subscriber.getClass(); c != null && !isPlatform(c.getName()); c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Subscriber annotation = method.getAnnotation(Subscriber.class);
				if (annotation == null || method.isBridge() || method.getParameterTypes().length != 1
						|| find(subscriber, method) != null) {
					continue;
				}
				method.setAccessible(true);
				mSubscriptions.add(new Subscription(subscriber, method, annotation.tag()));
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
			Object held = mSubscriptions.get(i).subscriber.get();
			if (held == null || held == subscriber) {
				mSubscriptions.remove(i);
			}
		}
	}

	public void post(Object event) {
		post(event, DEFAULT_TAG);
	}

	public void post(final Object event, String tag) {
		if (event == null) {
			Log.e("EventBus", "the event object is null");
			return;
		}
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (Subscription s : mSubscriptions) {
				if (s.tag.equals(tag) && s.method.getParameterTypes()[0].isInstance(event)) {
					targets.add(s);
				}
			}
		}
		for (final Subscription s : targets) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					s.deliver(event);
				}
			});
		}
	}

	private Subscription find(Object subscriber, Method method) {
		for (Subscription s : mSubscriptions) {
			if (s.subscriber.get() == subscriber && s.method.equals(method)) {
				return s;
			}
		}
		return null;
	}

	private static boolean isPlatform(String name) {
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}

	private static final class Subscription {
		final WeakReference<Object> subscriber;
		final Method method;
		final String tag;

		Subscription(Object subscriber, Method method, String tag) {
			this.subscriber = new WeakReference<Object>(subscriber);
			this.method = method;
			this.tag = tag;
		}

		void deliver(Object event) {
			Object target = subscriber.get();
			if (target == null) {
				return;
			}
			try {
				method.invoke(target, event);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
