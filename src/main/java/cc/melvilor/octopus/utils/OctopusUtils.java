/*
 * Turns reflected methods, parameters and fields, together with their Javadoc from the
 * com.sun.javadoc API, into OpenAPI Schema and MediaType objects, and matches Javadoc method
 * entries back to reflected Methods. parseReturnResult and parseParameterSchema hand a schema
 * builder to the components mapper from Holder, keyed by the element, and the builder calls
 * parseAndFillSchema. That method picks type and format from the Java type, then recurses through
 * parseObjectParameter for beans and for bean elements of arrays and collections. The static
 * PARSING_OBJECT_CLASSES set is shared by every call and stops self-referencing types from
 * expanding forever. tryMatchMethod and possibleTypes resolve Javadoc type names through the
 * class's imports and load them with Holder's class loader.
 */
package cc.melvilor.octopus.utils;

import cc.melvilor.octopus.model.ComponentEnum;
import cc.melvilor.octopus.openapi.model.MediaType;
import cc.melvilor.octopus.openapi.model.Schema;
import cc.melvilor.octopus.service.ExpansionService;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.service.RequestMappingInfoHandler;

import cn.hutool.core.bean.BeanDesc;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.PropDesc;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.TypeUtil;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Tag;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.annotation.AnnotationUtils;

import static cc.melvilor.octopus.openapi.model.SchemaFormatEnum.DATE_TIME;
import static cc.melvilor.octopus.openapi.model.SchemaFormatEnum.DOUBLE;
import static cc.melvilor.octopus.openapi.model.SchemaFormatEnum.FILE;
import static cc.melvilor.octopus.openapi.model.SchemaFormatEnum.FLOAT;
import static cc.melvilor.octopus.openapi.model.SchemaFormatEnum.INT32;
import static cc.melvilor.octopus.openapi.model.SchemaFormatEnum.INT64;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.ARRAY;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.BOOLEAN;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.INTEGER;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.NULL;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.NUMBER;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.OBJECT;
import static cc.melvilor.octopus.openapi.model.SchemaTypeEnum.STRING;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * 章鱼哥工具类
 */
public class OctopusUtils {

    private final static OctopusLogging log = OctopusLogging.getInstance();

    /**
     * 标题的标签名
     */
    public final static String[] TITLE_TAG = {"title", "summary"};

    /**
     * 描述的标签名
     */
    public final static String[] DESCRIPTION_TAG = {"description", "apiNote"};

    /**
     * 正在展开属性的对象类型
     */
    private final static Set<Class<?>> PARSING_OBJECT_CLASSES = new HashSet<>();

    /**
     * 换行字符
     */
    public final static List<String> NEWLINE_CHAR = new ArrayList<String>() {{
        // Both getDocTitle and getDocDescription split comment text at the first of these markers.
        // Order matters only on a tie, where the earlier entry wins because both comparisons are
        // strict.
        add("\n");
        add("<p>");
        add("<br/>");
        add("<br></br>");
    }};

    /**
     * 解析方法返回结果，并升级为 OpenAPI 的 MediaType
     *
     * @param method             方法
     * @param methodDoc          方法文档
     * @param returnJavaDocClass 方法返回值 JDOC 的类型
     * @return MediaType
     */
    @NotNull
    public static MediaType parseReturnResult(@NotNull Method method,
                                              @NotNull MethodDoc methodDoc,
                                              @NotNull com.sun.javadoc.Type returnJavaDocClass)
            throws Exception {
        // The builder receives the method as key, so the description, example and type mapping for
        // a return type are all taken from this one method and its Javadoc.
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        Schema schemaMapper = componentsMapper.computeIfAbsent(method, ComponentEnum.SCHEMAS, (k) -> {
            java.lang.reflect.Type returnType = method.getGenericReturnType();
            log.logDebug(() -> "返回对象：{} 开始填充Schema...", returnType);

            Schema schema = new Schema();
            schema.setDescription(getMethodReturnDoc(methodDoc));
            schema.setDeprecated(isDeprecated(method, methodDoc));
            // The example is mocked from the full generic return type, so a List<User> return is
            // mocked as a list rather than as its raw class.
            schema.setExample(Holder.getMockExampleData().mock(returnType));

            // The description is a Supplier, so the string is only built when a debug or warning
            // message actually asks for it.
            parseAndFillSchema(schema, method, returnType,
                    () -> methodDescription(method) + " 的结果类型：" + returnType);

            return schema;
        });

        // 构造 MediaType
        MediaType mediaType = new MediaType();
        mediaType.setSchema(schemaMapper);
        return mediaType;
    }

