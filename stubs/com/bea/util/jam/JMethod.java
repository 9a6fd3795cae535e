// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

import java.lang.reflect.Modifier;

/**
 * A method of a class model: name, modifiers, return type and parameters, types by their names.
 */
public class JMethod {

    private final String _name;
    private final int _modifiers;
    private final String _returnType;
    private final String[] _parameterNames;
    private final String[] _parameterTypes;

    public JMethod(String name, int modifiers, String returnType, String[] parameterNames,
            String[] parameterTypes) {
        _name = name;
        _modifiers = modifiers;
        _returnType = returnType;
        _parameterNames = parameterNames;
        _parameterTypes = parameterTypes;
    }

    public String getSimpleName() {
        return _name;
    }

    public boolean isPublic() {
        return Modifier.isPublic(_modifiers);
    }

    public boolean isStatic() {
        return Modifier.isStatic(_modifiers);
    }

    public String getReturnType() {
        return _returnType;
    }

    public String[] getParameterNames() {
        return _parameterNames;
    }

    public String[] getParameterTypes() {
        return _parameterTypes;
    }
}
