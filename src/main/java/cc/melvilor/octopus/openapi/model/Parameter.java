/*
 * A request parameter defined inline, or, through the inherited $ref, a pointer to a shared
 * parameter in components. NON_DEFAULT inclusion leaves out fields equal to those of a new
 * instance, so nulls are not written, and neither are required, deprecated or allowEmptyValue
 * while they are false.
 */
package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 请求参数
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Parameter extends AbstractReference {

	private String name;

	/**
	 * Written using the enum constant's name, which is why ParameterIn spells its constants in
	 * lowercase.
	 */
	private ParameterIn in;

	private String description;

	private boolean required;

	private boolean deprecated;

	private boolean allowEmptyValue;

	private Schema schema;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParameterIn getIn() {
		return in;
	}

	public void setIn(ParameterIn in) {
		this.in = in;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public boolean isAllowEmptyValue() {
		return allowEmptyValue;
	}

	public void setAllowEmptyValue(boolean allowEmptyValue) {
		this.allowEmptyValue = allowEmptyValue;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
