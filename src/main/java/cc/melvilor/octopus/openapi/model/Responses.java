package cc.melvilor.octopus.openapi.model;

import java.util.LinkedHashMap;

/**
 * 响应状态码 -> 响应
 */
public class Responses extends LinkedHashMap<Integer, Response> {
}
