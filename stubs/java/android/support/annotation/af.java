/*
 * Stands in for an obfuscated support annotation (android.support.annotation.af) that the app was
 * built against and the served support-annotations do not hold. It marks a parameter that may be
 * null, like @Nullable; it has no effect at run time.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface af {
}
