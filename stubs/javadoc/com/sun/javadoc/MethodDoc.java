/*
 * Stand-in for the com.sun.javadoc API, which left the JDK in Java 13: only the members this
 * project calls. com.sun.tools.javadoc.Main fills it through the JDK's own javadoc tool.
 */
package com.sun.javadoc;

/**
 * 方法文档
 */
public interface MethodDoc extends Doc {

    String name();

    Parameter[] parameters();

    ParamTag[] paramTags();

    Type returnType();
}
