/*
 * Turns an APT mirror type declaration into a JAM class, looking the type up by qualified name in
 * the environment given at construction. build copies four things: the type's modifiers, adding
 * INTERFACE for interfaces; its class-level annotations with their explicitly set element values;
 * its methods with parameter names and types as strings; and its source file and line. The private
 * modifiers helper maps mirror modifiers onto java.lang.reflect.Modifier bits for both the class
 * and its methods.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.util.jam.JAnnotation;
import com.bea.util.jam.JClass;
import com.bea.util.jam.JMethod;
import com.bea.util.jam.JamClassBuilder;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.SourcePosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Builds JAM classes from the APT mirror declarations of a project's types; the environment
 * was made for that project.
 */
public class WlwMirrorClassBuilder extends JamClassBuilder
{
  private final AnnotationProcessorEnvironment _env;

  public WlwMirrorClassBuilder(AnnotationProcessorEnvironment env, IJavaProject javaProject)
  {
    _env = env;
  }

  /**
   * The class with its modifiers, annotations, methods and source position; null when the
   * environment does not know the type.
   */
  public JClass build(String qualifiedName)
  {
    TypeDeclaration type = _env.getTypeDeclaration(qualifiedName);
    if (type == null)
      return null;
    // Interfaces get the INTERFACE bit on top of the declared modifiers, since modifiers() never
    // sets it: a public interface yields PUBLIC | INTERFACE, that is 1 | 512 = 513.
    JClass jclass = new JClass(type.getQualifiedName(),
      modifiers(type) | (type instanceof InterfaceDeclaration ? java.lang.reflect.Modifier.INTERFACE : 0));
    for (AnnotationMirror mirror : type.getAnnotationMirrors())
    {
      AnnotationTypeDeclaration annotationType = mirror.getAnnotationType().getDeclaration();
      // An annotation whose type cannot be resolved has no declaration, so it is dropped rather
      // than added without a name.
      if (annotationType == null)
        continue;
      JAnnotation annotation = new JAnnotation(annotationType.getQualifiedName());
      // getElementValues holds only the elements written in the annotation, so defaulted members
      // are not copied onto the JAM annotation.
      for (Map.Entry<AnnotationTypeElementDeclaration, AnnotationValue> value : mirror.getElementValues().entrySet())
      {
        Object v = value.getValue().getValue();
        annotation.setValue(value.getKey().getSimpleName(),
          v instanceof EnumConstantDeclaration ? ((EnumConstantDeclaration) v).getSimpleName() : v);
      }
      jclass.addAnnotation(annotation);
    }
    // getMethods lists only the methods the type declares itself, not inherited ones.
    for (MethodDeclaration method : type.getMethods())
    {
      List<String> names = new ArrayList<String>();
      List<String> types = new ArrayList<String>();
      for (ParameterDeclaration parameter : method.getParameters())
      {
        names.add(parameter.getSimpleName());
        // Parameter types are kept as the type mirror's toString text, not as resolved classes;
        // names and types are filled in step, so names[i] belongs to types[i].
        types.add(parameter.getType().toString());
      }
      jclass.addMethod(new JMethod(method.getSimpleName(), modifiers(method),
        method.getReturnType().toString(), names.toArray(new String[0]), types.toArray(new String[0])));
    }
    SourcePosition pos = type.getPosition();
    // A type with no known position, or a position with no file, gets no source position at all.
    if (pos != null && pos.file() != null)
      jclass.setSourcePosition(pos.file().toURI(), pos.line());
    return jclass;
  }

  /**
   * Only PUBLIC, ABSTRACT, STATIC and FINAL are carried over; any other modifier adds nothing, so
   * a protected final method yields FINAL alone (16).
   */
  private static int modifiers(Declaration decl)
  {
    int result = 0;
    for (com.sun.mirror.declaration.Modifier modifier : decl.getModifiers())
    {
      switch (modifier)
      {
        case PUBLIC: result |= java.lang.reflect.Modifier.PUBLIC; break;
        case ABSTRACT: result |= java.lang.reflect.Modifier.ABSTRACT; break;
        case STATIC: result |= java.lang.reflect.Modifier.STATIC; break;
        case FINAL: result |= java.lang.reflect.Modifier.FINAL; break;
        default: break;
      }
    }
    return result;
  }
}
