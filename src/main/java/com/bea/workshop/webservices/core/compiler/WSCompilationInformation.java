package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.model.reader.ASTAnnotation;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

import weblogic.wsee.tools.jws.decl.WebServiceDecl;

/**
 * Container for Web Service Compilation information.
 * 
 *
 */
public final class WSCompilationInformation
{
  /**
   * The HTTPS transport annotation by itself is enough to require HTTPS.
   */
  private static final String WEBLOGIC_HTTPS_TRANSPORT_ANNOTATION = "weblogic.jws.WLHttpsTransport";
  private static final ASTAnnotation USER_DATA_CONSTRAINT = new ASTAnnotation("weblogic.jws.security.UserDataConstraint");
  private static final ASTAnnotation.Attribute TRANSPORT = USER_DATA_CONSTRAINT.getAttribute("transport");

  private ICompilationUnit _unit;
  
  public WSCompilationInformation( ICompilationUnit unit )
  {
    _unit = unit;
  }

  /**
   * Obtains the name of the QName of the Web service .
   * @return name <code>QName</code> localPart of the Web service.
   */
  public String getWSServiceName()
  {
    // Either failure is logged as fatal and gives null instead of being thrown.
    try
    {
      return createWebServiceDecl().getServiceQName().getLocalPart();
    }
    catch( WebServicesException wse )
    {
      LoggingService.logFatal( WebServicesCorePlugin.getDefault(), wse );
    }
    catch( InvalidWebServiceException wse )
    {
      LoggingService.logFatal( WebServicesCorePlugin.getDefault(), wse );
    }

    return null;
  }

  /**
   * Obtains the first URI of the Web service.
   * @return the first URI associated with the Web service.
   * @throws WebServicesException
   * @throws InvalidWebServiceException
   */
  public String getServiceUri() throws WebServicesException, InvalidWebServiceException
  {
    return WebServiceCompilerFactory.getFirstServiceURI( _unit );
  }

  /**
   * Obtains whether or not this Web service requires HTTPS traffic.
   * @return <code>true</code> if the Web service transport is secure, otherwise <code>false</code>.
   */
  public boolean requiresHttpsTraffic()
  {
	// The unit is parsed again on every call. Only annotations on the primary type are inspected.
	CompilationUnit cu = ReaderUtil.parse( _unit, true );
    TypeDeclaration td = ReaderUtil.getPrimaryType( cu );
    Annotation a = ReaderUtil.findAnnotationMatch( td, WEBLOGIC_HTTPS_TRANSPORT_ANNOTATION );
    if( a != null )
    {
      return true;
    }
    else
    {
      // A missing UserDataConstraint, or a transport other than CONFIDENTIAL or INTEGRAL, means
      // HTTPS is not required.
      UserDataConstraintTransport transport = UserDataConstraintTransport.findTransport( td );
      return transport == UserDataConstraintTransport.CONFIDENTIAL || transport == UserDataConstraintTransport.INTEGRAL;
    }
  }

  private static enum UserDataConstraintTransport
  {
    CONFIDENTIAL, INTEGRAL;
    public String getAnnotationValue()
    {
      return name();
    }

    public String toString()
    {
      return "UserDataConstraint Transport " + name();
    }

    /**
     * Matching is by suffix, so both a bare name and a qualified constant such as
     * Transport.CONFIDENTIAL are accepted. A null value never matches.
     */
    public boolean isTransport( String transport )
    {
      return transport != null && transport.endsWith( name() );
    }

    /**
     * Locates the transport named by the UserDataConstraint annotation on the declaration.
     * @param decl
     *            the BodyDeclaration tree to be searched
     * @return the matching transport, or null
     */
    public static UserDataConstraintTransport findTransport( BodyDeclaration decl )
    {
      Annotation anno = WSCompilationInformation.TRANSPORT.findAnnotation( decl );
      String value = WSCompilationInformation.TRANSPORT.getValue( anno );
      for( UserDataConstraintTransport transport : values() )
      {
        if( transport.isTransport( value ) )
        {
          return transport;
        }
      }
      return null;
    }
  }

  /**
   * Each call builds a new WSDL-only compiler and a new Jws. JwsFactory runs twice here, once
   * inside forWsdlOnly and once for the Jws.
   */
  private WebServiceDecl createWebServiceDecl()
  throws InvalidWebServiceException, WebServicesException
  {
    return ((WebServiceCompilerImpl)WebServiceCompilerFactory
      .forWsdlOnly(_unit)).createWebServiceDecl(
        new JwsFactory(_unit)
        .createJws());
  }
}
