/*
 * Parses workspace compilation units at the latest JLS level and looks things up in the resulting
 * AST: the primary class of a unit and an annotation on a declaration. The annotation lookup
 * prefers resolved bindings, so it is exact when parse was asked to resolve them, and falls back
 * to matching written names and imports when bindings are absent or recovered.
 */
package com.bea.workshop.common.ast;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reads Java sources through JDT's AST.
 */
public final class ReaderUtil
{
  private ReaderUtil() {}

  public static CompilationUnit parse(ICompilationUnit unit, boolean resolveBindings)
  {
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    parser.setKind(ASTParser.K_COMPILATION_UNIT);
    parser.setSource(unit);
    parser.setResolveBindings(resolveBindings);
    // A K_COMPILATION_UNIT parse yields a CompilationUnit, so the cast holds; no progress monitor
    // is used.
    return (CompilationUnit) parser.createAST(null);
  }

  /**
   * The top-level class named like the unit's file, else the unit's first class; null when it has
   * none.
   */
  public static TypeDeclaration getPrimaryType(CompilationUnit unit)
  {
    // A unit parsed from a string has no Java element; name is then null, equals never matches,
    // and the first class wins.
    String name = unit.getJavaElement() == null ? null
      : unit.getJavaElement().getElementName().replaceFirst("\\.java$", "");
    TypeDeclaration first = null;
    for (AbstractTypeDeclaration type : (List<AbstractTypeDeclaration>) unit.types())
    {
      // Enum, annotation-type and record declarations are skipped; interfaces are TypeDeclarations
      // and count.
      if (!(type instanceof TypeDeclaration))
        continue;
      // E.g. in Foo.java holding Bar then Foo, Foo is returned; with Bar alone, Bar.
      if (type.getName().getIdentifier().equals(name))
        return (TypeDeclaration) type;
      if (first == null)
        first = (TypeDeclaration) type;
    }
    return first;
  }

  /**
   * The annotation of the declaration whose type has that qualified name: by its binding when it
   * is resolved, else by the name as written, qualified, or simple with an import that names the
   * type or its package.
   */
  public static Annotation findAnnotationMatch(BodyDeclaration decl, String qualifiedName)
  {
    if (decl == null)
      return null;
    for (Object modifier : decl.modifiers())
    {
      if (!(modifier instanceof Annotation))
        continue;
      Annotation annotation = (Annotation) modifier;
      ITypeBinding binding = annotation.resolveTypeBinding();
      // A recovered binding stands for a type the resolver could not find, so it falls through to
      // name matching like a missing one.
      if (binding != null && !binding.isRecovered())
      {
        if (qualifiedName.equals(binding.getQualifiedName()))
          return annotation;
        // A real binding that doesn't match settles it: that annotation gets no name fallback.
        continue;
      }
      String written = annotation.getTypeName().getFullyQualifiedName();
      // E.g. for javax.jws.WebService, @javax.jws.WebService matches directly, and @WebService
      // matches with import javax.jws.WebService or import javax.jws.*.
      if (written.equals(qualifiedName) || isImported(decl.getRoot(), written, qualifiedName))
        return annotation;
    }
    return null;
  }

  private static boolean isImported(ASTNode root, String simpleName, String qualifiedName)
  {
    if (!(root instanceof CompilationUnit) || !qualifiedName.endsWith('.' + simpleName))
      return false;
    // pkg is the qualified name minus the dot and written name, e.g. javax.jws from
    // javax.jws.WebService and WebService.
    String pkg = qualifiedName.substring(0, qualifiedName.length() - simpleName.length() - 1);
    for (ImportDeclaration imp : (List<ImportDeclaration>) ((CompilationUnit) root).imports())
    {
      String name = imp.getName().getFullyQualifiedName();
      // Static imports never match; an on-demand import must name the package, a single-type
      // import the full name.
      if (!imp.isStatic() && (imp.isOnDemand() ? name.equals(pkg) : name.equals(qualifiedName)))
        return true;
    }
    return false;
  }
}
