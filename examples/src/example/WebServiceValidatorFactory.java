/*
 * Plugs into the APT build as a mirror-API processor factory for javax.jws.WebService: the
 * processor it returns gathers the annotated type declarations and hands them to the project's web
 * service compiler for validation. No options are supported. Any failure while getting the
 * compiler or validating is reported as an error through the environment's messager rather than
 * thrown.
 */
package example;

import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.runtimes.WSRuntimeImpl;
import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.apt.core.env.EclipseAnnotationProcessorEnvironment;

/**
 * The host's annotation processor, as another plug-in supplies it: validates the web services of
 * the project being built through the runtime.
 */
public class WebServiceValidatorFactory implements AnnotationProcessorFactory {

    public Collection<String> supportedOptions() {
        return Collections.emptyList();
    }

    public Collection<String> supportedAnnotationTypes() {
        return List.of("javax.jws.WebService");
    }

    public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> annotations,
            AnnotationProcessorEnvironment env) {
        // The returned processor closes over the annotations set and env passed to this call.
        return () -> {
            Collection<TypeDeclaration> types = new ArrayList<TypeDeclaration>();
            for (AnnotationTypeDeclaration annotation : annotations) {
                for (Declaration decl : env.getDeclarationsAnnotatedWith(annotation)) {
                    // Only type declarations are kept; annotated members and other declarations
                    // are dropped.
                    if (decl instanceof TypeDeclaration)
                        types.add((TypeDeclaration) decl);
                }
            }
            try {
                // The cast assumes the Eclipse APT environment, which supplies the project being
                // built; elsewhere it throws ClassCastException, caught and reported below.
                WebServiceCompiler compiler = new WSRuntimeImpl(
                    ((EclipseAnnotationProcessorEnvironment) env).getJavaProject().getProject())
                    .getWebServiceCompiler(env);
                // Without a compiler nothing is validated and nothing is reported.
                if (compiler != null)
                    compiler.validate(types);
            } catch (Exception e) {
                // valueOf turns a null message into the text null instead of passing null on.
                env.getMessager().printError(String.valueOf(e.getMessage()));
            }
        };
    }
}
