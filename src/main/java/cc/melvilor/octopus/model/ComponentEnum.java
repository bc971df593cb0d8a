package cc.melvilor.octopus.model;

/**
 * 组件注册表枚举
 */
public enum ComponentEnum {

    /**
     * 示例
     */
    EXAMPLES,

    /**
     * 请求头
     */
    HEADERS,

    /**
     * query/cookie/path 解析得出的参数
     */
    PARAMETERS,

    /**
     * 请求体解析得出的类型
     */
    REQUEST_BODY,

    /**
     * 返回体解析得出的类型
     */
    RESPONSES,

    /**
     * 类型
     */
    SCHEMAS

}
