/*
 * A URLClassLoader that starts with no URLs and receives the project's directories and jars
 * through addClasspath. It first delegates to the given parent, as URLClassLoader does. Its
 * findClass also accepts the type names javadoc produces, which are not JVM binary names.
 */
package cc.melvilor.octopus.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ClassLoaderUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 加载当前项目编译结果与依赖的类加载器
 */
public class OctopusClassLoader extends URLClassLoader {

    public OctopusClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    /**
     * 添加类路径
     *
     * @param path 目录或 jar 文件
     */
    public void addClasspath(String path) {
        addURL(URLUtil.getURL(FileUtil.file(path)));
    }

    /**
     * 类路径中没有时，再按 javaDoc 给出的类型名称查找：基本类型（int）、数组（java.lang.String[]）与内部类（a.b.Outer.Inner）
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            Class<?> primitiveClass = ClassLoaderUtil.loadPrimitiveClass(name);
            if (primitiveClass != null) {
                return primitiveClass;
            }
            if (name.endsWith("[]")) {
                // An array is loaded by stripping one [] and calling arrayType, so int[][]
                // recurses twice down to int.
                return loadClass(StrUtil.removeSuffix(name, "[]")).arrayType();
            }
            if (name.contains(".")) {
                // The last dot is treated as a nested-class separator, and deeper nesting is
                // reached by recursion: a.b.Outer.Mid.Inner tries a.b.Outer.Mid$Inner, then
                // a.b.Outer$Mid$Inner.
                return loadClass(StrUtil.subBefore(name, ".", true) + "$" + StrUtil.subAfter(name, ".", true));
            }
            throw e;
        }
    }
}
