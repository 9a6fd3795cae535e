/*
 * Parses Java source text into an AST without a project and reads a unit's package name.
 */
package com.bea.workshop.common.util.jdt;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

public final class JavaUtil
{
  private JavaUtil() {}

  public static CompilationUnit parseCompilationUnit(String source, IProgressMonitor monitor)
  {
    // With no project or unit set, names stay unresolved; createAST accepts a null monitor.
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    parser.setKind(ASTParser.K_COMPILATION_UNIT);
    parser.setSource(source.toCharArray());
    return (CompilationUnit) parser.createAST(monitor);
  }

  /**
   * The unit's package name, "" for the default package.
   */
  public static String getPackageName(CompilationUnit unit)
  {
    return unit.getPackage() == null ? "" : unit.getPackage().getName().getFullyQualifiedName();
  }
}
