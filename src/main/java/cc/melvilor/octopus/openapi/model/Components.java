/*
 * Holds the reusable OpenAPI component maps, keyed by component name. Each map is a LinkedHashMap,
 * so entries are written in the order they were added. With NON_EMPTY inclusion, Jackson omits any
 * map that has no entries, so a fresh instance serializes as an empty object. ComponentsMapper
 * reads these maps by reflection using the field names, so renaming a field breaks that lookup.
 */
package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 可复用的组件
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Components {

	/**
	 * Examples and headers accept any object as a value, and Jackson serializes whatever is stored
	 * here as it is.
	 */
	private Map<String, Object> examples = new LinkedHashMap<>();

	private Map<String, Object> headers = new LinkedHashMap<>();

	private Map<String, Parameter> parameters = new LinkedHashMap<>();

	private Map<String, RequestBody> requestBodies = new LinkedHashMap<>();

	private Map<String, Response> responses = new LinkedHashMap<>();

	private Map<String, Schema> schemas = new LinkedHashMap<>();

	public Map<String, Object> getExamples() {
		return examples;
	}

	public void setExamples(Map<String, Object> examples) {
		this.examples = examples;
	}

	public Map<String, Object> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, Object> headers) {
		this.headers = headers;
	}

	public Map<String, Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Parameter> parameters) {
		this.parameters = parameters;
	}

	public Map<String, RequestBody> getRequestBodies() {
		return requestBodies;
	}

	public void setRequestBodies(Map<String, RequestBody> requestBodies) {
		this.requestBodies = requestBodies;
	}

	public Map<String, Response> getResponses() {
		return responses;
	}

	public void setResponses(Map<String, Response> responses) {
		this.responses = responses;
	}

	public Map<String, Schema> getSchemas() {
		return schemas;
	}

	public void setSchemas(Map<String, Schema> schemas) {
		this.schemas = schemas;
	}
}
