/*
 * Stand-in for the afinal library (net.tsz.afinal), which is not served anywhere: written from
 * the app's calls. Marks a field to be bound by FinalActivity.initInjectedView.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

	/** Id of the view to bind to the field. */
	int id();

	/** Name of a public method taking a View, called when the view is clicked; "" for none. */
	String click() default "";
}
