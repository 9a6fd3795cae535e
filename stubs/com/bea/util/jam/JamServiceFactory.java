// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

import java.io.IOException;

/**
 * Creates class model services.
 */
public class JamServiceFactory {

    private static final JamServiceFactory INSTANCE = new JamServiceFactory();

    public static JamServiceFactory getInstance() {
        return INSTANCE;
    }

    public JamServiceParams createServiceParams() {
        return new JamServiceParams();
    }

    public JamService createService(JamServiceParams params) throws IOException {
        if (params._builders.isEmpty())
            throw new IOException("No class builder was added");
        return new JamService(new JamClassLoader(params._builders));
    }
}
