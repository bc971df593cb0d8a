/*
 * Holds the mapping attributes of one Spring MVC route and turns its params, headers, consumes and
 * produces conditions into OpenAPI parameters. Each condition string goes through
 * parseToParameterMapper, which caches the Parameter built by parseToParameter in the shared
 * components mapper under PARAMETERS, keyed by the raw string. paramsToParameters feeds
 * paramsToQueryStr, and headerToParameters adds fixed content-type and accept headers. All of
 * these need Holder to supply the components mapper.
 */
package cc.melvilor.octopus.model;

import cc.melvilor.octopus.openapi.model.Parameter;
import cc.melvilor.octopus.openapi.model.ParameterIn;
import cc.melvilor.octopus.openapi.model.Schema;
import cc.melvilor.octopus.openapi.model.SchemaTypeEnum;
import cc.melvilor.octopus.utils.ComponentsMapper;
import cc.melvilor.octopus.utils.Holder;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * spring mvc 路由属性信息
 */
public class SpringMvcRouteInfo {

    /**
     * 路径
     */
    private List<String> uri;

    /**
     * 请求方法
     */
    private List<RequestMethod> method;

    /**
     * 参数
     */
    private List<String> params;

    /**
     * 请求头
     */
    private List<String> headers;

    /**
     * 消费类型
     */
    private List<String> consumes;

    /**
     * 生产类型
     */
    private List<String> produces;

    /**
     * Builds an example query string. Each query parameter is resolved through the mapper, and its
     * schema example becomes the value; the value is an empty string when there is no schema or
     * example. For params ["mode=fast", "debug", "!x"] this gives mode=fast&debug=, since !x
     * yields no parameter. No params gives an empty string.
     */
    public String paramsToQueryStr() {
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        return paramsToParameters().stream()
                .map(componentsMapper::getReferenceValue)
                .map(parameter -> {
                    String value = Optional.ofNullable(parameter.getSchema())
                            .map(Schema::getExample)
                            .map(Object::toString).orElse("");
                    // Encoding is applied to each pair before the pairs are joined with &.
                    return URLUtil.encodeQuery(parameter.getName() + "=" + value);
                }).collect(Collectors.joining("&"));
    }

    /**
     * Null results, which come from conditions starting with !, are skipped. A null or empty
     * params list gives an empty list.
     */
    public @NotNull List<Parameter> paramsToParameters() {
        List<Parameter> parameters = new ArrayList<>();
        if (CollUtil.isNotEmpty(params)) {
            for (String param : params) {
                Parameter parameter = parseToParameterMapper(param, ParameterIn.query);
                if (Objects.isNull(parameter)) {
                    continue;
                }

                parameters.add(parameter);
            }
        }

        return parameters;
    }

    public @NotNull List<Parameter> headerToParameters() {
        List<Parameter> parameters = new ArrayList<>();

        if (CollUtil.isNotEmpty(headers)) {
            for (String header : headers) {
                Parameter parameter = parseToParameterMapper(header, ParameterIn.header);
                if (Objects.isNull(parameter)) {
                    continue;
                }
                parameters.add(parameter);
            }
        }

        // 请求媒体类型添加
        if (CollUtil.isNotEmpty(consumes)) {
            // Only the header name is documented, not the consumes values, so this is a required
            // header with no schema whatever media types are listed.
            Parameter parameter = parseToParameterMapper("content-type", ParameterIn.header);
            if (Objects.nonNull(parameter)) {
                parameters.add(parameter);
            }
        }

        // 响应媒体类型添加
        if (CollUtil.isNotEmpty(produces)) {
            // In the same way, accept is added as a bare required header whenever produces is
            // non-empty, without listing the produced types.
            Parameter parameter = parseToParameterMapper("accept", ParameterIn.header);
            if (Objects.nonNull(parameter)) {
                parameters.add(parameter);
            }
        }

        return parameters;
    }

    /**
     * Parsing runs only on the first lookup of a given string. Later calls return what the mapper
     * stored, and paramsToQueryStr resolves that result again as a possible reference.
     */
    public @Nullable Parameter parseToParameterMapper(String value, ParameterIn in) {
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        return componentsMapper.computeIfAbsent(value, ComponentEnum.PARAMETERS,
                (k) -> parseToParameter(value, in));
    }

    /**
     * "name" gives a required parameter with no schema. "name=value" also adds a string schema
     * using the value as default and example; "name!=value" excludes that value and adds none.
     * "!name" gives null. For example, " mode = fast " gives name "mode" and value "fast".
     */
    public @Nullable Parameter parseToParameter(String value, ParameterIn in) {
        // 等号前为参数名
        String key = StrUtil.trim(StrUtil.subBefore(value, "=", false));
        // This also covers "!name=value", since the key is taken from before the first =.
        if (StrUtil.startWith(key, "!")) {
            // 以 ! 开头表示要求不存在该参数，忽略
            return null;
        }
        // A trailing ! on the key comes from name!=value and marks the value as excluded. The
        // trailing ! is then stripped from the name.
        boolean negated = StrUtil.endWith(key, "!");
        key = StrUtil.removeSuffix(StrUtil.removePrefix(key, "!"), "!");
        Parameter parameter = new Parameter();
        parameter.setName(key);
        parameter.setIn(in);
        parameter.setRequired(true);
        // Query parameters without a fixed value may be sent empty. The flag is reset below once a
        // value is attached.
        if (ParameterIn.query.equals(in)) {
            parameter.setAllowEmptyValue(true);
        }

        // With no "=", this is empty, so no schema is attached. An excluded value is no example.
        String val = StrUtil.trim(StrUtil.subAfter(value, "=", false));
        if (StrUtil.isNotBlank(val) && !negated) {
            Schema schema = new Schema();
            schema.setType(SchemaTypeEnum.STRING);
            schema.setDefaultValue(val);
            schema.setExample(val);
            schema.setNullable(false);
            if (ParameterIn.query.equals(in)) {
                parameter.setAllowEmptyValue(false);
            }
            parameter.setSchema(schema);
        }

        return parameter;
    }

    public void setUri(List<String> uri) {
        this.uri = uri;
    }

    public void setMethod(List<RequestMethod> method) {
        this.method = method;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setConsumes(List<String> consumes) {
        this.consumes = consumes;
    }

    public void setProduces(List<String> produces) {
        this.produces = produces;
    }

    public List<String> getUri() {
        return uri;
    }

    public List<RequestMethod> getMethod() {
        return method;
    }

    public List<String> getParams() {
        return params;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<String> getConsumes() {
        return consumes;
    }

    public List<String> getProduces() {
        return produces;
    }

    @Override
    public String toString() {
        return "SpringMvcRouteInfo(uri=" + this.getUri() + ", method=" + this.getMethod() + ", params=" + this.getParams() + ", headers=" + this.getHeaders() + ", consumes=" + this.getConsumes() + ", produces=" + this.getProduces() + ")";
    }
}
