/*
 * A response with a description and content per media type. Like the other types that can be
 * referenced, it may instead carry only a $ref to a component.
 */
package cc.melvilor.octopus.openapi.model;

import java.util.Map;

/**
 * 响应
 */
public class Response extends AbstractReference {

	private String description;

	/**
	 * 媒体类型 -> 内容
	 */
	private Map<String, MediaType> content;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, MediaType> getContent() {
		return content;
	}

	public void setContent(Map<String, MediaType> content) {
		this.content = content;
	}
}
