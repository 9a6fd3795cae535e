// Stand-in for the application server's JWS annotations, which no registry serves.
package weblogic.jws;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Publishes the web service over HTTP at contextPath/serviceUri.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WLHttpTransport {

    /**
     * Unlike the WebLogic annotation, this stub has no portName attribute.
     */
    String serviceUri() default "";

    String contextPath() default "";
}
