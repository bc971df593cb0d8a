/*
 * Turns one Spring MVC controller method into OpenAPI path entries, working from both its javadoc
 * (ClassDoc/MethodDoc) and the reflected class and Method. parsePathsInfo drives the work:
 * getRouteInfo reads the mapping annotations on the class and the method to get URIs, HTTP methods
 * and conditions. Then, for every URI and HTTP method, it builds an Operation with header, path
 * and query parameters, a request body for non-GET methods, and responses chosen by HTTP method.
 * Request bodies, responses, path parameters and form schemas go through the shared
 * ComponentsMapper from Holder, keyed by method or parameter. Annotations are matched by fully
 * qualified class-name strings, so controller code loads through Holder's class loader.
 */
package cc.melvilor.octopus.service.impl;

import cc.melvilor.octopus.model.ComponentEnum;
import cc.melvilor.octopus.model.ParamsParameterInfo;
import cc.melvilor.octopus.model.RequestMethod;
import cc.melvilor.octopus.model.SpringMvcRouteInfo;
import cc.melvilor.octopus.openapi.model.MediaType;
import cc.melvilor.octopus.openapi.model.Operation;
import cc.melvilor.octopus.openapi.model.Parameter;
import cc.melvilor.octopus.openapi.model.ParameterIn;
import cc.melvilor.octopus.openapi.model.PathItem;
import cc.melvilor.octopus.openapi.model.Paths;
import cc.melvilor.octopus.openapi.model.RequestBody;
import cc.melvilor.octopus.openapi.model.Response;
import cc.melvilor.octopus.openapi.model.Responses;
import cc.melvilor.octopus.openapi.model.Schema;
import cc.melvilor.octopus.openapi.model.SchemaTypeEnum;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.service.RequestMappingInfoHandler;
import cc.melvilor.octopus.utils.ComponentsMapper;
import cc.melvilor.octopus.utils.Holder;
import cc.melvilor.octopus.utils.OctopusUtils;
import cc.melvilor.octopus.utils.json.Json;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.TypeUtil;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotationAttributes;

/**
 * SpringMVC 相关的方法处理
 */
public class SpringMvcRequestMappingInfoHandler implements RequestMappingInfoHandler {

    /**
     * One shared logging instance; the messages are passed as suppliers together with their
     * arguments.
     */
    private static final OctopusLogging log = OctopusLogging.getInstance();

    /**
     * 路径变量注解
     */
    public static final String PATH_VARIABLE_ANN = "org.springframework.web.bind.annotation.PathVariable";
    /**
     * 请求体注解
     */
    public static final String REQUEST_BODY_ANN = "org.springframework.web.bind.annotation.RequestBody";

    /**
     * 请求参数注解
     */
    public static final String REQUEST_PARAM_ANN = "org.springframework.web.bind.annotation.RequestParam";

    /**
     * 请求参数注解
     */
    public static final String REQUEST_PART_ANN = "org.springframework.web.bind.annotation.RequestPart";

    /**
     * 响应的 Controller 注解类
     */
    public static final String REST_CONTROLLER_ANN = "org.springframework.web.bind.annotation.RestController";

    /**
     * 响应状态码注解
     */
    public static final String RESPONSE_STATUS_ANN = "org.springframework.web.bind.annotation.ResponseStatus";

    /**
     * 响应正文
     */
    public static final String RESPONSE_BODY_ANN = "org.springframework.web.bind.annotation.ResponseBody";

    /**
     * Compared against the canonical name of a parameter's type, or of an array's component type,
     * in isFileUploadParameter.
     */
    public static final String MULTIPART_FILE = "org.springframework.web.multipart.MultipartFile";

    /**
     * Controller 的注解类
     */
    public final Set<String> CONTROLLER_ANN_CLASS_SET = new LinkedHashSet<String>() {{
        // Double-brace initialisation creates an anonymous LinkedHashSet subclass, so insertion
        // order is kept; the set is a per-instance field, not a static one.
        add(REST_CONTROLLER_ANN);
        add("org.springframework.stereotype.Controller");
    }};

