// Stand-in for AndroidEventBus's @Subscriber annotation (org.simple.eventbus).
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method with exactly one parameter as a receiver of events of that parameter's type
 * (or a subtype) posted with the same tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	String tag() default EventBus.DEFAULT_TAG;

	/**
	 * Unread here; AndroidEventBus picks the delivery thread from it.
	 */
	ThreadMode mode() default ThreadMode.MAIN;
}
