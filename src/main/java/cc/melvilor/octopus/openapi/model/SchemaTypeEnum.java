/*
 * Schema types written as lowercase JSON strings through JsonProperty, while the Java constants
 * stay uppercase.
 */
package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * schema 类型
 */
public enum SchemaTypeEnum {
	@JsonProperty("string") STRING,
	@JsonProperty("number") NUMBER,
	@JsonProperty("integer") INTEGER,
	@JsonProperty("boolean") BOOLEAN,
	@JsonProperty("array") ARRAY,
	@JsonProperty("object") OBJECT,
	@JsonProperty("null") NULL
}
