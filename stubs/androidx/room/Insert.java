// Stand-in for AndroidX room: the @Insert annotation (the DAO code it stands for is written by hand).
package androidx.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Insert {
    int onConflict() default OnConflictStrategy.ABORT;
}
