/*
 * Runs the JDK's legacy javadoc tool in process over the configured source directories and caches
 * the resulting ClassDoc objects by class name. scanJavaDocs parses whole package trees, while
 * scanJavaDoc looks up one class and parses its source file only on the first request for it. Both
 * go through execute, which records every returned class in the same cache. A class parsed by
 * either method is therefore found later by scanJavaDoc without running the tool again.
 */
package cc.melvilor.octopus.utils;

import cc.melvilor.octopus.service.OctopusLogging;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;

import com.sun.javadoc.ClassDoc;
import com.sun.tools.javadoc.Main;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从源代码中读取 javaDoc
 */
public class JavaDocReader {

    /**
     * 源代码目录
     */
    private final List<String> sourceDirs;

    /**
     * 已读取的类文档，类名 -> 类文档（没有源代码时为 null）
     */
    private final Map<String, ClassDoc> classDocs = new HashMap<>();

    public JavaDocReader(List<String> sourceDirs) {
        this.sourceDirs = sourceDirs;
    }

    /**
     * 读取指定包及其子包中的类文档
     *
     * @param scanPackages    扫描的包
     * @param excludePackages 排除的包
     * @param logging         javadoc 工具的输出
     * @return 类文档
     */
    public ClassDoc[] scanJavaDocs(List<String> scanPackages, List<String> excludePackages, OctopusLogging logging) {
        List<String> options = options();
        options.add("-subpackages");
        // The javadoc tool expects a colon-separated package list, so a.b and c.d become a.b:c.d;
        // -subpackages also includes every package below them.
        options.add(String.join(":", scanPackages));
        if (CollUtil.isNotEmpty(excludePackages)) {
            options.add("-exclude");
            options.add(String.join(":", excludePackages));
        }
        return execute(options, Collections.emptyList(), logging);
    }

    /**
     * 读取指定类的类文档
     *
     * @param clazz   类
     * @param logging javadoc 工具的输出
     * @return 类文档，源代码目录中没有该类时为 null
     */
    public ClassDoc scanJavaDoc(Class<?> clazz, OctopusLogging logging) {
        String className = clazz.getCanonicalName();
        if (!classDocs.containsKey(className)) {
            // Null is stored first, so a class with no source file is remembered and never
            // searched for again; execute overwrites the entry when parsing succeeds.
            classDocs.put(className, null);

            // 内部类在外部类的源文件中
            Class<?> topClass = clazz;
            // Walks up to the outermost class, because a nested class such as a.b.Outer.Inner
            // lives in a/b/Outer.java.
            while (topClass.getEnclosingClass() != null) {
                topClass = topClass.getEnclosingClass();
            }
            String sourcePath = topClass.getName().replace('.', '/') + ".java";
            // Source directories are tried in order, and the first one containing the file is
            // used.
            sourceDirs.stream()
                    .map(sourceDir -> FileUtil.file(sourceDir, sourcePath))
                    .filter(File::isFile)
                    .findFirst()
                    .ifPresent(source -> execute(options(), Collections.singletonList(source), logging));
        }
        // The lookup uses the canonical name, which writes nested classes with dots, matching the
        // qualifiedTypeName keys that execute stores.
        return classDocs.get(className);
    }

    private List<String> options() {
        List<String> options = new ArrayList<>();
        options.add("-sourcepath");
        // The directories are joined with the platform path separator, so a single -sourcepath
        // option lists all of them.
        options.add(String.join(File.pathSeparator, sourceDirs));
        options.add("-encoding");
        options.add("UTF-8");
        // 不提供项目的依赖，无法解析的类型以简单名称给出
        options.add("--ignore-source-errors");
        return options;
    }

    private ClassDoc[] execute(List<String> options, List<File> files, OctopusLogging logging) {
        StringWriter out = new StringWriter();
        ClassDoc[] result = Main.execute(out, options, files);
        // The tool's captured output is passed as a supplier, so the logger can skip building the
        // string when debug is off.
        logging.logDebug(out::toString);
        for (ClassDoc classDoc : result) {
            classDocs.put(classDoc.qualifiedTypeName(), classDoc);
        }
        return result;
    }
}
