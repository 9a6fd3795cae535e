// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads WSDL 1.1 documents with the JDK's XML parser.
 */
public class WsdlFactory {

    private static final WsdlFactory INSTANCE = new WsdlFactory();

    public static WsdlFactory getInstance() {
        return INSTANCE;
    }

    public WsdlDefinitions parse(String url) throws WsdlException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return new WsdlDefinitions(factory.newDocumentBuilder().parse(url));
        } catch (WsdlException e) {
            throw e;
        } catch (Exception e) {
            throw new WsdlException("Could not read the WSDL " + url + ": " + e.getMessage(), e);
        }
    }
}
