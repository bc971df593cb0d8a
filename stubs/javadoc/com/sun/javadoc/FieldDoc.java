/*
 * Stand-in for the com.sun.javadoc API, which left the JDK in Java 13: only the members this
 * project calls. com.sun.tools.javadoc.Main fills it through the JDK's own javadoc tool.
 */
package com.sun.javadoc;

/**
 * 字段文档
 */
public interface FieldDoc extends Doc {

    String name();
}
