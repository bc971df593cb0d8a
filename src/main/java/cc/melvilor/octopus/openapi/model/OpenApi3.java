/*
 * Root of the OpenAPI document, joining info, servers, paths and reusable components. Only openapi
 * has an initial value, the 3.0.3 version string. Every other field stays null until assigned, and
 * no inclusion rule on this class leaves nulls out.
 */
package cc.melvilor.octopus.openapi.model;

import java.util.List;

/**
 * OpenAPI 3 文档
 */
public class OpenApi3 {

	/**
	 * 文档遵循的 OpenAPI 版本
	 */
	private String openapi = "3.0.3";

	private Info info;

	private List<Server> servers;

	private Paths paths;

	private Components components;

	public String getOpenapi() {
		return openapi;
	}

	public void setOpenapi(String openapi) {
		this.openapi = openapi;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public List<Server> getServers() {
		return servers;
	}

	public void setServers(List<Server> servers) {
		this.servers = servers;
	}

	public Paths getPaths() {
		return paths;
	}

	public void setPaths(Paths paths) {
		this.paths = paths;
	}

	public Components getComponents() {
		return components;
	}

	public void setComponents(Components components) {
		this.components = components;
	}
}
