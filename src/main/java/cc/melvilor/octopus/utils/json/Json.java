/*
 * One shared Jackson mapper, configured once. It skips null properties and writes java.time values
 * such as LocalDateTime as ISO-8601 text through JavaTimeModule instead of numeric timestamps.
 * Both methods wrap Jackson's checked exception in an unchecked IllegalStateException, so callers
 * need no try block.
 */
package cc.melvilor.octopus.utils.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * JSON 编码工具，空值不输出，日期时间输出为 ISO 字符串
 */
public class Json {

    /**
     * Class-level inclusion annotations, such as NON_EMPTY on Components or NON_DEFAULT on Schema,
     * take precedence over this NON_NULL default for their own properties.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    /**
     * 编码为 JSON 字符串
     */
    public static String encode(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("JSON 编码失败", e);
        }
    }

    /**
     * 编码为带缩进的 JSON 字符串
     */
    public static String encodePrettily(Object obj) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("JSON 编码失败", e);
        }
    }
}
