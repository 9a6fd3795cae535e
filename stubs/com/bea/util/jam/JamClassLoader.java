// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads classes of the model by asking each builder in turn; a loaded class is kept.
 */
public class JamClassLoader {

    private final List<JamClassBuilder> _builders;
    private final Map<String, JClass> _classes = new HashMap<String, JClass>();

    JamClassLoader(List<JamClassBuilder> builders) {
        _builders = builders;
    }

    /**
     * @return the class, or null when no builder knows it
     */
    public JClass loadClass(String qualifiedName) {
        JClass jclass = _classes.get(qualifiedName);
        for (int i = 0; jclass == null && i < _builders.size(); i++) {
            jclass = _builders.get(i).build(qualifiedName);
        }
        if (jclass != null)
            _classes.put(qualifiedName, jclass);
        return jclass;
    }
}
