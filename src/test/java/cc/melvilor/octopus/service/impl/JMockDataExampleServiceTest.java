/*
 * Checks example generation: schemas in the example document carry generated examples whose JSON
 * types match the bean fields. A mocker registered for a class decides that class's value, also
 * inside collections.
 */
package cc.melvilor.octopus.service.impl;

import cc.melvilor.example.model.Token;

import cn.hutool.core.lang.TypeReference;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

import static cc.melvilor.octopus.OctopusTestSupport.example;
import static cc.melvilor.octopus.OctopusTestSupport.readDocument;
import static cc.melvilor.octopus.OctopusTestSupport.resolve;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JMockDataExampleServiceTest {

    @Test
    void beanSchemasOfTheDocumentCarryExamples() throws Exception {
        JsonNode document = readDocument(example());
        JsonNode response = resolve(document, document.at("/paths/~1users~1{id}/get/responses/200"));
        JsonNode user = resolve(document, response.at("/content/application~1json/schema"));

        // The schema's example is one object with a value per property, and the property schemas
        // carry their own examples as well.
        JsonNode example = user.path("example");
        assertTrue(example.path("id").isNumber());
        assertTrue(example.path("name").isTextual());
        assertTrue(example.path("email").isTextual());
        assertTrue(user.at("/properties/name/example").isTextual());
    }

    @Test
    void registeredMockerDecidesTheExampleOfItsClass() {
        JMockDataExampleService service = new JMockDataExampleService();
        Token token = new Token();
        token.setAccessToken("fixed");
        // The mocker ignores its input and always returns the same Token, so results can be
        // compared by equality.
        service.registerMocker(data -> token, Token.class);

        assertEquals("fixed", ((Token) service.mock(Token.class)).getAccessToken());
        List<?> tokens = (List<?>) service.mock(new TypeReference<List<Token>>() {
        }.getType());
        // The List<Token> is filled with the registered value, so every element equals the fixed
        // token; void yields null.
        assertTrue(!tokens.isEmpty() && tokens.stream().allMatch(token::equals));
        assertNull(service.mock(void.class));
    }
}