    /**
     * 判断元素或文档是否废弃
     *
     * @param annotatedElement 注解元素  nullable
     * @param doc              文档        nullable
     * @return true 该元素或文档已废弃 false 未废弃
     */
    public static boolean isDeprecated(@Nullable AnnotatedElement annotatedElement,
                                       @Nullable Doc doc) {
        // Either source is enough: a @Deprecated annotation or at least one @deprecated Javadoc
        // tag. A null argument counts as not deprecated, so passing both as null gives false.
        return (nonNull(annotatedElement) && annotatedElement.isAnnotationPresent(Deprecated.class))
                || (nonNull(doc) && ArrayUtil.isNotEmpty(doc.tags("deprecated")));
    }

    /**
     * 解析body参数，填充 requestBody
     *
     * @param method      方法
     * @param methodDoc   方法文档
     * @param reqBodyPara Body参数
     * @return MediaType
     */
    @NotNull
    public static MediaType parseBodyParameter(@NotNull Method method,
                                               @NotNull MethodDoc methodDoc,
                                               @NotNull Parameter reqBodyPara) {
        MediaType mediaType = new MediaType();
        Schema schema;
        // parseParameterSchema declares a checked Exception; it is wrapped here so that this
        // method needs no throws clause.
        try {
            schema = parseParameterSchema(method, methodDoc, reqBodyPara);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mediaType.setSchema(schema);
        return mediaType;
    }

    /**
     * 解析参数Schema
     *
     * @param method    方法
     * @param methodDoc 方法文档
     * @param parameter 方法参数
     */
    @NotNull
    public static Schema parseParameterSchema(@NotNull Method method,
                                              @NotNull MethodDoc methodDoc,
                                              @NotNull Parameter parameter) throws Exception {
        ComponentsMapper componentsMapper = Holder.getComponentsMapper();
        // Unlike parseReturnResult, the key here is the Parameter itself, so two parameters of the
        // same type still get separate schema entries.
        return componentsMapper.computeIfAbsent(parameter, ComponentEnum.SCHEMAS, (k) -> {
            log.logDebug(() -> "方法参数：{} 开始填充Schema...", parameter);

            Schema schema = new Schema();
            schema.setDescription(getMethodParameterDescription(parameter, methodDoc));
            // Only the @Deprecated annotation on the parameter counts; no Javadoc is passed for
            // it.
            schema.setDeprecated(isDeprecated(parameter, null));

            java.lang.reflect.Type type = parameter.getParameterizedType();
            schema.setExample(Holder.getMockExampleData().mock(type));

            parseAndFillSchema(schema, parameter, type,
                    () -> methodDescription(method) + " 的参数类型：" + parameter);

            return schema;
        });

    }

    /**
     * 获取指定类型的FiledDoc
     *
     * @param type JavaDoc中类型
     * @return FiledDoc Map
     */
    @NotNull
    public static Map<String, FieldDoc> getFieldDocMap(@NotNull java.lang.reflect.Type type) {
        // For an array or an Iterable this is the element type's Javadoc, while the superclass
        // walk below follows the container class itself.
        ClassDoc classDoc = getClassDocByType(type);

        // 获取字段上的注释信息
        Map<String, FieldDoc> fieldDocMap = new LinkedHashMap<>();
        if (nonNull(classDoc)) {
            // fields(false) asks the doclet for the fields without its access filtering, so
            // private bean fields also get their comments.
            Arrays.stream(classDoc.fields(false)).forEach(f -> fieldDocMap.put(f.name(), f));
        }

        // 处理继承的属性
        java.lang.reflect.Type genericSuperclass = TypeUtil.getClass(type).getGenericSuperclass();
        // The recursion stops at a type whose generic superclass is null, such as Object or an
        // interface. putAll lets a superclass entry replace a subclass entry of the same name: if
        // both declare "id", the superclass comment wins, while the key keeps its original
        // position in the LinkedHashMap.
        if (nonNull(genericSuperclass)) {
            Map<String, FieldDoc> superFieldDocMap = getFieldDocMap(genericSuperclass);
            fieldDocMap.putAll(superFieldDocMap);
        }

        return fieldDocMap;
    }


    /**
     * 解析对象类型的参数 ps： 该方法同时支持解析方法参数和返回值、包括解析泛型类型、自定义类型等参数
     *
     * @param type 参数类型
     * @return properties
     */
    @NotNull
    public static Map<String, Schema> parseObjectParameter(@NotNull java.lang.reflect.Type type) throws Exception {
        // Raw class of the type, so a ParameterizedType such as Page<User> is described through
        // Page's bean properties.
        Class<?> clazz = TypeUtil.getClass(type);

        BeanDesc beanDesc = BeanUtil.getBeanDesc(clazz);
        Map<String, FieldDoc> fieldDocMap = getFieldDocMap(type);

        // 填充属性集合
        Map<String, Schema> properties = new LinkedHashMap<>();
        // 正在展开的类型再次出现时（例如树节点的子节点）不再展开其属性
        if (!PARSING_OBJECT_CLASSES.add(clazz)) {
            // A type already being expanded further up the call chain gets an empty property map.
            // For Node { List<Node> children }: Node expands, children reaches the array branch,
            // its element Node is a bean, this add fails and children's items stay without
            // properties.
            return properties;
        }
        try {
            for (PropDesc prop : beanDesc.getProps()) {
                Field field = prop.getField();
                java.lang.reflect.Type fieldType = field.getGenericType();
                String fieldName = field.getName();
                // Null when the class has no Javadoc or the field carries no comment; the
                // description below is then null.
                @Nullable FieldDoc fieldDoc = fieldDocMap.get(fieldName);

                Schema schema = new Schema();
                schema.setDeprecated(isDeprecated(field, fieldDoc));
                schema.setDescription(nonNull(fieldDoc) ? fieldDoc.commentText() : null);
                schema.setNullable(Holder.getExpansionService().parameterHasNull(field));
                // The field is passed as the annotated element, so nullable checks, custom type
                // handling and file-upload detection can read the field's own annotations.
                parseAndFillSchema(schema, field, fieldType, () -> clazz.getCanonicalName() + " 的属性：" + field);
                schema.setExample(Holder.getMockExampleData().mock(fieldType));
                properties.put(fieldName, schema);
            }
        } finally {
            // Removal in finally keeps the set correct when parsing throws, and lets later
            // siblings of the same type expand again: fields b1 and b2 both of type B each get
            // full properties, because B is removed after b1 finishes.
            PARSING_OBJECT_CLASSES.remove(clazz);
        }

        return properties;
    }

    /**
     * 获取指定类型的 ClassDoc
     *
     * @param type JavaDoc中类型
     * @return ClassDoc
     */
    @Nullable
    public static ClassDoc getClassDocByType(java.lang.reflect.Type type) {
        Class<?> childClass = TypeUtil.getClass(type);
        JavaDocReader javaDocReader = Holder.getJavaDocReader();

        // Arrays and Iterables resolve to their element's Javadoc, so List<User> yields User's
        // ClassDoc; the Iterable case uses the first type argument. Anything that is none of these
        // three, such as String or Integer, gets null.
        if (childClass.isArray()) {
            Class<?> componentType = childClass.getComponentType();
            return javaDocReader.scanJavaDoc(componentType, new OctopusLogging.NotOutputLogging());
        } else if (ClassUtil.isAssignable(Iterable.class, childClass)) {
            java.lang.reflect.Type typeArgument = TypeUtil.getTypeArgument(type);
            return javaDocReader.scanJavaDoc(TypeUtil.getClass(typeArgument), new OctopusLogging.NotOutputLogging());
        } else if (BeanUtil.isBean(childClass)) {
            return javaDocReader.scanJavaDoc(childClass, new OctopusLogging.NotOutputLogging());
        } else {
            return null;
        }
    }

    /**
     * 根据java类型解析并填充到 schema
     *
     * @param schema          需要填充的 schema
     * @param element         注解元素(用于判断文件上传的依赖) 需要注意当判断一个元素为null时将走默认的判断逻辑
     * @param type            java类型
     * @param typeDescription 类型描述（用于打印调试日志）
     */
    public static void parseAndFillSchema(@NotNull Schema schema,
                                          @Nullable AnnotatedElement element,
                                          @NotNull java.lang.reflect.Type type,
                                          @NotNull Supplier<String> typeDescription) throws Exception {
        RequestMappingInfoHandler requestMappingInfoHandler = Holder.getRequestMappingInfoHandler();
        ExpansionService expansionService = Holder.getExpansionService();

        log.logDebug(() -> "开始解析类型：{} 的Schema...", type);

        // Without an element, nullable is left untouched; array items get it later from their
        // container.
        if (nonNull(element)) {
            // Set before the custom handler runs, so that handler sees the value and can still
            // change it.
            schema.setNullable(expansionService.parameterHasNull(element));
        }

        // 尝试自定义处理类型的填充
        boolean continueSchema = requestMappingInfoHandler.customTypeSchema(schema,
                element, type, typeDescription);

        // 已由自定义处理完成填充
        if (continueSchema) {
            return;
        }

        // 查找对应的类型
        Class<?> parameterType = TypeUtil.getClass(type);

        // Checked before the bean branch so Map and Object become a free-form object with a
        // warning instead of being expanded property by property.
        if (ClassUtil.isAssignable(Map.class, parameterType) ||
                Object.class.equals(parameterType)) {// Map or Object 类型(不保证key都是String类型)
            schema.setType(OBJECT);
            log.logWarn(() -> "警告：{} 使用无法解析的 {} 作为类型...", typeDescription.get(), type);
        } else if (ClassUtil.isAssignable(Number.class, parameterType)) { // 数值类型
            // Integer is tested before Long, Float and Double. Hutool's isAssignable also accepts
            // a primitive source by its wrapper, so int maps like Integer to integer/int32. Other
            // Number subclasses, such as Short, match none of the four and leave type and format
            // unset.
            if (ClassUtil.isAssignable(Integer.class, parameterType)) {
                schema.setType(INTEGER);
                schema.setFormat(INT32);
            } else if (ClassUtil.isAssignable(Long.class, parameterType) ||
                    ClassUtil.isAssignable(BigInteger.class, parameterType)) {
                schema.setType(INTEGER);
                schema.setFormat(INT64);
            } else if (ClassUtil.isAssignable(Float.class, parameterType)) {
                schema.setType(NUMBER);
                schema.setFormat(FLOAT);
            } else if (ClassUtil.isAssignable(Double.class, parameterType) ||
                    ClassUtil.isAssignable(BigDecimal.class, parameterType)) {
                schema.setType(NUMBER);
                schema.setFormat(DOUBLE);
            }
        } else if (parameterType.isEnum()) { // 枚举类型
            schema.setType(STRING);
            // The constants' name() values are used, not toString(): enum Color { RED, GREEN }
            // gives type string with enums ["RED", "GREEN"].
            List<Object> enums = Arrays.stream(parameterType.getEnumConstants()).map(e -> ((Enum<?>) e).name())
                    .collect(Collectors.toList());
            schema.setEnums(enums);
        } else if (ClassUtil.isAssignable(CharSequence.class, parameterType)) { // 字符串类型
            schema.setType(STRING);
        } else if (ClassUtil.isAssignable(Date.class, parameterType)) { // 日期类型
            // Subclasses of java.util.Date match here as well and become string/date-time.
            schema.setType(STRING);
            schema.setFormat(DATE_TIME);
        } else if (ClassUtil.isAssignable(Boolean.class, parameterType)) { // 布尔类型
            schema.setType(BOOLEAN);
        } else if (ClassUtil.isAssignable(Iterable.class, parameterType) ||
                parameterType.isArray()) { // 数组类型

            schema.setType(ARRAY);
            Schema items = new Schema();

            // 数组内部的泛型类型
            java.lang.reflect.Type nestedType = parameterType.isArray() ? parameterType.getComponentType() :
                    TypeUtil.getTypeArgument(type);
            log.logDebug(() -> type + " 内部泛型：{} 开始填充Schema...", nestedType);

            Class<?> nestedClass = TypeUtil.getClass(nestedType);
            // Bean elements are expanded directly and never pass through the custom type handler;
            // other elements recurse with a null element, so the file-upload branch cannot match
            // for items and only the handler or the type branches decide them.
            if (BeanUtil.isBean(nestedClass)) {
                items.setType(OBJECT);
                Map<String, Schema> properties = parseObjectParameter(nestedType);
                items.setProperties(properties);
            } else {
                parseAndFillSchema(items, null, nestedType, () -> typeDescription.get() + " 的内部泛型：" + nestedClass);
            }

            // Items inherit nullability from the container, since their own element was null
            // during recursion.
            items.setNullable(schema.isNullable());
            schema.setItems(items);
        } else if (BeanUtil.isBean(parameterType)) { // 普通对象类型
            schema.setType(OBJECT);
            // The full generic type is passed, so field comments are looked up for the declared
            // type and its superclasses.
            Map<String, Schema> properties = parseObjectParameter(type);
            schema.setProperties(properties);
        } else if (nonNull(element) && requestMappingInfoHandler.isFileUploadParameter(element, type)) {     //  文件上传接口
            schema.setType(STRING);
            schema.setFormat(FILE);
        } else {
            // Anything unmatched, including types the handler did not claim, ends as type null.
            schema.setType(NULL);
        }
    }

    /**
     * 获取方法参数名
     *
     * @param parameter 方法参数
     * @param methodDoc 方法文档
     * @return 方法参数名
     */
    public static String getMethodParameterName(@NotNull Parameter parameter,
                                                @NotNull MethodDoc methodDoc) {
        String parameterName = parameter.getName();
        // Without parameter names in the class file, reflection reports arg0, arg1 and so on; the
        // numeric suffix is then used as an index into the Javadoc parameters. "arg2" becomes
        // parameters()[2].name(), and stays "arg2" if the Javadoc lists fewer than three
        // parameters.
        if (NumberUtil.isNumber(StrUtil.removePrefix(parameterName, "arg"))) {
            int index = Integer.parseInt(StrUtil.removePrefix(parameterName, "arg"));
            com.sun.javadoc.Parameter[] parameters = methodDoc.parameters();
            if (index < parameters.length) {
                parameterName = parameters[index].name();
            }
        }
        return parameterName;
    }

    /**
     * 获取方法参数
     *
     * @param parameter 方法参数
     * @param methodDoc 方法文档
     * @return 方法参数
     */
    public static com.sun.javadoc.Parameter getMethodParameter(@NotNull Parameter parameter, @NotNull MethodDoc methodDoc) {
        com.sun.javadoc.Parameter[] parameters = methodDoc.parameters();
        // Reads the private "index" field of java.lang.reflect.Parameter, its position in the
        // signature. The Javadoc must list at least that many parameters, since the array is
        // indexed without a bounds check.
        Integer index = (Integer) ReflectUtil.getFieldValue(parameter, "index");
        return parameters[index];
    }

    /**
     * 获取方法参数描述
     *
     * @param parameter 方法参数
     * @param methodDoc 方法文档
     * @return 方法参数描述
     */
    public static String getMethodParameterDescription(@NotNull Parameter parameter,
                                                       @NotNull MethodDoc methodDoc) {
        ParamTag[] paramTags = methodDoc.paramTags();
        String parameterName = getMethodParameterName(parameter, methodDoc);
        // Matching uses the name resolved above, so it also works for arg0-style names; a
        // parameter without a @param tag gets "".
        return Arrays.stream(paramTags)
                .filter(paramTag -> paramTag.parameterName().equals(parameterName))
                .findFirst()
                .map(ParamTag::parameterComment)
                .orElse("");
    }

    /**
     * 获取 Doc 描述信息
     *
     * @param doc 文档对象
     * @return 描述信息
     */
    public static String getDocDescription(@NotNull Doc doc) {
        return getDocDescription(doc, true);
    }

    /**
     * 获取 Doc 描述信息
     *
     * @param doc    文档对象
     * @param cutout 剪裁描述信息
     * @return 描述信息
     */
    public static String getDocDescription(@NotNull Doc doc, boolean cutout) {
        // An explicit tag wins, "description" before "apiNote", and only the first tag of that
        // kind is used. Otherwise the comment text is returned, cut to everything after its first
        // line unless cutout is false.
        return Arrays.stream(DESCRIPTION_TAG)
                .map(doc::tags)
                .filter(ArrayUtil::isNotEmpty)
                .findFirst()
                .map(tags -> tags[0].text())
                .orElseGet(() -> {
                    String text = doc.commentText();

                    if (!cutout) return text;

                    String description = null;
                    // For each marker the part after it is taken, and the longest part wins, which
                    // is the text after the earliest marker. For "Get user<p>details\nmore", <p>
                    // leaves "details\nmore" and \n leaves "more", so "details\nmore" is kept. A
                    // missing marker leaves an empty part, so a one-line comment yields "".
                    for (String lineChar : NEWLINE_CHAR) {
                        String remainder = StrUtil.subAfter(text, lineChar, false);
                        if (Objects.isNull(description) || description.length() < remainder.length()) {
                            description = remainder;
                        }
                    }

                    description = StrUtil.trim(description);

                    boolean existStartWith = true;
                    // Leading markers are stripped repeatedly until none is left:
                    // "<p>\n<br/>Details" becomes "Details". The loop ends because every pass that
                    // sets the flag also shortens the text.
                    while (existStartWith) {
                        existStartWith = false;
                        for (String lineChar : NEWLINE_CHAR) {
                            if (StrUtil.startWith(description, lineChar)) {
                                description = StrUtil.removePrefix(description, lineChar);
                                description = StrUtil.trim(description);
                                existStartWith = true;
                            }
                        }
                    }

                    return description;
                });

    }

    /**
     * 获得 Doc 标题
     *
     * @param doc 文档对象
     * @return 标题信息
     */
    public static String getDocTitle(@NotNull Doc doc) {
        // Tags "title" then "summary" win as in getDocDescription. Otherwise the shortest text
        // before any marker is kept, which is the first line. A marker that is not found leaves
        // the whole text, so a comment without breaks becomes the whole title. For "Get
        // user<p>details\nmore" the title is "Get user", the complement of getDocDescription's
        // default result.
        return Arrays.stream(TITLE_TAG)
                .map(doc::tags)
                .filter(ArrayUtil::isNotEmpty)
                .findFirst()
                .map(tags -> tags[0].text())
                .orElseGet(() -> {
                    String text = doc.commentText();
                    String title = null;
                    for (String lineChar : NEWLINE_CHAR) {
                        String head = StrUtil.subBefore(text, lineChar, false);
                        if (Objects.isNull(title) || title.length() > head.length()) {
                            title = head;
                        }
                    }
                    return title;
                });
    }

    /**
     * 获得方法的return标签描述信息
     *
     * @param methodDoc 方法文档
     * @return return描述信息
     */
    @Nullable
    public static String getMethodReturnDoc(@NotNull MethodDoc methodDoc) {
        // Text of the first @return tag, or null when the method has none.
        return Arrays.stream(methodDoc.tags("return"))
                .filter(ArrayUtil::isNotEmpty)
                .findFirst()
                .map(Tag::text)
                .orElse(null);
    }

    /**
     * 尝试匹配方法
     *
     * @param classDoc  类文档
     * @param methodDoc 带匹配的方法文档
     * @return 匹配的方法
     */
    public static Method tryMatchMethod(@NotNull ClassDoc classDoc,
                                        @NotNull MethodDoc methodDoc) throws Exception {
        ClassLoader classLoader = Holder.getClassLoader();

        // The class must be loadable by Holder's loader under the doclet's qualified name.
        Class<?> loadClass = classLoader.loadClass(classDoc.qualifiedTypeName());

        // 尝试类型期望集
        List<List<Class<?>>> possibleParameterTypes = new ArrayList<>();
        possibleParameterTypes.add(new ArrayList<>());
        for (com.sun.javadoc.Parameter parameter : methodDoc.parameters()) {
            // The doclet's qualified type name carries no type arguments, so List<String> is
            // looked up as java.util.List, matching reflection's erased parameter types.
            String paramTypeName = parameter.type().qualifiedTypeName();
            try {
                Class<?> paramClass = classLoader.loadClass(paramTypeName);
                possibleParameterTypes.forEach(p -> p.add(paramClass));
            } catch (ClassNotFoundException e) {
                List<List<Class<?>>> newPossibleParameterTypes = new ArrayList<>();
                List<Class<?>> possibleTypes = possibleTypes(classDoc, paramTypeName);
                for (List<Class<?>> possibleParameterType : possibleParameterTypes) {
                    for (Class<?> possibleType : possibleTypes) {
                        List<Class<?>> parameterTypes = new ArrayList<>(possibleParameterType);
                        parameterTypes.add(possibleType);
                        newPossibleParameterTypes.add(parameterTypes);
                    }
                }
                possibleParameterTypes = newPossibleParameterTypes;
            }
        }

        // Copy for the lambda, which requires an effectively final variable.
        List<List<Class<?>>> finalPossibleParameterTypes = possibleParameterTypes;
        log.logDebug(() -> "匹配 {}#{} 指定参数类型的方法，可能的类型参数集：{}", loadClass, methodDoc.name(), finalPossibleParameterTypes);

        // 尝试匹配指定类型的方法
        Method declaredMethod = null;
        // Candidates are tried in order and the first one that returns a method wins; failures of
        // a single lookup are ignored so the next candidate can be tried.
        for (List<Class<?>> possibleParameterType : possibleParameterTypes) {
            Class<?>[] paramClasses = possibleParameterType.toArray(new Class[0]);
            try {
                declaredMethod = ReflectUtil.getMethod(loadClass, methodDoc.name(), paramClasses);
                if (nonNull(declaredMethod)) {
                    break;
                }
            } catch (Exception ignore) {
            }
        }

        // No candidate matched, so the error ends the whole matching.
        if (isNull(declaredMethod)) {
            throw new RuntimeException("无法匹配指定对应的方法！");
        }

        Method matchedMethod = declaredMethod;
        log.logDebug(() -> "匹配到指定参数类型的方法 {}#{}", loadClass, matchedMethod);

        return declaredMethod;
    }

    /**
     * 尝试匹配并获取可能的 Class
     *
     * @param classDoc  类文档
     * @param className 类名
     * @return Class
     */
    public static List<Class<?>> possibleTypes(@NotNull ClassDoc classDoc, @NotNull String className) throws ClassNotFoundException {
        ClassLoader classLoader = Holder.getClassLoader();

        // 数组类型（例如 HttpStatus[]）按其元素类型查找
        if (className.endsWith("[]")) {
            // The element type is resolved first and every result is turned into its array class:
            // "HttpStatus[]" resolves "HttpStatus" and maps it with Class::arrayType.
            return possibleTypes(classDoc, StrUtil.removeSuffix(className, "[]")).stream()
                    .map(Class::arrayType).collect(Collectors.toList());
        }

        // A dotted name is first loaded as fully qualified. Otherwise it is a nested class of an
        // imported class, such as HttpStatus.Series, and its outer class is searched like a simple
        // name.
        if (className.contains(".")) {
            try {
                // 完整的类名
                return Collections.singletonList(classLoader.loadClass(className));
            } catch (ClassNotFoundException e) {
                List<Class<?>> classes = new ArrayList<>();
                // The text before the first dot is resolved as an outer class and the rest becomes
                // a nested-class path with '$'. "HttpStatus.Series" resolves HttpStatus to its
                // package and loads "...HttpStatus$Series"; "A.B.C" loads A's class name plus
                // "$B$C".
                for (Class<?> outerClass : possibleTypes(classDoc, StrUtil.subBefore(className, ".", false))) {
                    classes.add(classLoader.loadClass(outerClass.getName() + "$" + StrUtil.subAfter(className, ".", false).replace('.', '$')));
                }
                return classes;
            }
        } else {
            // 尝试 import 搜索
            ClassDoc[] importedClassDocs = classDoc.importedClasses();
            PackageDoc[] packageDocs = classDoc.importedPackages();

            // Imports are matched by a plain string suffix, so more than one import can qualify;
            // each becomes a candidate, and any that fails to load raises ClassNotFoundException.
            List<ClassDoc> classDocs = Arrays.stream(importedClassDocs)
                    .filter(importDoc -> importDoc.qualifiedTypeName().endsWith(className))
                    .collect(Collectors.toList());

            if (CollUtil.isNotEmpty(classDocs)) {
                List<Class<?>> classes = new ArrayList<>();
                for (ClassDoc c : classDocs) {
                    classes.add(classLoader.loadClass(c.qualifiedTypeName()));
                }

                return classes;
            } else {
                // With no matching single-class import, each imported package is tried as prefix,
                // and the classes that load are kept.
                List<Class<?>> classes = Arrays.stream(packageDocs)
                        .map(packageDoc -> packageDoc.name() + "." + className)
                        .map(c -> {
                            try {
                                return classLoader.loadClass(c);
                            } catch (ClassNotFoundException ignore) {
                                // ignore
                            }
                            return null;
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());

                if (CollUtil.isEmpty(classes)) {
                    // Nothing could be loaded from imports or packages, so the caller sees the
                    // simple name as not found.
                    throw new ClassNotFoundException(className);
                }

                return classes;
            }
        }
    }

    /**
     * 判断方法是否包含注解
     *
     * @param classDoc                    类文档
     * @param methodDoc                   带匹配的方法文档
     * @param controllerMethodAnnClassSet 注解类名全路径集合
     * @return true 包含注解 false 不包含注解
     */
    public static boolean isMethodHasAnnotations(@NotNull ClassDoc classDoc,
                                                 @NotNull MethodDoc methodDoc,
                                                 @NotNull Set<String> controllerMethodAnnClassSet) throws Exception {
        // Any matching failure from tryMatchMethod propagates instead of yielding false.
        Method method = tryMatchMethod(classDoc, methodDoc);
        return isAnnotationPresent(method, controllerMethodAnnClassSet);
    }

    /**
     * 判断类是否包含注解
     *
     * @param classDoc             类文档
     * @param controllerAnnClassSet 注解类名全路径集合
     * @return true 包含注解 false 不包含注解
     */
    public static boolean isClassHasAnnotations(@NotNull ClassDoc classDoc,
                                                @NotNull Set<String> controllerAnnClassSet) throws Exception {
        ClassLoader classLoader = Holder.getClassLoader();
        Class<?> clazz = classLoader.loadClass(classDoc.qualifiedTypeName());
        return isAnnotationPresent(clazz, controllerAnnClassSet);
    }

    /**
     * 元素是否标记指定注解之一
     *
     * @param annotatedElement 注解元素
     * @param annClassSet      注解类名集合
     * @return true 包含注解 false 不包含
     */
    public static boolean isAnnotationPresent(@NotNull AnnotatedElement annotatedElement,
                                              @NotNull Set<String> annClassSet) throws Exception {
        ClassLoader classLoader = Holder.getClassLoader();

        // Names that the loader cannot find are skipped, so listing an annotation from a library
        // that is not on the classpath is no error. Spring's getAnnotation also finds
        // meta-annotations, so a method with @GetMapping counts when RequestMapping is listed. The
        // result does not depend on the set's order.
        for (String annStr : annClassSet) {
            Class<? extends Annotation> annClazz;
            try {
                annClazz = (Class<? extends Annotation>) classLoader.loadClass(annStr);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (nonNull(AnnotationUtils.getAnnotation(annotatedElement, annClazz))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取注解属性值
     *
     * @param annotatedElement 元素
     * @param annFullClassNameSet 注解类集合
     * @param function         属性获取规则
     */
    @Nullable
    public static <T> T getAnnotationAttributesValue(@NotNull AnnotatedElement annotatedElement,
                                                     @NotNull Set<String> annFullClassNameSet,
                                                     @NotNull Function<AnnotationAttributes, T> function) throws ClassNotFoundException {
        ClassLoader classLoader = Holder.getClassLoader();

        // The set's iteration order decides which annotation is asked first. A null from the
        // function does not stop the search; the next listed annotation is tried.
        for (String fullClassName : annFullClassNameSet) {

            Class<Annotation> annotationClass;
            try {
                annotationClass = (Class<Annotation>) classLoader.loadClass(fullClassName);
            } catch (ClassNotFoundException e) {
                continue;
            }

            Annotation annotation;
            // Spring's findAnnotation for methods and classes also searches superclasses and
            // interfaces, so an annotation declared on an interface method is found; other
            // elements use the generic overload.
            if (annotatedElement instanceof Method) {
                annotation = AnnotationUtils.findAnnotation((Method) annotatedElement, annotationClass);
            } else if (annotatedElement instanceof Class) {
                annotation = AnnotationUtils.findAnnotation((Class) annotatedElement, annotationClass);
            } else {
                annotation = AnnotationUtils.findAnnotation(annotatedElement, annotationClass);
            }

            if (nonNull(annotation)) {
                AnnotationAttributes annotationAttributes = AnnotationUtils.getAnnotationAttributes(annotatedElement, annotation);

                T value = function.apply(annotationAttributes);
                if (nonNull(value)) {
                    return value;
                }
            }

        }

        return null;
    }

    /**
     * 获取方法描述
     */
    @NotNull
    public static String methodDescription(@NotNull Method method) {
        // The prefix and suffix give "()" for a method without parameters; with parameters the
        // result looks like "com.example.UserController#get(Long, String)", using simple type
        // names.
        StringJoiner joiner = new StringJoiner(", ", "(", ")");
        for (Class<?> paramType : method.getParameterTypes()) {
            joiner.add(paramType.getSimpleName());
        }
        return method.getDeclaringClass().getCanonicalName() + "#" + method.getName() + joiner;
    }

}
