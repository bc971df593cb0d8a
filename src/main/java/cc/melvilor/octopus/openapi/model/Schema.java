/*
 * Describes a data type, either inline or, through the inherited $ref, as a reference into
 * components. Schemas nest recursively: items gives the element schema of an array, and properties
 * maps each field name to its own schema. NON_DEFAULT inclusion omits every field that still
 * equals its value in a new instance, so nulls and the nullable and deprecated flags are dropped
 * while false.
 */
package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * 数据类型描述
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Schema extends AbstractReference {

	private SchemaTypeEnum type;

	private SchemaFormatEnum format;

	private String description;

	/**
	 * Named defaultValue because default is a Java keyword; the annotation restores default as the
	 * JSON key.
	 */
	@JsonProperty("default")
	private Object defaultValue;

	/**
	 * The same workaround for the enum keyword; the allowed values are kept as plain objects of
	 * any type.
	 */
	@JsonProperty("enum")
	private List<Object> enums;

	private Schema items;

	private Map<String, Schema> properties;

	private Object example;

	private boolean nullable;

	private boolean deprecated;

	public SchemaTypeEnum getType() {
		return type;
	}

	public void setType(SchemaTypeEnum type) {
		this.type = type;
	}

	public SchemaFormatEnum getFormat() {
		return format;
	}

	public void setFormat(SchemaFormatEnum format) {
		this.format = format;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<Object> getEnums() {
		return enums;
	}

	public void setEnums(List<Object> enums) {
		this.enums = enums;
	}

	public Schema getItems() {
		return items;
	}

	public void setItems(Schema items) {
		this.items = items;
	}

	public Map<String, Schema> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Schema> properties) {
		this.properties = properties;
	}

	public Object getExample() {
		return example;
	}

	public void setExample(Object example) {
		this.example = example;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}
}
