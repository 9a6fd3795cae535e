// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

/**
 * A class model service: gives the loader of its classes.
 */
public class JamService {

    private final JamClassLoader _classLoader;

    JamService(JamClassLoader classLoader) {
        _classLoader = classLoader;
    }

    public JamClassLoader getClassLoader() {
        return _classLoader;
    }
}
