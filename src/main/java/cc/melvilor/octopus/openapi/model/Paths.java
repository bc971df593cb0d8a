package cc.melvilor.octopus.openapi.model;

import java.util.LinkedHashMap;

/**
 * 路径 -> 路径项
 */
public class Paths extends LinkedHashMap<String, PathItem> {
}
