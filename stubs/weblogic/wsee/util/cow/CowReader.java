// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.util.cow;

/**
 * Reads the compiled types of a web service archive through the loader of that archive.
 */
public class CowReader {

    private final ClassLoader _loader;

    private CowReader(ClassLoader loader) {
        _loader = loader;
    }

    public static class Factory {

        public static CowReader newInstance(ClassLoader loader) {
            return new CowReader(loader);
        }
    }
}
