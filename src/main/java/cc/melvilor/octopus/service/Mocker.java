package cc.melvilor.octopus.service;

/**
 * 模拟数据生成器
 *
 * @param <T> 提供类型
 */
public interface Mocker<T> {

	/**
	 * 模拟数据生成器
	 *
	 * @param data 数据
	 * @return 生成的数据
	 */
	T mock(Object data);

}
