// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.xml.schema.binding.internal;

public class NameUtil {

    /**
     * JAX-RPC 1.1's mapping of an XML name to a Java class name: the name is split into words at
     * punctuation (any character that is neither letter nor digit) and where a letter follows a
     * digit, and the words are joined, each with its first letter in upper case.
     */
    public static String getJAXRPCClassName(String xmlName) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < xmlName.length(); i++) {
            char c = xmlName.charAt(i);
            if (!Character.isLetterOrDigit(c))
                continue;
            char prev = i > 0 ? xmlName.charAt(i - 1) : '_';
            boolean wordStart = !Character.isLetterOrDigit(prev) || (Character.isDigit(prev) && Character.isLetter(c));
            result.append(wordStart ? Character.toUpperCase(c) : c);
        }
        return result.toString();
    }
}
