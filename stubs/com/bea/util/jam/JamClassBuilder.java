// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

/**
 * Builds the model of a class from some source of type information.
 */
public abstract class JamClassBuilder {

    /**
     * @return the class of that qualified name, or null when this builder does not know it
     */
    public abstract JClass build(String qualifiedName);
}
