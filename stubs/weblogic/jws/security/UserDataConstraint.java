// Stand-in for the application server's JWS annotations, which no registry serves.
package weblogic.jws.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the messages of the web service must be protected on the wire.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UserDataConstraint {

    Transport transport() default Transport.NONE;

    enum Transport { NONE, INTEGRAL, CONFIDENTIAL }
}
