/*
 * Parses the document from the example run with OpenapiParser in both modes. With complete true,
 * $ref objects are replaced by the components they point to, including a schema that refers to
 * itself. With false, the references stay as plain ref strings and the referenced fields stay
 * empty.
 */
package cc.melvilor.octopus.openapi.parse;

import cc.melvilor.octopus.openapi.model.OpenApi3;
import cc.melvilor.octopus.openapi.model.Parameter;
import cc.melvilor.octopus.openapi.model.ParameterIn;
import cc.melvilor.octopus.openapi.model.Response;
import cc.melvilor.octopus.openapi.model.Schema;
import cc.melvilor.octopus.openapi.model.SchemaFormatEnum;
import cc.melvilor.octopus.openapi.model.SchemaTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static cc.melvilor.octopus.OctopusTestSupport.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class OpenapiParserTest {

    private OpenApi3 parse(boolean complete) throws Exception {
        return OpenapiParser.parse(new FileInputStream(example().resolve("target/octopus/octopus-openapi3.json").toFile()), complete);
    }

    @Test
    void completeParseReplacesReferencesWithTheirObjects() throws Exception {
        OpenApi3 openApi3 = parse(true);

        Parameter id = openApi3.getPaths().get("/users/{id}").getGet().getParameters().get(0);
        assertNull(id.getRef());
        assertEquals(ParameterIn.path, id.getIn());
        assertEquals(SchemaTypeEnum.INTEGER, id.getSchema().getType());
        assertEquals(SchemaFormatEnum.INT64, id.getSchema().getFormat());
        // The responses map is looked up with the integer 201, so the test expects status codes as
        // integer keys.
        Response response = openApi3.getPaths().get("/users").getPost().getResponses().get(201);
        assertEquals("新增的用户", response.getDescription());
        assertEquals("用户名", response.getContent().get("application/json").getSchema().getProperties().get("name").getDescription());
        assertEquals(SchemaTypeEnum.STRING, openApi3.getPaths().get("/users/login").getPost().getRequestBody()
                .getContent().get("application/x-www-form-urlencoded").getSchema().getProperties().get("username").getType());
    }

    @Test
    void completeParseResolvesSelfReferencingSchema() throws Exception {
        // Node's children items point back at Node itself, a cycle that complete parsing must
        // resolve without looping.
        String spec = "{\"openapi\":\"3.0.3\",\"components\":{\"schemas\":{\"Node\":{\"type\":\"object\","
                + "\"properties\":{\"children\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/components/schemas/Node\"}}}}}}}";
        OpenApi3 openApi3 = OpenapiParser.parse(new ByteArrayInputStream(spec.getBytes(StandardCharsets.UTF_8)), true);

        Schema node = openApi3.getComponents().getSchemas().get("Node");
        // assertSame requires the resolved items to be the very Node instance held in components,
        // not a copy.
        assertSame(node, node.getProperties().get("children").getItems());
    }

    @Test
    void plainParseKeepsReferences() throws Exception {
        OpenApi3 openApi3 = parse(false);

        Parameter id = openApi3.getPaths().get("/users/{id}").getGet().getParameters().get(0);
        // With complete false the parameter keeps only its ref, so in stays null.
        assertEquals("#/components/parameters/UserController_get_arg0", id.getRef());
        assertNull(id.getIn());
        assertEquals("#/components/responses/UserController_create",
                openApi3.getPaths().get("/users").getPost().getResponses().get(201).getRef());
    }
}
