/*
 * Stand-in for the JDK 8 javadoc tool (com.sun.tools.javadoc), which left the JDK in Java 13
 * together with the com.sun.javadoc API. It hands the work on to the JDK's own javadoc tool
 * (jdk.javadoc.doclet) and copies what the com.sun.javadoc types expose into plain objects.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.DocumentationTool;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * 执行 javadoc 工具，返回解析出的类文档
 */
public class Main {

    private static final ThreadLocal<List<ClassDoc>> RESULT = new ThreadLocal<>();

    /**
     * @param out     工具自身的输出
     * @param options 工具选项，例如 -sourcepath、-subpackages、-exclude、--ignore-source-errors
     * @param files   需要解析的源文件
     * @return 解析出的类（含内部类）
     */
    public static ClassDoc[] execute(Writer out, List<String> options, List<File> files) {
        // Returns the parsed classes directly. The JDK 8 tool's execute methods instead take
        // string arguments and return an int exit status.
        DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
        try (StandardJavaFileManager fileManager = tool.getStandardFileManager(null, Locale.getDefault(), StandardCharsets.UTF_8)) {
            RESULT.set(new ArrayList<>());
            tool.getTask(out, fileManager, null, CopyDoclet.class, options, fileManager.getJavaFileObjectsFromFiles(files)).call();
            return RESULT.get().toArray(new ClassDoc[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            RESULT.remove();
        }
    }

    /**
     * 在工具运行期间把元素复制为普通对象
     */
    public static class CopyDoclet implements Doclet {

        private DocletEnvironment environment;

        @Override
        public void init(Locale locale, Reporter reporter) {
        }

        @Override
        public String getName() {
            return "octopus";
        }

        @Override
        public Set<? extends Option> getSupportedOptions() {
            return Set.of();
        }

        @Override
        public SourceVersion getSupportedSourceVersion() {
            return SourceVersion.latest();
        }

        @Override
        public boolean run(DocletEnvironment environment) {
            this.environment = environment;
            for (TypeElement type : ElementFilter.typesIn(environment.getIncludedElements())) {
                RESULT.get().add(classDoc(type));
            }
            return true;
        }

        private ClassDocImpl classDoc(TypeElement type) {
            ClassDocImpl classDoc = new ClassDocImpl(type.getQualifiedName().toString(), comment(type));
            for (ExecutableElement method : ElementFilter.methodsIn(type.getEnclosedElements())) {
                if (environment.isIncluded(method)) {
                    classDoc.methods.add(new MethodDocImpl(method.getSimpleName().toString(), comment(method),
                            method.getParameters().stream()
                                    .map(p -> new ParameterImpl(p.getSimpleName().toString(), typeOf(p.asType())))
                                    .toArray(Parameter[]::new),
                            typeOf(method.getReturnType())));
                }
            }
            for (Element field : ElementFilter.fieldsIn(type.getEnclosedElements())) {
                classDoc.fields.add(new FieldDocImpl(field.getSimpleName().toString(), comment(field)));
            }
            CompilationUnitTree unit = environment.getDocTrees().getPath(type).getCompilationUnit();
            classDoc.packages.add(new PackageDocImpl("java.lang"));
            for (ImportTree importTree : unit.getImports()) {
                String name = importTree.getQualifiedIdentifier().toString();
                if (importTree.isStatic()) {
                    continue;
                }
                if (name.endsWith(".*")) {
                    classDoc.packages.add(new PackageDocImpl(name.substring(0, name.length() - 2)));
                } else {
                    classDoc.imports.add(new ClassDocImpl(name, null));
                }
            }
            return classDoc;
        }

        private String comment(Element element) {
            return environment.getElementUtils().getDocComment(element);
        }

        private Type typeOf(TypeMirror type) {
            return new TypeImpl(nameOf(environment.getTypeUtils().erasure(type)));
        }

        /**
         * 类型擦除后不带注解的名称，无法解析的类型为源代码中的简单名称
         */
        private String nameOf(TypeMirror type) {
            return switch (type.getKind()) {
                // An array keeps its '[]' suffix here, for example java.lang.String[]. The JDK 8
                // API's qualifiedTypeName drops the dimensions and reports them through
                // dimension().
                case ARRAY -> nameOf(((ArrayType) type).getComponentType()) + "[]";
                case DECLARED, ERROR -> ((TypeElement) environment.getTypeUtils().asElement(type)).getQualifiedName().toString();
                default -> type.getKind().name().toLowerCase(Locale.ROOT);
            };
        }
    }

    private record TypeImpl(String qualifiedTypeName) implements Type {
    }

    private record PackageDocImpl(String name) implements PackageDoc {
    }

    private record ParameterImpl(String name, Type type) implements Parameter {
    }

    private record TagImpl(String text) implements Tag {
    }

    private record ParamTagImpl(String text, String parameterName, String parameterComment) implements ParamTag {
    }

    /**
     * 原始注释拆分为正文与块标签，每行去除首尾空白
     */
    private static class DocImpl implements Doc {

        private final StringBuilder commentText = new StringBuilder();

        private final List<Map.Entry<String, StringBuilder>> tags = new ArrayList<>();

        DocImpl(String rawComment) {
            StringBuilder current = commentText;
            for (String line : (rawComment == null ? "" : rawComment).split("\n")) {
                line = line.strip();
                if (line.startsWith("@")) {
                    String[] nameAndText = line.substring(1).split("\\s+", 2);
                    current = new StringBuilder(nameAndText.length > 1 ? nameAndText[1] : "");
                    tags.add(new SimpleEntry<>(nameAndText[0], current));
                } else {
                    current.append(current.length() > 0 ? "\n" : "").append(line);
                }
            }
        }

        @Override
        public String commentText() {
            return commentText.toString().strip();
        }

        @Override
        public Tag[] tags(String tagname) {
            return tags.stream()
                    .filter(tag -> tag.getKey().equals(tagname))
                    .map(tag -> tag(tag.getKey(), tag.getValue().toString().strip()))
                    .toArray(Tag[]::new);
        }

        private static Tag tag(String name, String text) {
            if (!"param".equals(name)) {
                return new TagImpl(text);
            }
            String[] nameAndComment = text.split("\\s+", 2);
            return new ParamTagImpl(text, nameAndComment[0], nameAndComment.length > 1 ? nameAndComment[1] : "");
        }
    }

    private static class ClassDocImpl extends DocImpl implements ClassDoc {

        private final String qualifiedTypeName;

        private final List<MethodDoc> methods = new ArrayList<>();

        private final List<FieldDoc> fields = new ArrayList<>();

        private final List<ClassDoc> imports = new ArrayList<>();

        private final List<PackageDoc> packages = new ArrayList<>();

        ClassDocImpl(String qualifiedTypeName, String rawComment) {
            super(rawComment);
            this.qualifiedTypeName = qualifiedTypeName;
        }

        @Override
        public String qualifiedTypeName() {
            return qualifiedTypeName;
        }

        @Override
        public MethodDoc[] methods() {
            return methods.toArray(new MethodDoc[0]);
        }

        @Override
        public FieldDoc[] fields(boolean filter) {
            // The filter argument is ignored and every declared field is returned. In the JDK 8
            // API, fields(true) keeps only the fields included by the access options.
            return fields.toArray(new FieldDoc[0]);
        }

        @Override
        public ClassDoc[] importedClasses() {
            return imports.toArray(new ClassDoc[0]);
        }

        @Override
        public PackageDoc[] importedPackages() {
            return packages.toArray(new PackageDoc[0]);
        }
    }

    private static class MethodDocImpl extends DocImpl implements MethodDoc {

        private final String name;

        private final Parameter[] parameters;

        private final Type returnType;

        MethodDocImpl(String name, String rawComment, Parameter[] parameters, Type returnType) {
            super(rawComment);
            this.name = name;
            this.parameters = parameters;
            this.returnType = returnType;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public Parameter[] parameters() {
            return parameters;
        }

        @Override
        public ParamTag[] paramTags() {
            return Arrays.stream(tags("param")).map(ParamTag.class::cast).toArray(ParamTag[]::new);
        }

        @Override
        public Type returnType() {
            return returnType;
        }
    }

    private static class FieldDocImpl extends DocImpl implements FieldDoc {

        private final String name;

        FieldDocImpl(String name, String rawComment) {
            super(rawComment);
            this.name = name;
        }

        @Override
        public String name() {
            return name;
        }
    }
}
