/*
 * Groups the operations registered on a single path. Each HTTP method has one field, so a path
 * holds at most one operation per method, and setting a method again replaces the earlier
 * operation. Methods without an operation stay null. No inclusion rule is declared here, so
 * whether those nulls are written depends on the mapper, and Json's NON_NULL setting drops them.
 */
package cc.melvilor.octopus.openapi.model;

/**
 * 一个路径上的各请求方法操作，字段名即小写的请求方法名
 */
public class PathItem {

	private Operation get;

	private Operation head;

	private Operation post;

	private Operation put;

	private Operation patch;

	private Operation delete;

	private Operation options;

	private Operation trace;

	public Operation getGet() {
		return get;
	}

	public void setGet(Operation get) {
		this.get = get;
	}

	public Operation getHead() {
		return head;
	}

	public void setHead(Operation head) {
		this.head = head;
	}

	public Operation getPost() {
		return post;
	}

	public void setPost(Operation post) {
		this.post = post;
	}

	public Operation getPut() {
		return put;
	}

	public void setPut(Operation put) {
		this.put = put;
	}

	public Operation getPatch() {
		return patch;
	}

	public void setPatch(Operation patch) {
		this.patch = patch;
	}

	public Operation getDelete() {
		return delete;
	}

	public void setDelete(Operation delete) {
		this.delete = delete;
	}

	public Operation getOptions() {
		return options;
	}

	public void setOptions(Operation options) {
		this.options = options;
	}

	public Operation getTrace() {
		return trace;
	}

	public void setTrace(Operation trace) {
		this.trace = trace;
	}
}
