/*
 * Stand-in for the com.sun.javadoc API, which left the JDK in Java 13: only the members this
 * project calls. com.sun.tools.javadoc.Main fills it through the JDK's own javadoc tool.
 */
package com.sun.javadoc;

/**
 * 类型
 */
public interface Type {

    /**
     * 限定名称，不含泛型参数，例如 java.util.List；无法解析的类型为其简单名称
     */
    String qualifiedTypeName();
}
