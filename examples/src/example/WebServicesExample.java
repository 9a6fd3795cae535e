/*
 * Drives the whole example from the command line: it boots the host, copies the project folder
 * into a workspace project, then prints in turn the APT validation markers, the files of a project
 * build, each web service's compiled WSDL and service details, and the analysis of a given WSDL
 * file. Each job catches its own failure through printError, so one failing job doesn't stop the
 * later ones; a failure in starting, creating the project or finding web services ends the run.
 * The args are indexed directly, so fewer than three throw and the process exits with status 1.
 */
package example;

import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.runtimes.WSRuntimeImpl;
import com.bea.workshop.webservices.core.util.WebServiceProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

/**
 * Runs the plug-in's jobs on a sample web project, as the IDE does:
 * WebServicesExample PROJECT-FOLDER WSDL-FILE SERVER-RUNTIME-FOLDER
 */
public class WebServicesExample {

    /**
     * Runs the jobs and always ends the process: the framework's threads would keep the JVM alive,
     * and the shutdown hook that stops them runs on System.exit.
     */
    public static void main(String[] args) {
        // Any Throwable, errors included, gives status 1, else 0; System.exit is reached in both
        // cases.
        int status = 0;
        try {
            run(args);
        } catch (Throwable e) {
            e.printStackTrace();
            status = 1;
        }
        System.exit(status);
    }

    private static void run(String[] args) throws Exception {
        EclipseHost.start();
        // args[0] is the project folder and args[2] the server runtime folder; args[1], the WSDL,
        // is read later.
        IJavaProject javaProject = EclipseHost.createProject(new File(args[0]), "sample", new File(args[2]));
        IProject project = javaProject.getProject();

        System.out.println("== Validation from the annotation processor (APT build)");
        // The markers come from the APT run inside createProject's full build; an empty list means
        // the processor left no problem on that unit.
        for (ICompilationUnit unit : WebServiceProject.forProject(project).findWebServices())
            System.out.println(unit.getElementName() + ": " + EclipseHost.aptProblems(unit.getResource()));

        System.out.println("== Project build");
        // One runtime serves both the project build and the WSDL analysis, and is closed at the
        // end of run.
        WSRuntimeImpl runtime = new WSRuntimeImpl(project);
        try {
            runtime.getWebServiceProjectCompiler().build(new NullProgressMonitor());
            // The visitor returns true to descend into every folder; accept throws when build does
            // not exist, which lands in the catch.
            project.getFolder("build").accept(resource -> {
                if (resource.getType() == IResource.FILE)
                    System.out.println(resource.getProjectRelativePath() + (resource.isDerived() ? " (derived)" : ""));
                return true;
            });
        } catch (Exception e) {
            printError(e);
        }

        for (ICompilationUnit unit : WebServiceProject.forProject(project).findWebServices()) {
            IType type = unit.findPrimaryType();
            // Falls back to the unit's file name when the unit has no primary type.
            String className = type != null ? type.getFullyQualifiedName() : unit.getElementName();
            System.out.println("== " + className);
            WSRuntimeImpl unitRuntime = new WSRuntimeImpl(unit);
            try {
                WebServiceCompiler compiler = unitRuntime.getWebServiceCompiler();
                // A null compiler marks a unit that isn't a valid web service; the loop moves on
                // to the next unit.
                if (compiler == null) {
                    System.out.println("not a valid web service");
                    continue;
                }
                compiler.compile();
                IFile wsdl = compiler.getWsdlFileFor(className);
                System.out.println("WSDL " + wsdl.getFullPath() + ":");
                // Reads the WSDL from disk through its location and decodes it with the platform
                // charset.
                System.out.println(new String(java.nio.file.Files.readAllBytes(wsdl.getLocation().toFile().toPath())));
                System.out.println("service name: " + unitRuntime.getWSServiceName());
                System.out.println("first URI: " + unitRuntime.getServiceUri());
                System.out.println("requires HTTPS: " + unitRuntime.requiresHttpsTraffic());
            } catch (Exception e) {
                printError(e);
            }
        }

        System.out.println("== WSDL analysis of " + args[1]);
        try {
            // The WSDL is copied into the project root under its own file name; create fails if a
            // file of that name is already there, for instance one copied in with the project
            // folder.
            IFile wsdlFile = project.getFile(new File(args[1]).getName());
            try (InputStream in = new FileInputStream(args[1])) {
                wsdlFile.create(in, true, null);
            }
            IGenInfo info = runtime.createGenInfo(wsdlFile);
            runtime.analyzeWsdl(info, new NullProgressMonitor());
            System.out.println("services: " + info.getServiceCount() + ", complete: " + info.infoIsComplete()
                + ", complex services: " + info.hasComplexServices() + ", ports: " + info.hasPorts()
                + ", type families: " + Arrays.toString(info.getTypeFamilies()));
            // Lists the items twice, first without callbacks, then with them.
            for (boolean callbacks : new boolean[] { false, true }) {
                System.out.println("items" + (callbacks ? " with callbacks:" : ":"));
                for (IGenInfo.Item item : info.getItems(callbacks))
                    System.out.println("  " + item.getFullName() + " -> " + item.getInterfaceFileName() + ", "
                        + item.getImplementationFileName());
            }
        } catch (Exception e) {
            printError(e);
        }

        // Skipped when an exception outside the per-job catches ends run.
        runtime.close();
        System.out.println("== Class loaders closed");
    }

    /**
     * Prints why a job failed: the exception's message, or for an InvocationTargetException its
     * cause's.
     */
    private static void printError(Exception e) {
        // Unwraps one level, and only for an InvocationTargetException; a null message prints as
        // null.
        Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
        System.out.println("failed: " + error.getMessage());
    }
}
