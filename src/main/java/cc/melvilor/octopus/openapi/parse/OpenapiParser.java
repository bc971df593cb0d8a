/*
 * Reads an OpenAPI 3 document from a stream into an OpenApi3 bean through one shared Jackson
 * mapper, and on request replaces each local $ref object with the object it points to. The
 * replacement walks the whole bean graph with Utils.deepBeanProp and looks each target up in the
 * same parsed document.
 */
package cc.melvilor.octopus.openapi.parse;

import cc.melvilor.octopus.openapi.model.AbstractReference;
import cc.melvilor.octopus.openapi.model.OpenApi3;
import cc.melvilor.octopus.openapi.util.Utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.InputStream;
import java.util.TimeZone;

/**
 * Openapi解析器
 */
public class OpenapiParser {
	private static final ObjectMapper mapper;

	static {
		mapper = new ObjectMapper();
		// Comments in the input are accepted, and unknown keys are ignored instead of failing the
		// read.
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.setTimeZone(TimeZone.getDefault());
		mapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

		SimpleModule module = new SimpleModule();

		mapper.registerModule(module);
	}

	public static OpenApi3 parse(InputStream stream, boolean complete) throws Exception {
		// The caller's stream is closed when parsing ends, including when it fails.
		try (stream) {
			OpenApi3 openApi3 = mapper.readValue(stream, OpenApi3.class);

			if (complete) {
				Utils.deepBeanProp(openApi3, element -> {
					if (element instanceof AbstractReference abstractElement) {
						String ref = abstractElement.getRef();
						if (StrUtil.isNotBlank(ref) && ref.startsWith("#")) {
							// For example "#/components/schemas/User" becomes
							// "components.schemas.User", a dotted path that BeanUtil.getProperty
							// follows from the root; refs not starting with "#" are left as they
							// are.
							String expression = StrUtil.replace(StrUtil.removePrefix(ref, "#/"), "/", ".");
							return BeanUtil.getProperty(openApi3, expression);
						}
					}

					return element;
				});
			}

			return openApi3;
		}
	}
}
