/*
 * Content for one media type; it holds only the schema that describes it.
 */
package cc.melvilor.octopus.openapi.model;

/**
 * 媒体类型内容
 */
public class MediaType {

	private Schema schema;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}
