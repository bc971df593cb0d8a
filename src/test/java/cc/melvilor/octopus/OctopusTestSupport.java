/*
 * Plays Maven's role in tests: it builds a MavenProject around a base directory and a source
 * folder, injects the mojo parameters project, includeArtifacts and conf, and reads back the
 * OpenAPI JSON that the local goal writes. example() runs the local goal on the example project
 * once per test JVM and caches the directory, so every test that only reads that output shares one
 * run. resolve follows one $ref within the same document.
 */
package cc.melvilor.octopus;

import cc.melvilor.octopus.mojo.GenericOctopusMojo;
import cc.melvilor.octopus.mojo.LocalOctopusMojo;

import cn.hutool.core.io.FileUtil;

import cn.hutool.core.util.ReflectUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.apache.maven.model.License;
import org.apache.maven.project.MavenProject;

/**
 * 测试中扮演 Maven：构造项目，注入插件参数
 */
public final class OctopusTestSupport {

    /**
     * 示例项目的源代码，已作为测试源代码编译到 target/test-classes
     */
    public static final String EXAMPLE_SOURCES = new File("example/src/main/java").getAbsolutePath();

    /**
     * These paths are made absolute against the working directory when the class loads, so tests
     * must run from the module root.
     */
    public static final String EXAMPLE_CONF = new File("example/octopusConf.yml").getAbsolutePath();

    /**
     * 测试夹具的源代码
     */
    public static final String FIXTURE_SOURCES = new File("src/test/java").getAbsolutePath();

    private static Path example;

    private OctopusTestSupport() {
    }

    /**
     * 对示例项目执行一次 local 目标（同一测试进程内共用），返回其项目目录
     */
    public static synchronized Path example() throws Exception {
        // The null check sits inside the synchronized method, so concurrent callers run the goal
        // at most once. The cache is set only after execute returns, so a failed run leaves it
        // null and the next call tries again.
        if (example == null) {
            Path basedir = new File("target/example-run").toPath().toAbsolutePath();
            // Deletes output left by an earlier test JVM, so the document reflects this run only.
            FileUtil.del(basedir);
            MavenProject project = project(basedir, EXAMPLE_SOURCES, "octopus-example");
            project.setDescription("用户服务示例");
            License license = new License();
            license.setName("Apache-2.0");
            project.getLicenses().add(license);
            configure(new LocalOctopusMojo(), project, EXAMPLE_CONF).execute();
            example = basedir;
        }
        return example;
    }

    public static MavenProject project(Path basedir, String sourceDirectory, String artifactId) {
        MavenProject project = new MavenProject();
        project.setGroupId("cc.melvilor");
        project.setArtifactId(artifactId);
        project.setVersion("1.0.0");
        project.setName(artifactId);
        project.setFile(basedir.resolve("pom.xml").toFile());
        project.getBuild().setSourceDirectory(sourceDirectory);
        project.getBuild().setOutputDirectory(new File("target/test-classes").getAbsolutePath());
        return project;
    }

    /**
     * 注入插件参数：includeArtifacts 为项目自身，conf 为指定的配置文件
     */
    public static <T extends GenericOctopusMojo> T configure(T mojo, MavenProject project, String conf) {
        mojo.project = project;
        // The include list names only the project's own artifactId, so the include filter passes
        // it; tests that need other values overwrite the field afterwards.
        ReflectUtil.setFieldValue(mojo, "includeArtifacts", List.of(project.getArtifactId()));
        ReflectUtil.setFieldValue(mojo, "conf", conf);
        return mojo;
    }

    /**
     * 执行 local 目标后写出的文档
     */
    public static JsonNode readDocument(Path basedir) throws Exception {
        return new ObjectMapper().readTree(new File(basedir.toFile(), "target/octopus/octopus-openapi3.json"));
    }

    /**
     * 解析 $ref，非引用时返回其本身
     */
    public static JsonNode resolve(JsonNode document, JsonNode node) {
        // substring(1) drops the leading '#', so '#/components/schemas/User' becomes a JSON
        // Pointer for at(). Only one level is followed, so callers nest resolve when a ref points
        // to another ref.
        return node.has("$ref") ? document.at(node.get("$ref").asText().substring(1)) : node;
    }
}
