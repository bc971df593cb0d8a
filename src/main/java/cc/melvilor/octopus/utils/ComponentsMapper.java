/*
 * Moves computed objects into the maps of a shared Components and returns reference objects that
 * point at them. computeIfAbsent runs the supplied function at most once per component type and
 * key. It stores a non-null result under a name derived from the key and returns a new instance of
 * the result's class whose only field set is $ref. getReferenceValue turns such a reference back
 * into the stored object. Both caches belong to this instance, so references resolve only through
 * the mapper that created them.
 */
package cc.melvilor.octopus.utils;

import cc.melvilor.octopus.model.ComponentEnum;
import cc.melvilor.octopus.openapi.model.AbstractReference;
import cc.melvilor.octopus.openapi.model.Components;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 组件注册器：把解析出的对象登记到 components 中，并以引用代替它们
 */
public class ComponentsMapper {

    private final Components components;

    /**
     * 组件类型 -> (键 -> 引用)，值为 null 表示函数没有给出结果
     */
    private final Map<ComponentEnum, Map<Object, AbstractReference>> references = new EnumMap<>(ComponentEnum.class);

    /**
     * 引用地址 -> 被引用的对象
     */
    private final Map<String, AbstractReference> values = new HashMap<>();

    public ComponentsMapper(Components components) {
        this.components = components;
    }

    /**
     * 每种类型的每个键只执行一次函数，把结果登记到对应的组件中，并返回指向它的引用
     *
     * @param key      键
     * @param type     组件类型
     * @param function 计算组件的函数，返回 null 时不登记并返回 null
     * @return 与结果类型相同的引用对象
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractReference> T computeIfAbsent(Object key, ComponentEnum type, ComponentFunction<T> function) {
        // The map for each type is created on first use. containsKey is used rather than a null
        // check on get, so a cached null, meaning the function gave no result, is returned without
        // calling the function again.
        Map<Object, AbstractReference> typeReferences = references.computeIfAbsent(type, t -> new HashMap<>());
        if (typeReferences.containsKey(key)) {
            return (T) typeReferences.get(key);
        }

        T value;
        try {
            // A checked exception from the function is rethrown unchecked. Nothing is cached in
            // that case, so a later call with the same key runs the function again.
            value = function.apply(key);
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }

        T reference = null;
        if (value != null) {
            String mapName = componentMapName(type);
            // The map is read by reflection, using the field name returned by componentMapName, so
            // those strings must match the field names in Components.
            Map<String, Object> componentMap = (Map<String, Object>) ReflectUtil.getFieldValue(components, mapName);
            // Every character other than a letter, digit, underscore or hyphen becomes an
            // underscore; for example, the key a.b.User becomes a_b_User.
            String name = ReUtil.replaceAll(nameOf(key), "[^A-Za-z0-9_-]", "_");
            String uniqueName = name;
            // When different keys produce the same name, a numeric suffix starting at 2 is added:
            // a second User is stored as User_2, a third as User_3.
            for (int i = 2; componentMap.containsKey(uniqueName); i++) {
                uniqueName = name + "_" + i;
            }
            componentMap.put(uniqueName, value);

            // A fresh instance of the value's own class, created through its no-argument
            // constructor, so callers get the same subtype, such as Schema, with only $ref filled
            // in.
            reference = (T) ReflectUtil.newInstance(value.getClass());
            reference.setRef("#/components/" + mapName + "/" + uniqueName);
            // Kept so that getReferenceValue can resolve this ref back to the stored object.
            values.put(reference.getRef(), value);
        }
        typeReferences.put(key, reference);
        return reference;
    }

    /**
     * 获取引用指向的对象，不是已登记的引用时返回其本身
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractReference> T getReferenceValue(T reference) {
        // A null, an inline object without a ref, or a ref this mapper did not create is returned
        // unchanged.
        if (reference == null || reference.getRef() == null) {
            return reference;
        }
        return (T) values.getOrDefault(reference.getRef(), reference);
    }

    /**
     * An exhaustive switch expression over ComponentEnum, so adding a constant there stops
     * compilation until a case is added here.
     */
    private String componentMapName(ComponentEnum type) {
        return switch (type) {
            case EXAMPLES -> "examples";
            case HEADERS -> "headers";
            case PARAMETERS -> "parameters";
            case REQUEST_BODY -> "requestBodies";
            case RESPONSES -> "responses";
            case SCHEMAS -> "schemas";
        };
    }

    /**
     * 由键得出组件名称，例如方法 UserController#save 为 UserController_save
     */
    private String nameOf(Object key) {
        // A method becomes Class_method. Overloads with the same name produce the same base name
        // and are told apart only by the numeric suffix.
        if (key instanceof Method method) {
            return method.getDeclaringClass().getSimpleName() + "_" + method.getName();
        }
        // A parameter's name builds on its method's name, for example UserController_get_id.
        // Parameter.getName returns names like arg0 when the class file does not record parameter
        // names.
        if (key instanceof Parameter parameter) {
            return nameOf(parameter.getDeclaringExecutable()) + "_" + parameter.getName();
        }
        // Any other key falls back to its string form; a Class key, for instance, gives "class
        // a.b.User", which becomes class_a_b_User after replacement.
        return String.valueOf(key);
    }

    /**
     * 计算组件的函数，允许抛出受检异常
     */
    @FunctionalInterface
    public interface ComponentFunction<T> {

        T apply(Object key) throws Exception;
    }
}
