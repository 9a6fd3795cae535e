// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.util;

import com.bea.util.jam.JAnnotation;

public class JamUtil {

    /**
     * @return the value as a string, or null for a null annotation or a value it does not set
     */
    public static String getAnnotationStringValue(JAnnotation annotation, String name) {
        Object value = annotation == null ? null : annotation.getValue(name);
        return value == null ? null : value.toString();
    }
}
