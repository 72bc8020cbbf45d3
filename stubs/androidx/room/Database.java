// Stand-in for AndroidX room: the @Database annotation (the implementation it stands for is written by hand).
package androidx.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    Class<?>[] entities();

    int version();

    boolean exportSchema() default true;
}
