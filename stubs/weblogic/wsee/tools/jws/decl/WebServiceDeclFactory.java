// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.jws.decl;

import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.jws.build.JwsInfo;
import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;

/**
 * Makes the declaration of each JWS of one web application.
 */
public class WebServiceDeclFactory {

    private final JwsBuildContextImpl _context;
    private final String _contextRoot;

    public WebServiceDeclFactory(JwsBuildContextImpl context, String contextRoot) {
        _context = context;
        _contextRoot = contextRoot;
    }

    /**
     * @throws WsBuildException when the class carries no javax.jws.WebService annotation
     */
    public WebServiceDecl newInstance(JwsInfo info) throws WsBuildException {
        if (info.getJClass().getAnnotation(WebServiceDecl.WEB_SERVICE) == null)
            throw new WsBuildException(info.getJClass().getQualifiedName() + " is not a web service");
        return new WebServiceDecl(_context, _contextRoot, info.getJClass());
    }
}
