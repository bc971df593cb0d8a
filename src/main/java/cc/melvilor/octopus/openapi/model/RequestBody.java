/*
 * A request body, given either as inline content per media type or, through the inherited $ref, as
 * a reference into components.
 */
package cc.melvilor.octopus.openapi.model;

import java.util.Map;

/**
 * 请求体
 */
public class RequestBody extends AbstractReference {

	/**
	 * 媒体类型 -> 内容
	 */
	private Map<String, MediaType> content;

	public Map<String, MediaType> getContent() {
		return content;
	}

	public void setContent(Map<String, MediaType> content) {
		this.content = content;
	}
}
