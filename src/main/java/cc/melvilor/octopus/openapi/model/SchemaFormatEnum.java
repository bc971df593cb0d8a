/*
 * Schema formats; each constant's JsonProperty sets its serialized text, so FILE is written as
 * binary.
 */
package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * schema 格式
 */
public enum SchemaFormatEnum {
	@JsonProperty("int32") INT32,
	@JsonProperty("int64") INT64,
	@JsonProperty("float") FLOAT,
	@JsonProperty("double") DOUBLE,
	@JsonProperty("date-time") DATE_TIME,
	/**
	 * 上传的文件
	 */
	@JsonProperty("binary") FILE
}
