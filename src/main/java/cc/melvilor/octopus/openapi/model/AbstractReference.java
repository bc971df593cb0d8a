package cc.melvilor.octopus.openapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 可被引用的对象，设置了 $ref 时表示对 components 中组件的引用
 */
public abstract class AbstractReference {

	/**
	 * 引用地址，例如 #/components/schemas/User
	 */
	@JsonProperty("$ref")
	private String ref;

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
