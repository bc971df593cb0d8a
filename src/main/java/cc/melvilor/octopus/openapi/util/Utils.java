package cc.melvilor.octopus.openapi.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ReflectUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static final Logger log = LoggerFactory.getLogger(Utils.class);

	/**
	 * 深度替换指定的对象中的属性值，请注意：
	 * 1. 指定的参数转换函数中如果返回的值和提供的值相等则不会修改
	 *
	 * @param object   指定对象
	 * @param function 转换函数
	 * @return 实际处理完毕的结果
	 */
	public static <T> T deepBeanProp(T object, Function<Object, Object> function) {
		return deepBeanProp(object, function, Collections.newSetFromMap(new IdentityHashMap<>()));
	}

	/**
	 * @param visited 已处理的对象，引用自身的对象（例如树节点的子节点）不会被重复处理
	 */
	private static <T> T deepBeanProp(T object, Function<Object, Object> function, Set<Object> visited) {
		if (Objects.isNull(object) || !visited.add(object)) {
			return object;
		}

		if (object instanceof Map) {
			Map<Object, Object> map = (Map<Object, Object>) object;
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				// The new value is walked too, so references inside a resolved target get resolved
				// as well. Only a value that changed by identity, such as a rebuilt collection, is
				// written back.
				Object value = deepBeanProp(function.apply(entry.getValue()), function, visited);
				if (entry.getValue() != value) {
					entry.setValue(value);
				}
			}
			return object;
		}

		// A collection is not changed in place. Each item is mapped into a new instance of the
		// same class, which must have a no-arg constructor.
		if (object instanceof Collection<?> collection) {
			return (T) collection.stream()
				.map(item -> {
					Object mappedValue = function.apply(item);
					return deepBeanProp(mappedValue, function, visited);
				}).collect(Collectors.toCollection(() -> (Collection) ReflectUtil.newInstance(object.getClass())));
		}

		if (BeanUtil.isBean(object.getClass())) {
			Class<?> objectClass = object.getClass();

			BeanUtil.descForEach(objectClass, propDesc -> {
				Object value = propDesc.getValue(object);

				Object newValue = function.apply(value);

				newValue = deepBeanProp(newValue, function, visited);

				// Properties are set back only when the mapped or rebuilt value is a different
				// object.
				if (newValue != value) {
					propDesc.setValue(object, newValue);
				}
			});

			return object;
		}

		// Values that are not maps, collections or beans, such as strings and numbers, are
		// returned unchanged.
		return object;
	}

}
