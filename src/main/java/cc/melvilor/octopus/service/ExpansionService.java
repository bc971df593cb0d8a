package cc.melvilor.octopus.service;

import java.lang.reflect.AnnotatedElement;

/**
 * 扩展服务，当重新为不同的语言指定不同的实现
 *
 */
public interface ExpansionService {

	/**
	 * 参数是否可以为空
	 *
	 * @param annotatedElement 带有注解的目标元素，一般指方法、字段、类、方法参数
	 * @throws Exception
	 */
	boolean parameterHasNull(AnnotatedElement annotatedElement) throws Exception;

}
