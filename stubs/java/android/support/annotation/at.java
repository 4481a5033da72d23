/*
 * Stands in for an obfuscated support annotation (android.support.annotation.at) that the app was
 * built against and the served support-annotations do not hold. It marks a member kept visible
 * for tests, like @VisibleForTesting; it has no effect at run time.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface at {
}
