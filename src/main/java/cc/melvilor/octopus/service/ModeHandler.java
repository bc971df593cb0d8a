/*
 * Contract for what is done with the finished OpenAPI description and the file that holds it.
 */
package cc.melvilor.octopus.service;

import cc.melvilor.octopus.openapi.model.OpenApi3;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * octopus的运行模式
 */
public interface ModeHandler {

	/**
	 * 对模式的处理
	 *
	 * @param openApi3    openapi描述数据
	 * @param openApiFile openapi数据文件
	 * @throws Exception
	 */
	void handle(@NotNull OpenApi3 openApi3, @NotNull File openApiFile) throws Exception;

	/**
	 * Accepts both arguments and does nothing with them.
	 */
	class NoImplModeHandler implements ModeHandler {

		@Override
		public void handle(@NotNull OpenApi3 openApi3, @NotNull File openApiFile) throws Exception {
		}
	}

}
