// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
