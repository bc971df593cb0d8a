package cc.melvilor.octopus.service;

import cc.melvilor.octopus.openapi.model.Paths;
import cc.melvilor.octopus.openapi.model.Schema;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Type;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Framework-specific hooks. They decide which javadoc classes and methods are request handlers,
 * fill path information from them and adjust schema generation for particular types.
 */
public interface RequestMappingInfoHandler {

	/**
	 * 指定的文档类是否为控制器类
	 *
	 * @param classDoc 指定的文档类
	 * @return 是否为控制器类，true表示是
	 */
	boolean isControllerClass(@NotNull ClassDoc classDoc);

	/**
	 * 指定类中的方法是否为有效请求映射方法
	 *
	 * @param classDoc  文件类描述
	 * @param methodDoc 方法描述
	 * @return true表示是有效请求映射方法
	 */
	boolean isControllerMethod(@NotNull ClassDoc classDoc, @NotNull MethodDoc methodDoc);

	/**
	 * 解析并设置请求信息
	 *
	 * @param classDoc     文件类描述
	 * @param methodDoc    方法描述
	 * @param paths        需要设置的请求相关信息
	 * @throws Exception
	 */
	void parsePathsInfo(@NotNull ClassDoc classDoc, @NotNull MethodDoc methodDoc, @NotNull Paths paths) throws Exception;

	/**
	 * 自定义自定义类型schema属性解析
	 *
	 * @param schema             schema属性
	 * @param annotatedElement   类型对应的注解
	 * @param type               类型
	 * @param typeDocDescription 类型文档描述
	 * @return true表示是自定义处理
	 */
	default boolean customTypeSchema(@NotNull Schema schema,
									 @Nullable AnnotatedElement annotatedElement,
									 @NotNull Type type,
									 @NotNull Supplier<String> typeDocDescription) {
		// By default no type gets custom handling. Implementations override this only for the
		// types whose schema they fill themselves and return true for those.
		return false;
	}

	/**
	 * 定义当前类型是否为文件上传类型的参数
	 *
	 * @param annotatedElement 类型绑定的参数注解
	 * @param type             参数类型
	 * @throws Exception 处理异常的回调
	 */
	boolean isFileUploadParameter(@NotNull AnnotatedElement annotatedElement, @NotNull Type type) throws Exception;

}
