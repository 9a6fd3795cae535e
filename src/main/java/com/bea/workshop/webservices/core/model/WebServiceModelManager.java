/*
 * Builds a JWS model straight from a file's AST each time one is asked for, with no caching. It
 * parses the compilation unit without bindings, takes its primary type, and keeps every public,
 * non-static method that is not a constructor as an IWebMethod holding return and parameter type
 * text. The model is complete when returned, so waitForInitialUpdate returns at once, and
 * getWebService wraps the same method list on every call.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.ast.ReaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Gives the model of a JWS, read from its source's AST when it is asked for.
 */
public final class WebServiceModelManager {

    private WebServiceModelManager() {
    }

    /**
     * The model of the JWS in the file, null when the file holds no Java class.
     */
    public static IWebServiceModel getWebServiceModel(IFile file) {
        // createCompilationUnitFrom gives null for a file that is not a Java source, and that
        // leads to a null model.
        ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
        TypeDeclaration type = unit == null ? null : ReaderUtil.getPrimaryType(ReaderUtil.parse(unit, false));
        if (type == null)
            return null;
        final List<IWebMethod> methods = new ArrayList<IWebMethod>();
        for (MethodDeclaration method : type.getMethods()) {
            int modifiers = method.getModifiers();
            // A class with only a constructor and private helpers yields a model with an empty
            // method list, not null.
            if (method.isConstructor() || !Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers))
                continue;
            // getReturnType2 is null only for constructors, which are skipped above.
            final String returnType = method.getReturnType2().toString();
            final String[] parameterTypes = new String[method.parameters().size()];
            for (int i = 0; i < parameterTypes.length; i++)
                parameterTypes[i] = ((SingleVariableDeclaration) method.parameters().get(i)).getType().toString();
            methods.add(new IWebMethod() {
                public String getReturnType() {
                    return returnType;
                }

                public String[] getParameterTypes() {
                    return parameterTypes;
                }
            });
        }
        return new IWebServiceModel() {
            public void waitForInitialUpdate(long timeout, boolean cancelable, IProgressMonitor monitor) {
                // read when it was made
            }

            public IWebService getWebService() {
                return new IWebService() {
                    public List<IWebMethod> getMethods() {
                        return methods;
                    }
                };
            }
        };
    }
}
