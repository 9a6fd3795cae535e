// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class of the class model, filled by a JamClassBuilder.
 */
public class JClass {

    private final String _qualifiedName;
    private final int _modifiers;
    private final Map<String, JAnnotation> _annotations = new HashMap<String, JAnnotation>();
    private final List<JMethod> _methods = new ArrayList<JMethod>();
    private URI _sourceURI;
    private int _line;

    public JClass(String qualifiedName, int modifiers) {
        _qualifiedName = qualifiedName;
        _modifiers = modifiers;
    }

    public String getQualifiedName() {
        return _qualifiedName;
    }

    public String getSimpleName() {
        return _qualifiedName.substring(_qualifiedName.lastIndexOf('.') + 1);
    }

    public String getPackageName() {
        int dot = _qualifiedName.lastIndexOf('.');
        return dot < 0 ? "" : _qualifiedName.substring(0, dot);
    }

    public int getModifiers() {
        return _modifiers;
    }

    public boolean isInterface() {
        return Modifier.isInterface(_modifiers);
    }

    /**
     * The annotation of the given type, or null when the class has none.
     */
    public JAnnotation getAnnotation(String qualifiedName) {
        return _annotations.get(qualifiedName);
    }

    public void addAnnotation(JAnnotation annotation) {
        _annotations.put(annotation.getQualifiedName(), annotation);
    }

    /**
     * Gives only the methods added to this model, none inherited, unlike JAM, where getMethods
     * also gives a class's inherited public methods and getDeclaredMethods gives the declared
     * ones.
     */
    public JMethod[] getMethods() {
        return _methods.toArray(new JMethod[_methods.size()]);
    }

    public void addMethod(JMethod method) {
        _methods.add(method);
    }

    public URI getSourceURI() {
        return _sourceURI;
    }

    public int getLine() {
        return _line;
    }

    public void setSourcePosition(URI sourceURI, int line) {
        _sourceURI = sourceURI;
        _line = line;
    }
}
