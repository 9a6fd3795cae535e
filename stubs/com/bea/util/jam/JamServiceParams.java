// Stand-in for the application server's Java class model, which no registry serves.
package com.bea.util.jam;

import java.util.ArrayList;
import java.util.List;

/**
 * What a JamService is made from: its class builders, asked in the order they were added.
 */
public class JamServiceParams {

    final List<JamClassBuilder> _builders = new ArrayList<JamClassBuilder>();

    public void addClassBuilder(JamClassBuilder builder) {
        _builders.add(builder);
    }
}
