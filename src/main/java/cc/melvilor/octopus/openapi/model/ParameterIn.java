/*
 * Parameter locations; the constant names are lowercase because Jackson writes enum names as they
 * are.
 */
package cc.melvilor.octopus.openapi.model;

/**
 * 参数位置
 */
public enum ParameterIn {
	query,
	header,
	path,
	cookie
}
