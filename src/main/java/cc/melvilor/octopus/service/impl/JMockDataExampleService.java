package cc.melvilor.octopus.service.impl;

import cc.melvilor.octopus.service.MockExampleDataService;
import cc.melvilor.octopus.service.Mocker;

import com.github.jsonzou.jmockdata.JMockData;
import com.github.jsonzou.jmockdata.MockConfig;
import com.github.jsonzou.jmockdata.TypeReference;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 模拟数据生成服务
 */
public class JMockDataExampleService implements MockExampleDataService {

	private final MockConfig mockConfig = new MockConfig();

	@Override
	@Nullable
	public Object mock(Type type) {
		// The reference carries the given type, generic ones included, such as List<User>.
		TypeReference<Object> typeReference = new TypeReference<>() {
		};
		typeReference.setType(type);
		try {
			return JMockData.mock(typeReference, mockConfig);
		} catch (Exception | StackOverflowError e) {
			// A type that cannot be mocked, such as void, an interface or a bean that holds its own
			// type (mocked without end), has no example.
			return null;
		}
	}

	@Override
	public <T> void registerMocker(@NotNull Mocker<T> mocker, Class<T>... clazzArr) {
		// The method reference adapts the Mocker to the jmockdata mocker type. It is registered
		// for every listed class in this instance's config.
		mockConfig.registerMocker(mocker::mock, clazzArr);
	}
}