    /**
     * Controller 方法支持的注解类
     */
    public final Set<String> CONTROLLER_MAPPING_ANN_CLASS_SET = new LinkedHashSet<String>() {{
        // These names are looked up on both the controller class and the method to read paths,
        // HTTP methods and conditions, and isControllerMethod uses them to pick handler methods.
        add("org.springframework.web.bind.annotation.GetMapping");
        add("org.springframework.web.bind.annotation.PostMapping");
        add("org.springframework.web.bind.annotation.PutMapping");
        add("org.springframework.web.bind.annotation.PatchMapping");
        add("org.springframework.web.bind.annotation.DeleteMapping");
        add("org.springframework.web.bind.annotation.RequestMapping");
    }};

    /**
     * Loads the compiled controller, matches the javadoc method to its reflected Method, and
     * writes one Operation per URI and HTTP method into paths. If several methods map to the same
     * URI and HTTP method, the first one written wins and later ones are logged and skipped.
     */
    @Override
    public void parsePathsInfo(@NotNull ClassDoc classDoc, @NotNull MethodDoc methodDoc, @NotNull Paths paths) throws Exception {
        ClassLoader classLoader = Holder.getClassLoader();
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();

        // Loading by qualified name through Holder's class loader lets reflection read the
        // annotations that the javadoc model cannot evaluate.
        Class<?> controllerClass = classLoader.loadClass(classDoc.qualifiedTypeName());
        Method method = OctopusUtils.tryMatchMethod(classDoc, methodDoc);
        String docTitle = OctopusUtils.getDocTitle(classDoc);

        // 解析出各项参数
        SpringMvcRouteInfo springMvcRouteInfo = getRouteInfo(controllerClass, method);
        log.logInfo(() -> "{} 匹配到路由信息：{}", OctopusUtils.methodDescription(method), Json.encode(springMvcRouteInfo));

        // These three lists are built once and shared by every URI and HTTP method below.
        List<Parameter> queryParameters = springMvcRouteInfo.paramsToParameters();
        List<Parameter> headerParameters = springMvcRouteInfo.headerToParameters();
        List<Parameter> pathParameters = getPathParameters(method, methodDoc);

        // The query string built from the mapping's params conditions becomes part of the path
        // key. For example, URI "/users" with a non-blank string q becomes "/users?" followed by
        // q; a blank string leaves "/users" unchanged.
        String queryStr = springMvcRouteInfo.paramsToQueryStr();

        for (String uri : springMvcRouteInfo.getUri()) {
            uri = uri + (StrUtil.isNotBlank(queryStr) ? ("?" + queryStr) : "");
            // Several HTTP methods on the same URI share one PathItem, which is created on first
            // use.
            PathItem pathItem = paths.computeIfAbsent(uri, k -> new PathItem());

            for (RequestMethod requestMethod : springMvcRouteInfo.getMethod()) {
                Operation operation = new Operation();
                operation.setSummary(OctopusUtils.getDocTitle(methodDoc));
                operation.setDescription(OctopusUtils.getDocDescription(methodDoc));
                operation.setDeprecated(OctopusUtils.isDeprecated(method, methodDoc));
                operation.setTags(Collections.singletonList(docTitle));

                // Order is headers, then path variables, then mapping params conditions; for GET
                // the method's own query-style parameters are appended after these.
                List<Parameter> parameters = new ArrayList<>();
                parameters.addAll(headerParameters);
                parameters.addAll(pathParameters);
                parameters.addAll(queryParameters);
                operation.setParameters(parameters);

                // GET has no request body here, so every parameter that isParamsParameter accepts
                // is exposed as a query parameter, with beans flattened into their properties.
                if (RequestMethod.GET.equals(requestMethod)) {
                    List<ParamsParameterInfo> parameterInfos = getParamsParameter(method, methodDoc);
                    parameters.addAll(
                            parameterInfos.stream()
                                    .map(p -> p.toParameter(ParameterIn.query))
                                    .collect(Collectors.toList())

                    );
                } else {
                    // 当前请求不是 GET 请求，则需要将对应的请求实体添加到 RequestBody 中
                    RequestBody requestBody = componentsMapper.computeIfAbsent(method, ComponentEnum.REQUEST_BODY, k -> {
                        // Runs only when componentsMapper has no request body stored for this
                        // method, so all URIs and HTTP methods of the method share one
                        // RequestBody. The content comes from getRequestTypeMapping: JSON for a
                        // @RequestBody parameter, otherwise a form type.
                        RequestBody body = new RequestBody();
                        body.setContent(
                                getRequestTypeMapping(controllerClass, method, methodDoc)
                        );
                        return body;
                    });

                    operation.setRequestBody(requestBody);
                }

                // 响应码只按当前的请求方法解析，GET 不会带上 POST 的 201
                SpringMvcRouteInfo methodRouteInfo = BeanUtil.copyProperties(springMvcRouteInfo, SpringMvcRouteInfo.class);
                // The copy holds a single HTTP method, so getResponses picks status codes for this
                // method only, and the shared route info keeps its full method list for the next
                // iterations.
                methodRouteInfo.setMethod(Collections.singletonList(requestMethod));
                operation.setResponses(getResponses(classDoc, methodDoc, method, methodRouteInfo));

                // Relies on PathItem having a field named after the lower-cased enum name, for
                // example GET becomes "get".
                String pathItemFieldName = requestMethod.name().toLowerCase();
                Object fieldValue = ReflectUtil.getFieldValue(pathItem, pathItemFieldName);

                // A non-null field means an earlier method already claimed this URI and HTTP
                // method.
                if (Objects.nonNull(fieldValue)) {
                    log.logWarn(() -> "方法 {} 声明的 {} {} 已经存在，当前处理被跳过，请检查相关代码！", OctopusUtils.methodDescription(method), requestMethod, uri);
                    continue;
                }

                ReflectUtil.setFieldValue(pathItem, pathItemFieldName, operation);
            }
        }
    }

