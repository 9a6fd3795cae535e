// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.jws.build;

import com.bea.util.jam.JClass;

import java.io.File;
import java.util.Iterator;

import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.util.cow.CowReader;

/**
 * What the build is told of one JWS.
 */
public interface JwsInfo {

    JClass getJClass();

    Iterator<PortDecl> getPorts();

    String getOutputEncoding();

    File[] getIncludeSchemas();

    CowReader getCowReader();

    File getXmlBeanJar();
}
