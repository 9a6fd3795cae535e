// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

import java.util.HashMap;
import java.util.Map;

/**
 * An annotation of a class model element: its type's qualified name and its values by name.
 * String values are kept as strings, enum constants by their simple names.
 */
public class JAnnotation {

    private final String _qualifiedName;
    private final Map<String, Object> _values = new HashMap<String, Object>();

    public JAnnotation(String qualifiedName) {
        _qualifiedName = qualifiedName;
    }

    public String getQualifiedName() {
        return _qualifiedName;
    }

    public Object getValue(String name) {
        return _values.get(name);
    }

    public void setValue(String name, Object value) {
        _values.put(name, value);
    }
}
