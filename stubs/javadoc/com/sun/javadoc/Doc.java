/*
 * Stand-in for the com.sun.javadoc API, which left the JDK in Java 13: only the members this
 * project calls. com.sun.tools.javadoc.Main fills it through the JDK's own javadoc tool.
 */
package com.sun.javadoc;

/**
 * 带有文档注释的元素
 */
public interface Doc {

    /**
     * 注释正文，不含块标签
     */
    String commentText();

    /**
     * 指定名称（不带 @）的块标签
     */
    Tag[] tags(String tagname);
}
