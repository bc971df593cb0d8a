/*
 * One HTTP operation on a path: tags, summary, description, parameters, request body, responses
 * keyed by status code, and a deprecation flag. Class-level NON_DEFAULT inclusion skips every
 * field that still equals its value in a freshly constructed Operation, which means nulls and a
 * false deprecated flag. An empty list differs from the null default, so it is still written.
 */
package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * 一个请求方法上的操作
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Operation {

	private List<String> tags;

	private String summary;

	private String description;

	private List<Parameter> parameters;

	private RequestBody requestBody;

	private Responses responses;

	/**
	 * A primitive that starts false, a value NON_DEFAULT suppresses, so the deprecated key appears
	 * only after it is set to true.
	 */
	private boolean deprecated;

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public RequestBody getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(RequestBody requestBody) {
		this.requestBody = requestBody;
	}

	public Responses getResponses() {
		return responses;
	}

	public void setResponses(Responses responses) {
		this.responses = responses;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}
}
