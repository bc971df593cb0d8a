/*
 * Document metadata: title, description, version and an optional license, all null until set. No
 * inclusion rule is declared on this class, so null output depends on the mapper; when serialized
 * through Json, its NON_NULL setting drops unset fields.
 */
package cc.melvilor.octopus.openapi.model;

/**
 * 文档信息
 */
public class Info {

	private String title;

	private String description;

	private String version;

	private License license;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}
}
