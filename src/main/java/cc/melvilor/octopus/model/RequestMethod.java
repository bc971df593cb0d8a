/*
 * HTTP methods a Spring MVC route may be mapped to.
 */
package cc.melvilor.octopus.model;

/**
* 请求方法
*/
public enum RequestMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE

}
