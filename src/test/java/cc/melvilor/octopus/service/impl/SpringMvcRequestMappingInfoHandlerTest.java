/*
 * Generates a document once for the RuleController fixture in a temporary project and checks how
 * Spring MVC mappings become OpenAPI: combined class and method paths, response codes, route
 * conditions as parameters, parameter matching by type, self-referencing beans and form bodies.
 * Some tests read the shared example run instead. One test calls JavaDocReader and OctopusUtils
 * directly to check type lookup by source name.
 */
package cc.melvilor.octopus.service.impl;

import cc.melvilor.octopus.fixture.RuleController;
import cc.melvilor.octopus.mojo.LocalOctopusMojo;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.utils.Holder;
import cc.melvilor.octopus.utils.JavaDocReader;
import cc.melvilor.octopus.utils.OctopusUtils;

import cn.hutool.core.io.FileUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.javadoc.ClassDoc;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpStatus;

import static cc.melvilor.octopus.OctopusTestSupport.FIXTURE_SOURCES;
import static cc.melvilor.octopus.OctopusTestSupport.configure;
import static cc.melvilor.octopus.OctopusTestSupport.example;
import static cc.melvilor.octopus.OctopusTestSupport.project;
import static cc.melvilor.octopus.OctopusTestSupport.readDocument;
import static cc.melvilor.octopus.OctopusTestSupport.resolve;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 路由规则：以 fixture.RuleController 生成的文档验证
 */
class SpringMvcRequestMappingInfoHandlerTest {

    static JsonNode document;

    @BeforeAll
    static void generate(@TempDir Path basedir) throws Exception {
        String conf = basedir.resolve("octopusConf.yml").toString();
        // The config scans the fixture package of the test sources.
        FileUtil.writeUtf8String("scanPackages:\n  - cc.melvilor.octopus.fixture\n", conf);
        configure(new LocalOctopusMojo(), project(basedir, FIXTURE_SOURCES, "fixture"), conf).execute();
        document = readDocument(basedir);
    }

    @Test
    void combinesEveryClassPathWithEveryMethodPathAndMethod() {
        // Two class paths times two method paths give four routes, and each is expected under both
        // GET and POST.
        for (String path : List.of("/a/x", "/a/y", "/b/x", "/b/y")) {
            // get(path) is used instead of at() because the key contains '/', which at() would
            // need escaped as '~1'.
            JsonNode pathItem = document.at("/paths").get(path);
            assertEquals("组合路径", pathItem.at("/get/summary").asText(), path);
            assertEquals("组合路径", pathItem.at("/post/summary").asText(), path);
        }
    }

    @Test
    void derivesStatusCodesFromAnnotationMethodAndReturnType() {
        // 一个方法的各请求方法只带自己的响应码
        assertEquals(List.of("200"), codes("/a/x", "get"));
        // The same handler gives 200 under GET and 201 under POST, and each list must hold exactly
        // one code.
        assertEquals(List.of("201"), codes("/a/x", "post"));
        assertEquals(List.of("202"), codes("/a/status", "post"));
        assertEquals(List.of("204"), codes("/a/items/{id}", "delete"));
        assertEquals(List.of("202"), codes("/a/items", "put"));
        assertEquals(List.of("200"), codes("/a/items", "patch"));
    }

    @Test
    void turnsRouteConditionsIntoParameters() {
        // The '?type=vip' param condition stays part of the path key.
        JsonNode pathItem = document.at("/paths").get("/a/conditions?type=vip");
        List<JsonNode> parameters = new ArrayList<>();
        // Any parameter may be a $ref, so all of them are resolved before their names are read.
        pathItem.at("/get/parameters").forEach(p -> parameters.add(resolve(document, p)));

        // Expected order: the header condition first, then content-type and accept, then the query
        // condition.
        assertEquals(List.of("X-Tenant", "content-type", "accept", "type"),
                parameters.stream().map(p -> p.path("name").asText()).toList());
        assertEquals("header", parameters.get(0).path("in").asText());
        assertEquals("1", parameters.get(0).at("/schema/default").asText());
        // The content-type parameter at index 1 is expected to have no schema.
        assertFalse(parameters.get(1).has("schema"));
        assertEquals("query", parameters.get(3).path("in").asText());
        assertEquals("vip", parameters.get(3).at("/schema/example").asText());
        // The type=vip condition becomes a required query parameter with vip as its example.
        assertTrue(parameters.get(3).path("required").asBoolean());
    }

