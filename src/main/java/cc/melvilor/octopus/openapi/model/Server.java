/*
 * A server entry for the document: a URL string and an optional description, both null until set.
 */
package cc.melvilor.octopus.openapi.model;

/**
 * 服务器地址
 */
public class Server {

	private String url;

	private String description;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