    public Responses getResponses(@NotNull ClassDoc classDoc,
                                 @NotNull MethodDoc methodDoc,
                                 @NotNull Method method,
                                 @NotNull SpringMvcRouteInfo springMvcRouteInfo) throws Exception {

        Responses responses = new Responses();
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();

        Response response = componentsMapper.computeIfAbsent(method, ComponentEnum.RESPONSES, k -> {
            Response res = new Response();
            // A missing return description becomes an empty string rather than null.
            res.setDescription(ObjectUtil.defaultIfNull(OctopusUtils.getMethodReturnDoc(methodDoc), ""));

            res.setContent(
                    getResponseTypeMapping(classDoc, method, methodDoc)
            );
            return res;
        });

        // 设置响应码，如果配置了 @ResponseStatus，则取对应的默认响应码
        Integer code = getAnnotationAttributesValue(method, CollUtil.newHashSet(RESPONSE_STATUS_ANN), annotationAttributes -> {
            // The "code" attribute holds a Spring HttpStatus constant, and its "value" field is
            // the numeric code. For example, HttpStatus.CREATED gives 201, read back through
            // toString and parseInt.
            return Integer.parseInt(ReflectUtil.getFieldValue(
                            annotationAttributes.getEnum("code"), "value")
                    .toString());
        });

        if (Objects.nonNull(code)) {
            responses.put(code, response);
        } else {
            // 没有响应码则需要根据请求方法解析出对应的响应码

            List<RequestMethod> requestMethods = springMvcRouteInfo.getMethod();
            // CollUtil.isEmpty is also true for null, so a route with no HTTP method still gets a
            // 200 entry.
            if (CollUtil.isEmpty(requestMethods)) {
                responses.put(200, response);
            } else {
                for (RequestMethod requestMethod : requestMethods) {
                    switch (requestMethod) {
                        // Read-only methods always answer 200.
                        case GET:
                        case HEAD:
                        case TRACE:
                        case OPTIONS:
                            responses.put(200, response);
                            break;
                        case POST:
                            // 该状态代码通常用于响应 POST 请求，当请求被接受处理并且一个新的资源被创建的时候
                            responses.put(void.class.equals(method.getReturnType()) ? 202 : 201, response);
                            break;
                        // PUT and PATCH answer 202 when the handler returns void and 200
                        // otherwise; POST follows the same pattern but with 201.
                        case PUT:
                        case PATCH:
                            responses.put(void.class.equals(method.getReturnType()) ? 202 : 200, response);
                            break;
                        // DELETE is always 204, whatever the handler's return type.
                        case DELETE:
                            responses.put(204, response);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return responses;
    }

    @Override
    public boolean isFileUploadParameter(@NotNull AnnotatedElement element, @NotNull Type type) throws Exception {
        Class<?> parameterType = TypeUtil.getClass(type);
        Class<?> originType = parameterType.isArray() ? parameterType.getComponentType() : parameterType;
        if (MULTIPART_FILE.equals(originType.getCanonicalName())) {
            return true;
        }

        return OctopusUtils.isAnnotationPresent(element, new HashSet<>(Collections.singletonList(REQUEST_PART_ANN)));
    }

    /**
     * True as soon as one parameter is an upload; getRequestTypeMapping uses this to choose
     * multipart/form-data over URL-encoded form content.
     */
    public boolean isMultipartFormDataRequest(@NotNull Method method,
                                              @NotNull MethodDoc methodDoc) {
        try {
            for (java.lang.reflect.Parameter parameter : method.getParameters()) {
                if (isFileUploadParameter(parameter, parameter.getType())) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            // Checked exceptions are wrapped, so this method can be called without a throws
            // clause, including from the supplier in getRequestTypeMapping.
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取参数列表解析后的参数
     *
     * @param method    对应的方法
     * @param methodDoc 方法文档
     * @return 参数列表
     */
    public List<ParamsParameterInfo> getParamsParameter(@NotNull Method method,
                                                        @NotNull MethodDoc methodDoc) {
        // Parameters are visited in declaration order; one parameter can add several entries when
        // a bean is flattened.
        List<ParamsParameterInfo> parameterInfos = new ArrayList<>();
        try {
            for (java.lang.reflect.Parameter parameter : method.getParameters()) {
                // Parameters carrying @RequestBody or @PathVariable are skipped here; path
                // variables are handled by getPathParameters instead.
                if (isParamsParameter(parameter)) {
                    parameterInfos.addAll(paramsParameter(method, methodDoc, parameter));
                }
            }

            return parameterInfos;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解析参数注解类
     *
     * @param method        对应的方法
     * @param methodDoc     方法文档
     * @param parameter     参数
     * @return 参数信息
     */
    public List<ParamsParameterInfo> paramsParameter(@NotNull Method method,
                                               @NotNull MethodDoc methodDoc,
                                               @NotNull java.lang.reflect.Parameter parameter) throws Exception {

        // The schema is parsed before the name is known because the flattening branch below needs
        // its properties.
        Schema schema = OctopusUtils.parseParameterSchema(method, methodDoc, parameter);

        // 尝试通过注解解析名称
        String name = getAnnotationAttributesValue(parameter, CollUtil.newHashSet(REQUEST_PARAM_ANN, REQUEST_PART_ANN), annotationAttributes ->
                annotationAttributes.getString("name"));

        // StrUtil.isBlank covers both a null result (no matching annotation) and an empty name
        // attribute.
        if (StrUtil.isBlank(name)) {
            // A bean-typed parameter without an explicit name is flattened, so a bean with
            // properties "page" and "size" yields two entries, "page" and "size". A bean whose
            // schema has no properties falls through to the reflected parameter name. The schema
            // is a reference, so the properties are read from the stored schema.
            Map<String, Schema> properties = Holder.getComponentsMapper().getReferenceValue(schema).getProperties();
            if (BeanUtil.isBean(parameter.getType())
                    && Objects.nonNull(properties)) {

                // 针对实体类的情况，需要将其属性进行平铺输出
                return properties.entrySet()
                        .stream()
                        .map(s -> {
                            ParamsParameterInfo info = new ParamsParameterInfo();
                            info.setName(s.getKey());
                            info.setSchema(s.getValue());
                            return info;
                        })
                        .collect(Collectors.toList());
            } else {
                // 无法通过注解获取名称，则通过反射获取参数名
                name = OctopusUtils.getMethodParameterName(parameter, methodDoc);
            }
        }

        // A single named entry, used for annotated parameters and for scalars or beans whose
        // stored schema has no properties.
        ParamsParameterInfo info = new ParamsParameterInfo();
        info.setName(name);
        info.setSchema(schema);
        return Collections.singletonList(info);
    }

    /**
     * 是否是参数注解类
     *
     * @param parameter 参数
     * @return 是否是参数注解类
     */
    public boolean isParamsParameter(@NotNull java.lang.reflect.Parameter parameter) throws Exception {

        // An explicit @RequestParam or @RequestPart always counts, even if the parameter also
        // carries another annotation.
        boolean annotationPresent = OctopusUtils.isAnnotationPresent(parameter, new LinkedHashSet<>(Arrays.asList(
                REQUEST_PARAM_ANN, REQUEST_PART_ANN
        )));

        if (annotationPresent) return true;

        annotationPresent = OctopusUtils.isAnnotationPresent(parameter, new LinkedHashSet<>(Arrays.asList(
                REQUEST_BODY_ANN, PATH_VARIABLE_ANN
        )));

        // Any parameter with none of the four annotations also counts as a query/form parameter,
        // so unannotated beans and scalars are included.
        return !annotationPresent;
    }

    /**
     * Always yields one "application/json" entry built from the javadoc return type; the mapping's
     * produces conditions are not consulted.
     */
    public Map<String, MediaType> getResponseTypeMapping(@NotNull ClassDoc classDoc,
                                                         @NotNull Method method,
                                                         @NotNull MethodDoc methodDoc) throws Exception {
        Map<String, MediaType> content = new LinkedHashMap<>();
        com.sun.javadoc.Type type = methodDoc.returnType();
        MediaType mediaType = OctopusUtils.parseReturnResult(method, methodDoc, type);
        content.put("application/json", mediaType);
        return content;
    }

    /**
     * 获取请求内容类型与请求实体的映射
     */
    public Map<String, MediaType> getRequestTypeMapping(@NotNull Class<?> controllerClass,
                                                        @NotNull Method method,
                                                        @NotNull MethodDoc methodDoc) throws Exception {
        // Chooses the request content type. A @RequestBody parameter gives "application/json";
        // otherwise the params-style parameters form one object schema, sent as
        // multipart/form-data if any parameter is an upload, else as
        // application/x-www-form-urlencoded.
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        Map<String, MediaType> content = new HashMap<>();

        // Only the first @RequestBody parameter in declaration order is used.
        Optional<java.lang.reflect.Parameter> bodyParameterOptional = Arrays.stream(method.getParameters()).filter(this::isBodyParameter)
                .findFirst();

        if (bodyParameterOptional.isPresent()) {
            java.lang.reflect.Parameter parameter = bodyParameterOptional.get();
            MediaType mediaType = OctopusUtils.parseBodyParameter(method, methodDoc, parameter);
            content.put("application/json", mediaType);
        } else {
            // Without a body parameter, the form parameters are merged into one object schema,
            // cached per method under a key of its own, apart from the method's return schema.
            Schema schemaMapper = componentsMapper.computeIfAbsent(OctopusUtils.methodDescription(method) + " form", ComponentEnum.SCHEMAS, k -> {
                // 解析出参数列表
                List<ParamsParameterInfo> paramsParameter = getParamsParameter(method, methodDoc);
                Schema schema = new Schema();
                schema.setType(SchemaTypeEnum.OBJECT);

                // On duplicate names, for example a flattened bean property with the same name as
                // another parameter, the first parameter's schema is kept.
                Map<String, Schema> properties = paramsParameter.stream().collect(
                        Collectors.toMap(ParamsParameterInfo::getName, ParamsParameterInfo::getSchema, (first, second) -> first)
                );
                schema.setProperties(properties);
                return schema;
            });
            MediaType mediaType = new MediaType();
            mediaType.setSchema(schemaMapper);

            // The same cached schema serves both form types; only the content-type key differs.
            if (isMultipartFormDataRequest(method, methodDoc)) {
                content.put("multipart/form-data", mediaType);
            } else {
                content.put("application/x-www-form-urlencoded", mediaType);
            }
        }

        return content;
    }

    /**
     * Wraps the checked exception so the method can serve as a method reference in the stream
     * filter above.
     */
    public boolean isBodyParameter(@NotNull java.lang.reflect.Parameter parameter) {
        try {
            return OctopusUtils.isAnnotationPresent(parameter, new HashSet<>(Collections.singletonList(REQUEST_BODY_ANN)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public List<Parameter> getPathParameters(
            @NotNull Method method,
            @NotNull MethodDoc methodDoc
    ) throws Exception {

        List<Parameter> parameters = new ArrayList<>();
        for (java.lang.reflect.Parameter parameter : method.getParameters()) {
            if (isPathVariableParameter(parameter)) {
                parameters.add(pathVariableParameter(method, methodDoc, parameter));
            }
        }

        return parameters;
    }

    public boolean isPathVariableParameter(@NotNull java.lang.reflect.Parameter parameter) throws Exception {
        return OctopusUtils.isAnnotationPresent(parameter,
                new HashSet<>(Collections.singletonList(PATH_VARIABLE_ANN))
        );
    }

    /**
     * Builds the path Parameter once per reflected parameter through componentsMapper. The name
     * comes from the annotation's "value" attribute, or else from getMethodParameterName. Required
     * is the opposite of the schema's nullable flag; when the schema is null, the orElse(true)
     * default makes the parameter not required.
     */
    public Parameter pathVariableParameter(
            @NotNull Method method,
            @NotNull MethodDoc methodDoc,
            @NotNull java.lang.reflect.Parameter parameter
    ) throws Exception {
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        return componentsMapper.computeIfAbsent(parameter, ComponentEnum.PARAMETERS, k -> {
            String name = getAnnotationAttributesValue(parameter, CollUtil.newHashSet(PATH_VARIABLE_ANN), annotationAttributes ->
                    annotationAttributes.getString("value"));

            if (StrUtil.isBlank(name)) {
                // 无法通过注解获取名称，则通过反射获取参数名
                name = OctopusUtils.getMethodParameterName(parameter, methodDoc);
            }

            Parameter pathParameter = new Parameter();
            pathParameter.setIn(ParameterIn.path);
            pathParameter.setName(name);
            pathParameter.setDescription(
                    OctopusUtils.getMethodParameterDescription(parameter, methodDoc)
            );
            // Passing null for the doc means the deprecation check depends only on the reflected
            // parameter.
            pathParameter.setDeprecated(OctopusUtils.isDeprecated(parameter, null));

            // 尝试获取参数类型，输出参数类型信息
            pathParameter.setSchema(
                    OctopusUtils.parseParameterSchema(method, methodDoc, parameter)
            );

            // 是否必须
            pathParameter.setRequired(
                    !Optional.ofNullable(pathParameter.getSchema()).map(Schema::isNullable)
                            .orElse(true)
            );

            return pathParameter;
        });

    }


    /**
     * 获取 Controller 的方法信息
     *
     * @param controllerClass 对应的 Class 对象
     * @param method          对应的方法
     * @return 对应的方法信息
     * @throws Exception 解析异常抛出
     */
    public SpringMvcRouteInfo getRouteInfo(Class<?> controllerClass, Method method) throws Exception {
        // Each field is parsed independently from the class-level and method-level mapping
        // annotations; parsePathsInfo later reads the URIs, methods, params and headers.
        SpringMvcRouteInfo springMvcRouteInfo = new SpringMvcRouteInfo();

        springMvcRouteInfo.setUri(parseRequestUris(controllerClass, method));
        springMvcRouteInfo.setMethod(parseRequestMethods(controllerClass, method));
        springMvcRouteInfo.setParams(parseRequestParamConditions(controllerClass, method));
        springMvcRouteInfo.setHeaders(parseRequestHeaderConditions(controllerClass, method));
        springMvcRouteInfo.setConsumes(parseRequestConsumeConditions(controllerClass, method));
        springMvcRouteInfo.setProduces(parseRequestProduceConditions(controllerClass, method));

        return springMvcRouteInfo;
    }

    /**
     * Method-level produces values come first, then class-level ones; both are kept as-is without
     * merging or removing duplicates.
     */
    private List<String> parseRequestProduceConditions(@NotNull Class<?> loadClass,
                                                       @NotNull Method method) throws Exception {
        String[] methodConditions = getAnnotationAttributesValue(method, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("produces")
        );
        String[] classConditions = getAnnotationAttributesValue(loadClass, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("produces")
        );

        String[] mappingConditions = ArrayUtil.addAll(methodConditions,
                classConditions
        );

        if (ArrayUtil.isEmpty(mappingConditions)) return Collections.emptyList();
        return Arrays.stream(mappingConditions).collect(Collectors.toList());
    }

    /**
     * Same combination as produces: method values first, then class values.
     */
    private List<String> parseRequestConsumeConditions(@NotNull Class<?> loadClass,
                                                       @NotNull Method method) throws Exception {
        String[] methodConditions = getAnnotationAttributesValue(method, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("consumes")
        );
        String[] classConditions = getAnnotationAttributesValue(loadClass, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("consumes")
        );

        String[] mappingConditions = ArrayUtil.addAll(methodConditions,
                classConditions
        );

        if (ArrayUtil.isEmpty(mappingConditions)) return Collections.emptyList();
        return Arrays.stream(mappingConditions).collect(Collectors.toList());
    }

    /**
     * Method-level headers come before class-level headers in the result.
     */
    private List<String> parseRequestHeaderConditions(@NotNull Class<?> loadClass,
                                                      @NotNull Method method) throws Exception {
        String[] methodConditions = getAnnotationAttributesValue(method, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("headers")
        );
        String[] classConditions = getAnnotationAttributesValue(loadClass, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("headers")
        );

        String[] mappingConditions = ArrayUtil.addAll(methodConditions,
                classConditions
        );

        if (ArrayUtil.isEmpty(mappingConditions)) return Collections.emptyList();
        return Arrays.stream(mappingConditions).collect(Collectors.toList());
    }

    /**
     * Unlike the other conditions, class-level params come first here, so the query string built
     * from them lists the class conditions before the method's.
     */
    private List<String> parseRequestParamConditions(@NotNull Class<?> loadClass,
                                                     @NotNull Method method) throws Exception {
        String[] methodConditions = getAnnotationAttributesValue(method, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("params")
        );
        String[] classConditions = getAnnotationAttributesValue(loadClass, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes ->
                annotationAttributes.getStringArray("params")
        );

        String[] mappingConditions = ArrayUtil.addAll(classConditions,
                methodConditions
        );

        if (ArrayUtil.isEmpty(mappingConditions)) return Collections.emptyList();
        return Arrays.stream(mappingConditions).collect(Collectors.toList());
    }

    /**
     * The method's own method attribute wins, and the class attribute is read only when the method
     * declares none. For example, a class with method POST and a method without a method attribute
     * gives [POST]. An attribute that is present but empty returns null, so the class is still
     * consulted.
     */
    private List<RequestMethod> parseRequestMethods(@NotNull Class<?> loadClass,
                                                    @NotNull Method method) throws Exception {
        String[] mappingMethod = getAnnotationAttributesValue(method, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes -> {
            Enum<?>[] values = (Enum<?>[]) annotationAttributes.get("method");
            if (ArrayUtil.isEmpty(values)) {
                return null;
            }

            return Arrays.stream(values).map(Enum::name).toArray(String[]::new);
        });

        if (ArrayUtil.isEmpty(mappingMethod)) {
            mappingMethod = getAnnotationAttributesValue(loadClass, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes -> {
                Enum<?>[] values = (Enum<?>[]) annotationAttributes.get("method");
                if (ArrayUtil.isEmpty(values)) {
                    return null;
                }

                return Arrays.stream(values).map(Enum::name).toArray(String[]::new);
            });
        }

        // An empty result means no HTTP method is declared, and parsePathsInfo emits no operation.
        if (ArrayUtil.isEmpty(mappingMethod)) return Collections.emptyList();

        // EnumUtil.fromString converts Spring's enum names into the model's RequestMethod by name.
        return Arrays.stream(mappingMethod).map(methodStr ->
                        EnumUtil.fromString(RequestMethod.class, methodStr))
                .collect(Collectors.toList());
    }

    /**
     * Joins every class path with every method path. For example, class ["/api/"] and method
     * ["/users", "list"] give "/api/users" and "/api/list", because one trailing and one leading
     * slash are removed before a single "/" is inserted.
     */
    private List<String> parseRequestUris(@NotNull Class<?> loadClass,
                                          @NotNull Method method) throws Exception {
        String[] classMappingPath = getAnnotationAttributesValue(loadClass, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes -> {
            String[] values = annotationAttributes.getStringArray("value");
            if (ArrayUtil.isEmpty(values)) {
                return null;
            }

            return values;
        });

        String[] methodMappingPath = getAnnotationAttributesValue(method, CONTROLLER_MAPPING_ANN_CLASS_SET, annotationAttributes -> {
            String[] values = annotationAttributes.getStringArray("value");
            if (ArrayUtil.isEmpty(values)) {
                return null;
            }

            return values;
        });

        // Without a class path the prefix is "", so a method path "/users" stays "/users". Without
        // a method path the class paths are returned unchanged, and with neither the result is
        // [""].
        return Arrays.stream(ArrayUtil.isEmpty(classMappingPath) ? new String[]{""} : classMappingPath)
                .map(c -> {
                    if (ArrayUtil.isEmpty(methodMappingPath)) {
                        return Collections.singletonList(c);
                    } else {
                        return Arrays.stream(methodMappingPath)
                                .map(m -> StrUtil.removeSuffix(c, "/") + "/" + StrUtil.removePrefix(m, "/"))
                                .collect(Collectors.toList());
                    }
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Thin delegate to OctopusUtils, kept as an instance method so the parsing code above can call
     * it directly.
     */
    @Nullable
    public <T> T getAnnotationAttributesValue(@NotNull AnnotatedElement annotatedElement,
                                              @NotNull Set<String> annFullClassNameSet,
                                              @NotNull Function<AnnotationAttributes, T> function) throws ClassNotFoundException {
        return OctopusUtils.getAnnotationAttributesValue(annotatedElement, annFullClassNameSet, function);
    }

    /**
     * Interface entry point that uses only the built-in mapping annotations; checked exceptions
     * are rethrown unchecked.
     */
    @Override
    public boolean isControllerMethod(@NotNull ClassDoc classDoc, @NotNull MethodDoc methodDoc) {
        try {
            return isControllerMethod(classDoc, methodDoc, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extra annotation names are merged into a copy, so CONTROLLER_MAPPING_ANN_CLASS_SET itself is
     * never changed. A null or empty extra set leaves only the built-in names.
     */
    public boolean isControllerMethod(@NotNull ClassDoc classDoc,
                                      @NotNull MethodDoc methodDoc,
                                      @Nullable Set<String> expandControllerMethodAnnClassSet) throws Exception {
        Set<String> annClassSet = new HashSet<>(CONTROLLER_MAPPING_ANN_CLASS_SET);
        if (expandControllerMethodAnnClassSet != null && CollUtil.isNotEmpty(expandControllerMethodAnnClassSet)) {
            annClassSet.addAll(expandControllerMethodAnnClassSet);
        }

        return OctopusUtils.isMethodHasAnnotations(classDoc, methodDoc, annClassSet);
    }

    /**
     * Interface entry point with no extra controller annotations.
     */
    @Override
    public boolean isControllerClass(@NotNull ClassDoc classDoc) {
        try {
            return isControllerClass(classDoc, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like the method check: extra controller annotation names go into a copy of
     * CONTROLLER_ANN_CLASS_SET before the class annotations are matched.
     */
    public boolean isControllerClass(@NotNull ClassDoc classDoc,
                                     @Nullable Set<String> expandControllerAnnClassSet) throws Exception {
        Set<String> annClassSet = new HashSet<>(CONTROLLER_ANN_CLASS_SET);
        if (expandControllerAnnClassSet != null && CollUtil.isNotEmpty(expandControllerAnnClassSet)) {
            annClassSet.addAll(expandControllerAnnClassSet);
        }

        return OctopusUtils.isClassHasAnnotations(classDoc, annClassSet);
    }
}
