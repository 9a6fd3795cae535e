// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.bind;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ways XML types can be bound to Java types.
 */
public enum TypeFamily {
    TYLAR("tylar"), XMLBEANS("xmlbeans"), NO_COMPLEX_TYPES("none");

    private final String _id;

    TypeFamily(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public static Set<String> getTypeFamilyKeys() {
        Set<String> keys = new LinkedHashSet<String>();
        for (TypeFamily family : values())
            keys.add(family.getId());
        return keys;
    }
}
