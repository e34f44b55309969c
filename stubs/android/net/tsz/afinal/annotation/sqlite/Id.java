/*
 * Stand-in for the afinal library (net.tsz.afinal), which is not served anywhere: written from
 * the app's calls. Marks the key field of a class that FinalDb stores.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {

	/** Column name of the key; "" means the field's name. */
	String column() default "";
}
