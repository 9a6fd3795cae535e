/*
 * Reads the members of one annotation type from JDT AST declarations. getAttribute names a member,
 * findAnnotation finds an annotation of that type on a declaration, and getValue takes the
 * member's value from that annotation as source text, so the annotation must be found first and
 * then passed in.
 */
package com.bea.workshop.webservices.core.model.reader;

import com.bea.workshop.common.ast.ReaderUtil;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;

/**
 * An annotation type, read from the AST of the declarations that carry it.
 */
public class ASTAnnotation {

    private final String _qualifiedName;

    public ASTAnnotation(String qualifiedName) {
        _qualifiedName = qualifiedName;
    }

    public Attribute getAttribute(String name) {
        return new Attribute(name);
    }

    /**
     * One member of the annotation type.
     */
    public class Attribute {

        private final String _name;

        private Attribute(String name) {
            _name = name;
        }

        public Annotation findAnnotation(BodyDeclaration decl) {
            return ReaderUtil.findAnnotationMatch(decl, _qualifiedName);
        }

        /**
         * The member's value as written, null when the annotation or the value is missing.
         */
        public String getValue(Annotation annotation) {
            // The shorthand @A(x) sets only the member named value, so asking it for any other
            // name gives null.
            if (annotation instanceof SingleMemberAnnotation && "value".equals(_name))
                return ((SingleMemberAnnotation) annotation).getValue().toString();
            // Marker annotations such as @A fall through both checks and give null, as does a
            // member left at its default.
            if (annotation instanceof NormalAnnotation) {
                for (Object o : ((NormalAnnotation) annotation).values()) {
                    MemberValuePair pair = (MemberValuePair) o;
                    // The first pair whose member name matches wins.
                    if (_name.equals(pair.getName().getIdentifier()))
                        return pair.getValue().toString();
                }
            }
            return null;
        }
    }
}
