package cc.melvilor.octopus.service;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 模拟数据实例服务接口
 */
public interface MockExampleDataService {

	/**
	 * 模拟实例说数据
	 *
	 * @param type 指定的类型
	 * @return null表示不成功
	 */
	@Nullable
	Object mock(Type type);

	/**
	 * 注册模拟生成器
	 *
	 * @param mocker    指定的模拟器
	 * @param clazzList 提供该模拟器的目标对象
	 */
	<T> void registerMocker(@NotNull Mocker<T> mocker, Class<T>... clazzList);

}
