/*
 * Builds a web service project in one workspace operation. It empties the output WEB-INF folder,
 * hands the descriptors and output folder to a compiler from WebServiceCompilerFactory, and
 * compiles. Then it post-processes the results in a fixed order: generated Java is moved into
 * package folders and recompiled when needed, callback client artifacts are moved into the classes
 * folder, and WSDLs are copied and rewritten into the web root. build wraps build0 in an
 * IWorkspaceRunnable and carries out the checked exceptions that the runnable cannot throw through
 * holder arrays. Two resource visitors do the callback move.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.webservices.core.WebServicesCoreMessages;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.util.FileChangeDetector;
import com.bea.workshop.webservices.core.util.JarFileProxy;
import com.bea.workshop.webservices.core.util.PlatformUtil;
import com.bea.workshop.webservices.core.util.WebServiceProject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.dom.CompilationUnit;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlFactory;

public class WebServiceProjectCompilerImpl implements WebServiceProjectCompiler
{
  /**
   * Folder name that FindCallbackClientVisitor treats as the root of a callback client package
   * whose non-Java artifacts are moved.
   */
  private static final String CALLBACKCLIENT_PACKAGE_NAME = "callbackclient";

  /**
   * Folder name used in three places: processJavaFiles resolves it both two levels above WEB-INF
   * and inside WEB-INF, and FindCallbackClientVisitor refuses to descend into folders with this
   * name.
   */
  private static final String		JWS_WEBINF_CLASSES	= "classes";

  private WebServiceProject         _wsProject;

  public WebServiceProjectCompilerImpl(WebServiceProject wsProject)
  {
    _wsProject = wsProject;
  }

  public WebServiceProject getWebServiceProject()
  {
    return _wsProject;
  }
  
  /**
   * Runs build0 inside ResourcesPlugin's workspace run with no scheduling rule.
   * InvalidWebServiceException and CompilationException cannot leave IWorkspaceRunnable.run, so
   * they are stored and rethrown once the operation has finished.
   */
  public void build( IProgressMonitor monitor ) throws CoreException, InvalidWebServiceException 
  		                                          , CompilationException
  {
    // Single-element arrays because the anonymous runnable can only capture final locals, yet must
    // hand a caught exception back to this method.
    final InvalidWebServiceException[] invalidWebServiceExHolder = new InvalidWebServiceException[1];
    invalidWebServiceExHolder[0] = null;
    
    final CompilationException[] compilationExHolder = new CompilationException[1];
    compilationExHolder[0] = null;
    
    IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
      public void run( IProgressMonitor workspaceMonitor ) throws CoreException
      {
        try
        {
          build0( workspaceMonitor );    
        }
        catch( CoreException e )
        {
          // Rethrown unchanged, so the workspace run passes it to the caller and the
          // derived-marking step below is skipped.
          throw e;
        }
        catch( WebServicesException e )
        {
          // run may only throw CoreException, so WebServicesException is wrapped in a status whose
          // message names the project; derived marking is skipped here too.
          IStatus status = PlatformUtil.createStatus( 
            WebServicesCoreMessages.getFormattedString(
              "WebServiceProjectCompiler.error.generic",
              _wsProject.getProject().getName()
            ), e );
          throw new CoreException( status );
        }
        catch( InvalidWebServiceException e )
        {
          // Recorded rather than thrown, so build0's partial output below the build folder still
          // gets marked derived before build rethrows it.
          invalidWebServiceExHolder[0] = e;
        }
        catch( CompilationException e )
        {
          compilationExHolder[0] = e;
        }
        
        // set derived below build folder  
        WebServiceProject wsProject = getWebServiceProject();
        PlatformUtil.setAllDerivedUnderBuildFolder( wsProject.getProject(), workspaceMonitor );
      }
    };
    
    // AVOID_UPDATE asks the workspace to hold back resource change notifications while the many
    // file moves and copies inside the runnable happen.
    ResourcesPlugin.getWorkspace().run( runnable, 
                                        null, 
                                        IWorkspace.AVOID_UPDATE, 
                                        monitor );
    // A single run can record at most one of the two, since each catch ends the try.
    if( invalidWebServiceExHolder[0] != null )
    {
      throw invalidWebServiceExHolder[0];
    }
    if( compilationExHolder[0] != null )
    {
      throw compilationExHolder[0];
    }
  }

  /**
   * Order matters: the output folder is emptied before compiling so stale artifacts from an
   * earlier build never survive. Sources are extracted and refreshed before compile,
   * processJavaFiles needs the compiler's generated Java, and the callback and WSDL steps read
   * what compile and processJavaFiles left in WEB-INF.
   */
  private void build0( IProgressMonitor monitor ) throws CoreException
                                                       , WebServicesException
                                                       , InvalidWebServiceException
                                                       , CompilationException
  {
    WebServiceProject wsProject = getWebServiceProject();
    IFolder outputFolder = wsProject.getOutputWebInfFolder();
    PlatformUtil.ensureFolder( outputFolder, true /* derived */, monitor );
    // ensureFolder creates the folder as derived if missing; ensureEmptyFolder then clears
    // leftovers from a previous build.
    PlatformUtil.ensureEmptyFolder( outputFolder, monitor );
    
    IFolder outputSourceFolder = getWebServiceProject().ensureOutputSourceFolder( monitor );
    
    JwsLogger logger = new JwsLogger();
    WebServiceCompilerImpl compiler = WebServiceCompilerFactory.forProject( _wsProject, logger );
    // With no compiler the build stops quietly after the output folder has already been emptied;
    // build still marks the build folder derived.
    if( compiler == null )
    {
      return;
    }
    
    // The web.xml/weblogic.xml may be loaded by the web services tooling
    // on its own, so we have to set the descriptors, falling back to the
    // project's versions when the output ones are missing.
    IFile webFile = wsProject.getWebFile();
    IFile weblogicFile = wsProject.getWeblogicFile();
    // Checks existence on disk via the location rather than the workspace, so a file written
    // outside the workspace still counts.
    if (!webFile.getLocation().toFile().exists()) {
      logger.log(EventLevel.INFO, "weboutput/web.xml did not exist, setting to projects WebContent version");
      webFile = wsProject.getInputWebInfFolder().getFile("web.xml");
    }
    if (!weblogicFile.getLocation().toFile().exists()) {
      logger.log(EventLevel.INFO, "weboutput/weblogic.xml did not exist, setting to projects' WebContent version");
      weblogicFile = wsProject.getInputWebInfFolder().getFile("weblogic.xml");
    }
    compiler.setDescriptors( webFile, weblogicFile );
    compiler.setOutputFolder( outputFolder );
    compiler.setWsdlOnly( false );

    // Each Jws may carry a cow archive whose .java entries are unpacked into the output source
    // folder before compiling.
    for( Jws info : compiler.getInfos() )
    {
      extractCowSource( info, outputSourceFolder, monitor );
    }
    // Refresh so the workspace sees files written directly to disk by the extraction.
    outputSourceFolder.refreshLocal( IResource.DEPTH_INFINITE, monitor );
    
    compiler.compile();
    // The compiler writes to disk, so the output tree is refreshed before processJavaFiles walks
    // it through the workspace API.
    outputFolder.refreshLocal( IResource.DEPTH_INFINITE, monitor );

    processJavaFiles( outputSourceFolder, monitor );
    
    copyCallbackArtifacts( logger, monitor, getWebServiceProject().getClassesFolder() );
    
    copyWsdls( logger, monitor );
  }
  
  /**
   * Opens the cow file as a jar and extracts its .java entries into outputSourceFolder. IO and
   * Core failures are logged and swallowed, so one bad archive does not stop the build.
   */
  private void extractCowSource( Jws info, IFolder outputSourceFolder, IProgressMonitor monitor )
  {
    IFile cowFile = info.getCowFile();
    if( cowFile == null )
    {
      return;
    }
    try
    {
      JarFileProxy jarFileProxy = new JarFileProxy( cowFile.getLocation().toFile() );
      Collection<IFile> srcFiles = new ArrayList<IFile>(); 
      jarFileProxy.extractFiles( srcFiles, 
                                 ".java", 
                                 outputSourceFolder, 
                                 monitor );
    }
    catch ( IOException e )
    {
      WebServicesCorePlugin.log(e);
    }
    catch ( CoreException e )
    {
      WebServicesCorePlugin.log(e);
    }
  }

  /**
   * Maps workspace files to java.io.File through their file-system locations, as
   * FileChangeDetector works on plain files.
   */
  private static Collection<File> ifilesToFiles( Collection<IFile> ifiles )
  {
    Collection<File> files = new ArrayList<File>( ifiles.size() ); 
    for( IFile ifile : ifiles )
    {
      files.add( ifile.getLocation().toFile() );
    }
    return files;
  }
  
  /**
   * Moves the compiler's generated .java files from WEB-INF into package folders under
   * outputSourceFolder. When the sources changed or class files look missing, it recompiles them
   * into the build classes folder. WEB-INF/classes is then replaced by a copy of that folder.
   */
  private void processJavaFiles( IFolder outputSourceFolder, 
                                 IProgressMonitor monitor    ) throws CoreException
  {
    IFolder buildJwsWeboutputWebInfFolder = getWebServiceProject().
                                                getOutputWebInfFolder();
    // Two levels up from WEB-INF: for a WEB-INF at /p/build/weboutput/WEB-INF this names
    // /p/build/classes.
    IFolder buildJwsClassesFolder = buildJwsWeboutputWebInfFolder.
                                        getFolder( "../../" + JWS_WEBINF_CLASSES );

    Collection<IFile> javaFiles = new ArrayList<IFile>();
    PlatformUtil.addFilesWithExtension( javaFiles, buildJwsWeboutputWebInfFolder, "java" );
    // No generated Java means nothing to relocate or recompile, and WEB-INF/classes is left
    // untouched.
    if( javaFiles.isEmpty() )
    {
      return;
    }
    Collection<IFile> oldJavaFiles = new ArrayList<IFile>();
    PlatformUtil.addFilesWithExtension( oldJavaFiles, outputSourceFolder, "java" );
    
    FileChangeDetector changeDetector = new FileChangeDetector();
    
    // Result ignored; the same detector is queried again below with the relocated sources, and
    // this call is made while the previous sources still exist.
    changeDetector.anyFileHasChanged( ifilesToFiles( oldJavaFiles ) );
    // Clears the whole source folder, including files extracted from cow archives in build0,
    // before the generated files are moved in.
    PlatformUtil.ensureEmptyFolder( outputSourceFolder, monitor );
    
    for( IFile javaFile : javaFiles )
    {
      InputStream contentStream = javaFile.getContents();
      String contents = PlatformUtil.toString( contentStream );
      // The package is read from the parsed source, not from the file's current folder: package
      // a.b.c sends Foo.java to outputSourceFolder/a/b/c/Foo.java, and the default package leaves
      // it at the root.
      CompilationUnit unitAST = JavaUtil.parseCompilationUnit( contents, monitor );
      String pkgName = JavaUtil.getPackageName( unitAST );
      
      IFolder pkgFolder = outputSourceFolder;
      if( pkgName.length() > 0 )
      {
        String pkgNameSlash = pkgName.replace( '.', '/' );
        IPath pkgPath = new Path( pkgNameSlash );
        pkgFolder = outputSourceFolder.getFolder( pkgPath );
      }
      PlatformUtil.ensureFolder( pkgFolder, true /* derived */, monitor );
      javaFile.move( pkgFolder.getFullPath().append( javaFile.getName() ), 
                     true /* force */,
                     monitor );
    }
    

    Collection<IFile> newJavaFiles = new ArrayList<IFile>();
    PlatformUtil.addFilesWithExtension( newJavaFiles, outputSourceFolder, "java" );
    
    // see if I am missing (have less) class files compared to the java files
    // not sure if this is full coverage, doesnt account for renamed or hashed files
    boolean sufficientClassFilesFound = false;
    if (buildJwsClassesFolder.exists()) {
      Collection<IFile> oldClassFiles = new ArrayList<IFile>();
      PlatformUtil.addFilesWithExtension( oldClassFiles, buildJwsClassesFolder, "class" );
      // Class-count heuristic: 5 sources but only 4 class files forces a recompile. Inner classes
      // can raise the class count, so equal or greater counts pass.
      sufficientClassFilesFound = oldClassFiles.size() >= newJavaFiles.size();
    }
    
    // A missing classes folder or any change in source content triggers an empty-and-recompile;
    // otherwise the existing class files are reused.
    if (!sufficientClassFilesFound || changeDetector.anyFileHasChanged( ifilesToFiles( newJavaFiles ) )) {
      PlatformUtil.ensureEmptyFolder( buildJwsClassesFolder, monitor );
      new CompileGeneratedFilesRunnable( getWebServiceProject().getProject(), 
                                         outputSourceFolder, 
                                         buildJwsClassesFolder ).run();
      outputSourceFolder.refreshLocal( IResource.DEPTH_INFINITE, monitor );
      buildJwsClassesFolder.refreshLocal( IResource.DEPTH_INFINITE, monitor );
    }
    
    IFolder webInfClassFolder = buildJwsWeboutputWebInfFolder.getFolder( JWS_WEBINF_CLASSES );
    if( webInfClassFolder.exists() )
    {
      // Deleted first because copy needs a destination that does not exist; the parent WEB-INF is
      // ensured before the copy.
      webInfClassFolder.delete( true, monitor );
    }
    PlatformUtil.ensureFolder( (IFolder)webInfClassFolder.getParent(), monitor );   
    buildJwsClassesFolder.copy( webInfClassFolder.getFullPath(), true /* force */, monitor );
    webInfClassFolder.refreshLocal( IResource.DEPTH_INFINITE, monitor );
  }

  /**
   * Walks the output WEB-INF tree and moves every callbackclient package's non-Java files into
   * classesFolder, keeping their path relative to WEB-INF.
   */
  private void copyCallbackArtifacts( JwsLogger logger
                                    , IProgressMonitor monitor
                                    , IFolder classesFolder            ) throws CoreException
  {
    IFolder sourceFolder = getWebServiceProject().getOutputWebInfFolder();

		sourceFolder.accept(new FindCallbackClientVisitor(monitor, sourceFolder, classesFolder));
	}
  
  private final class FindCallbackClientVisitor implements IResourceVisitor {
    private final IProgressMonitor _monitor;
    private final IFolder _dest;
    private final IFolder _source;

    public FindCallbackClientVisitor(IProgressMonitor monitor, 
                                     IFolder sourceFolder,
                                     IFolder destinationRoot) 
    {
      _monitor = monitor;
      _dest = destinationRoot;
      _source = sourceFolder;
    }

    /**
     * Returning false stops descent: for files, for the classes folder, and for a callbackclient
     * folder once MoveVisitor has handled its whole subtree.
     */
    public boolean visit(IResource resource) throws CoreException {
			if (resource.getType() != IResource.FOLDER) {
        return false;
			}

			String name = resource.getName();
			
			// don't look in the classes folder
			if (JWS_WEBINF_CLASSES.equals(name)) {
				return false;
			}

			// see if this is a callback client folder
			if (CALLBACKCLIENT_PACKAGE_NAME.equals(name)) {
				resource.accept(new MoveVisitor(_monitor, _source.getFullPath(), _dest));

				return false;
			}

			return true;
		}
	}
  
  /**
   * Relocates a subtree under _dest by stripping the source root's path prefix from each
   * resource's path.
   */
  private final class MoveVisitor implements IResourceVisitor {
    private final IProgressMonitor _monitor; 
    private final IPath _source;
    private final IFolder _dest;
    private final int _sourcePathLength;
    
    public MoveVisitor(IProgressMonitor monitor, 
                       IPath source, 
                       IFolder dest) {
      _monitor = monitor;
      _source = source;
      _dest = dest;
      // Computed once; every visited resource lies under the source root, so its path starts with
      // this prefix.
      _sourcePathLength = _source.toPortableString().length();
    }
    
    public boolean visit(IResource resource) throws CoreException {
			// Folders are mirrored in the destination and descended into; this includes the
			// callbackclient folder itself, which creates the package path before any file
			// arrives.
			if (resource.getType() == IResource.FOLDER) {
        IFolder destination = _dest.getFolder(getDestination(resource));
				PlatformUtil.ensureFolder(destination, true, _monitor);
        return true;
			} 
			else if (resource.getType() == IResource.FILE && !"java".equalsIgnoreCase(resource.getFileExtension())) 
			{
        IFile destination = _dest.getFile(getDestination(resource));
        // An existing destination file is deleted first so the move cannot fail on a collision.
        if (destination.exists()) {
          destination.delete(true, _monitor);
        }
        resource.move(destination.getFullPath(), true, _monitor);
        assert destination.exists();
        destination.setDerived( true );
        return false;
			} else {
				return false;
			}
    }          

    private IPath getDestination(IResource rsrc) {
      // For source /p/w/WEB-INF and resource /p/w/WEB-INF/x/callbackclient/A.class, this yields
      // /x/callbackclient/A.class, placed under _dest.
      return new Path( rsrc.getFullPath().toPortableString().substring( _sourcePathLength ) );
    }
  }
   
  /**
   * Replaces the web root's wsdls folder with a copy of WEB-INF/wsdls. It then re-parses each WSDL
   * and writes it over its copy, using the file's charset.
   */
  private void copyWsdls( JwsLogger logger, IProgressMonitor monitor ) throws CoreException
  {
    String wsdlFolderName = "wsdls";
    IFolder srcFolder = getWebServiceProject().getOutputWebInfFolder().getFolder( wsdlFolderName );
    if( !srcFolder.exists() )
      return;
    IFolder dstFolder = getWebServiceProject().getOutputWebRootFolder().getFolder( wsdlFolderName );
    
    if( dstFolder.exists() ) {
      dstFolder.delete( true, monitor );
    }
    
    srcFolder.copy( dstFolder.getFullPath(), true /* force */, monitor );
    
    List<IFile> wsdlFiles = new ArrayList<IFile>();
    findWsdls( srcFolder, wsdlFiles );
    
    for( IFile wsdl : wsdlFiles )
    {
    	if( wsdl.exists() )
      {
        try
        {
          // Uses only the file name, so a WSDL found in a subfolder of wsdls is written at the top
          // level of the destination.
          File newWsdlFile = new File( dstFolder.getFile( wsdl.getName() ).getLocationURI() );
          String wsdlUrl = wsdl.getLocationURI().toURL().toExternalForm(); 
          WsdlDefinitions defs = WsdlFactory.getInstance().parse( wsdlUrl );
          defs.writeToFile( newWsdlFile, wsdl.getCharset() );
        }
        catch( IOException ioe )
        {
          // Parse and IO failures are logged and the loop moves on to the next WSDL, leaving the
          // plain copy in place.
          logger.log( EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder.getFullPath() );
        }
        catch( WsdlException we )
        {
          logger.log( EventLevel.ERROR, "Failed to copy " + wsdl.getName() + " and imported files to " + dstFolder.getFullPath() );
        }
      }
    }
  }

  /**
   * Depth-first collection of .wsdl files; the extension check is case-sensitive, and files with
   * no extension are skipped.
   */
  private void findWsdls( IFolder currentFolder, List<IFile> wsdlFiles ) throws CoreException
  {
		IResource[] members = currentFolder.members();
    
    for( IResource member : members )
    {
			if( member instanceof IFile )
      {
				String extension = member.getFileExtension();
        if( extension != null && extension.equals( "wsdl" ) )
        {
					wsdlFiles.add( (IFile) member );
				}
			}
      else if( member instanceof IFolder )
      {
				findWsdls( ( (IFolder) member), wsdlFiles );
			}
		}
	}

}
