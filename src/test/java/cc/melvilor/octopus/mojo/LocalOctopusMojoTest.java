/*
 * Drives LocalOctopusMojo through OctopusTestSupport and checks what it produces: the OpenAPI
 * document and Redoc page of the shared example run, the include and exclude artifact filters,
 * defaults when conf is null, and the error for an unreadable config file. Every test except the
 * first uses a JUnit temporary directory as the project base, so its output never touches the
 * shared example run.
 */
package cc.melvilor.octopus.mojo;

import cc.melvilor.octopus.model.OctopusConf;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReflectUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Path;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cc.melvilor.octopus.OctopusTestSupport.EXAMPLE_CONF;
import static cc.melvilor.octopus.OctopusTestSupport.EXAMPLE_SOURCES;
import static cc.melvilor.octopus.OctopusTestSupport.FIXTURE_SOURCES;
import static cc.melvilor.octopus.OctopusTestSupport.configure;
import static cc.melvilor.octopus.OctopusTestSupport.example;
import static cc.melvilor.octopus.OctopusTestSupport.project;
import static cc.melvilor.octopus.OctopusTestSupport.readDocument;
import static cc.melvilor.octopus.OctopusTestSupport.resolve;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocalOctopusMojoTest {

    /**
     * A fresh directory per test method, so the existence checks see only that test's output.
     */
    @TempDir
    Path basedir;

    @Test
    void writesDocumentAndRedocPageOfTheExample() throws Exception {
        Path run = example();

        JsonNode document = readDocument(run);
        assertEquals("3.0.3", document.path("openapi").asText());
        assertEquals("用户服务", document.at("/info/title").asText());
        assertEquals("用户服务示例", document.at("/info/description").asText());
        assertEquals("Apache-2.0", document.at("/info/license/name").asText());
        assertEquals("http://localhost:8080", document.at("/servers/0/url").asText());

        // '~1' is the JSON Pointer escape for '/', so this addresses the get operation under
        // paths['/users/{id}'].
        JsonNode get = document.at("/paths/~1users~1{id}/get");
        assertEquals("查询用户", get.path("summary").asText());
        assertEquals("按编号查询一个用户", get.path("description").asText());
        assertEquals("用户管理", get.at("/tags/0").asText());
        // Parameter 0 may be a $ref into components, so it is resolved before reading; parameter 1
        // is expected inline and is read directly.
        JsonNode id = resolve(document, get.at("/parameters/0"));
        assertEquals("id", id.path("name").asText());
        assertEquals("path", id.path("in").asText());
        assertEquals("用户编号", id.path("description").asText());
        assertEquals("detail", get.at("/parameters/1/name").asText());
        assertEquals("query", get.at("/parameters/1/in").asText());
        // Two resolves are needed: the response may be a ref into components/responses, and its
        // schema a ref into components/schemas.
        JsonNode user = resolve(document, resolve(document, get.at("/responses/200")).at("/content/application~1json/schema"));
        assertEquals("用户名", user.at("/properties/name/description").asText());
        assertTrue(user.at("/properties/registeredAt/example").isTextual());

        JsonNode login = document.at("/paths/~1users~1login/post");
        assertEquals("登录", login.path("summary").asText());
        assertEquals("以表单提交用户名和密码", login.path("description").asText());
        assertTrue(login.at("/responses").has("201"));
        JsonNode create = resolve(document, document.at("/paths/~1users/post/requestBody"));
        assertTrue(create.at("/content").has("application/json"));
        JsonNode upload = resolve(document, document.at("/paths/~1users~1{id}~1avatar/post/requestBody"));
        assertTrue(upload.at("/content").has("multipart/form-data"));

        String page = FileUtil.readUtf8String(run.resolve("target/octopus/redoc/index.html").toFile());
        assertTrue(page.contains("<title>用户服务</title>"));
        // The page embeds the document JSON in its Redoc.init call, and the {jsScript} placeholder
        // must be gone once it is filled in.
        assertTrue(page.contains("Redoc.init({\"openapi\":\"3.0.3\""));
        assertFalse(page.contains("{jsScript}"));
    }

    @Test
    void skipsModulesNotIncludedOrExcluded() throws Exception {
        MavenProject project = project(basedir, EXAMPLE_SOURCES, "octopus-example");
        LocalOctopusMojo notIncluded = configure(new LocalOctopusMojo(), project, EXAMPLE_CONF);
        // Overwrites the list set by configure, so 'octopus-example' no longer passes the include
        // filter.
        ReflectUtil.setFieldValue(notIncluded, "includeArtifacts", List.of("other"));
        notIncluded.execute();

        LocalOctopusMojo excluded = configure(new LocalOctopusMojo(), project, EXAMPLE_CONF);
        ReflectUtil.setFieldValue(excluded, "excludeArtifacts", List.of("octopus-example"));
        excluded.execute();

        // Neither mojo may create the target directory; both runs share this one assertion, so
        // output from either one fails it.
        assertFalse(basedir.resolve("target").toFile().exists());
    }

    @Test
    void runsEveryModuleWhenIncludeArtifactsIsUnset() throws Exception {
        LocalOctopusMojo mojo = configure(new LocalOctopusMojo(), project(basedir, EXAMPLE_SOURCES, "octopus-example"), EXAMPLE_CONF);
        // Unlike the list that configure sets, null means every artifact passes the include
        // filter.
        ReflectUtil.setFieldValue(mojo, "includeArtifacts", null);
        mojo.execute();

        assertTrue(basedir.resolve("target/octopus/octopus-openapi3.json").toFile().isFile());
    }

    @Test
    void fillsDefaultsWithoutConfigFile() throws Exception {
        // With conf null the mojo looks for octopusConf.yml in the base directory (see
        // failsOnUnreadableConfigFile). None exists here, so every value comes from defaults.
        LocalOctopusMojo mojo = configure(new LocalOctopusMojo(), project(basedir, EXAMPLE_SOURCES, "octopus-example"), null);

        OctopusConf conf = mojo.loadConfigFile();

        // The default output path is derived from the project's base directory, and loading
        // creates the directory as a side effect.
        assertEquals(FileUtil.normalize(basedir.resolve("target/octopus").toString()), conf.getOutputPath());
        assertTrue(basedir.resolve("target/octopus").toFile().isDirectory());
        // The packages are sorted so the check does not depend on the order the scan returns them.
        assertEquals(List.of("cc.melvilor.example.controller", "cc.melvilor.example.model"), conf.getScanPackages().stream().sorted().toList());
        // 同一次构建中的下一个模块不沿用上一个模块的默认值
        Path other = basedir.resolve("other");
        // The fixture sources under src/test/java must yield the single package
        // cc.melvilor.octopus, not the example's packages.
        OctopusConf otherConf = configure(new LocalOctopusMojo(), project(other, FIXTURE_SOURCES, "fixture"), null).loadConfigFile();
        assertEquals(FileUtil.normalize(other.resolve("target/octopus").toString()), otherConf.getOutputPath());
        assertEquals(List.of("cc.melvilor.octopus"), otherConf.getScanPackages());
    }

    @Test
    void failsOnUnreadableConfigFile() {
        // An unknown key makes the file unreadable to the mojo; it is placed where the default
        // lookup finds it.
        FileUtil.writeUtf8String("unknownKey: 1\n", basedir.resolve("octopusConf.yml").toFile());
        LocalOctopusMojo mojo = configure(new LocalOctopusMojo(), project(basedir, EXAMPLE_SOURCES, "octopus-example"), null);

        MojoExecutionException e = assertThrows(MojoExecutionException.class, mojo::execute);
        // Only the generic top-level message is checked, not the cause.
        assertEquals("执行失败", e.getMessage());
    }
}
