/*
 * Stand-in for the com.sun.javadoc API, which left the JDK in Java 13: only the members this
 * project calls. com.sun.tools.javadoc.Main fills it through the JDK's own javadoc tool.
 */
package com.sun.javadoc;

/**
 * 类文档
 */
public interface ClassDoc extends Doc, Type {

    MethodDoc[] methods();

    FieldDoc[] fields(boolean filter);

    /**
     * 单类型导入的类
     */
    ClassDoc[] importedClasses();

    /**
     * 按需导入的包，含隐式导入的 java.lang
     */
    PackageDoc[] importedPackages();
}