    @Test
    void matchesMethodsWithPrimitiveArrayAndNestedParameterTypes() {
        JsonNode items = document.at("/paths").get("/a/items");
        // The parameter is resolved, and then its schema is resolved too, since either may be a
        // $ref.
        JsonNode id = resolve(document, document.at("/paths").get("/a/items/{id}").at("/delete/parameters/0"));
        assertEquals("编号", id.path("description").asText());
        assertEquals("int64", resolve(document, id.path("schema")).path("format").asText());

        JsonNode ids = resolve(document, items.at("/get/parameters/0/schema"));
        assertEquals("array", ids.path("type").asText());
        assertEquals("int32", ids.at("/items/format").asText());

        JsonNode body = resolve(document, items.at("/put/requestBody"));
        JsonNode item = resolve(document, body.at("/content/application~1json/schema"));
        assertEquals("条目名称", item.at("/properties/name/description").asText());
    }

    @Test
    void findsImportedArrayAndNestedTypesBySourceName() throws Exception {
        // Reads the fixture controller's javadoc from its source, with logging turned off.
        ClassDoc classDoc = new JavaDocReader(List.of(FIXTURE_SOURCES)).scanJavaDoc(RuleController.class, new OctopusLogging.NotOutputLogging());
        // possibleTypes needs a class loader from Holder. It is cleared in finally, so no loader
        // is left behind even when an assertion fails.
        Holder.setClassLoader(getClass().getClassLoader());
        try {
            // Source names as written in the fixture, an array and a nested type, must each map to
            // exactly one class.
            assertEquals(List.of(HttpStatus[].class), OctopusUtils.possibleTypes(classDoc, "HttpStatus[]"));
            assertEquals(List.of(HttpStatus.Series.class), OctopusUtils.possibleTypes(classDoc, "HttpStatus.Series"));
        } finally {
            Holder.clear();
        }
    }

    @Test
    void expandsSelfReferencingBeanOnlyOnce() {
        JsonNode body = resolve(document, document.at("/paths").get("/a/items").at("/put/requestBody"));
        JsonNode children = resolve(document, body.at("/content/application~1json/schema")).at("/properties/children");

        assertEquals("array", children.path("type").asText());
        // The self-referencing item under children is expanded only as a bare object with no
        // properties, which ends the recursion after one level.
        assertEquals("object", children.at("/items/type").asText());
        assertTrue(children.at("/items/properties").isEmpty());
    }

    @Test
    void keepsFirstOfSameNamedFormParameters() {
        JsonNode body = resolve(document, document.at("/paths").get("/a/forms").at("/post/requestBody"));
        JsonNode schema = resolve(document, body.at("/content/application~1x-www-form-urlencoded/schema"));

        // The property names are sorted before comparing. When two form parameters share a name,
        // the first one's description is kept, as the check below shows.
        assertEquals(List.of("children", "name"), names(schema.path("properties").fieldNames()));
        assertEquals("名称", resolve(document, schema.at("/properties/name")).path("description").asText());
    }

    @Test
    void formPostBodyHoldsItsFormParameters() throws Exception {
        JsonNode example = readDocument(example());
        JsonNode body = resolve(example, example.at("/paths/~1users~1login/post/requestBody"));
        JsonNode schema = resolve(example, body.at("/content/application~1x-www-form-urlencoded/schema"));

        // The login form body holds exactly the username and password fields.
        assertEquals(List.of("password", "username"), names(schema.path("properties").fieldNames()));
    }

    @Test
    void flattensBeanQueryIntoItsProperties() throws Exception {
        JsonNode example = readDocument(example());
        List<String> parameters = new ArrayList<>();
        example.at("/paths/~1users/get/parameters").forEach(p -> parameters.add(resolve(example, p).path("name").asText()));

        // A bean used as a query is replaced by its properties page and size, in that order.
        assertEquals(List.of("page", "size"), parameters);
    }

    private List<String> names(Iterator<String> names) {
        List<String> list = new ArrayList<>();
        names.forEachRemaining(list::add);
        // Sorted, so comparisons do not depend on the JSON field order.
        return list.stream().sorted().toList();
    }

    private List<String> codes(String path, String method) {
        List<String> codes = new ArrayList<>();
        // Unlike names(), this keeps the status codes in document order.
        document.at("/paths").get(path).get(method).get("responses").fieldNames().forEachRemaining(codes::add);
        return codes;
    }
}
