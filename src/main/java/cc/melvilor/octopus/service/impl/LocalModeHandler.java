/*
 * Renders the OpenAPI description into one Redoc HTML page with its script inlined, writes it to
 * the configured output directory and opens it in the default browser. handle supplies the project
 * title and the JSON-encoded description; writeFrom adds the script, fills the template and writes
 * the file.
 */
package cc.melvilor.octopus.service.impl;

import cc.melvilor.octopus.openapi.model.OpenApi3;
import cc.melvilor.octopus.service.ModeHandler;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.utils.Holder;
import cc.melvilor.octopus.utils.SystemUtils;
import cc.melvilor.octopus.utils.json.Json;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 本地模式文档处理器
 */
public class LocalModeHandler implements ModeHandler {

	private static final OctopusLogging log = OctopusLogging.getInstance();

	@Override
	public void handle(@NotNull OpenApi3 openApi3, @NotNull File openApiFile) throws Exception {
		Map<String, Object> bindingMap = new HashMap<>();
		bindingMap.put("projectName", openApi3.getInfo().getTitle());
		bindingMap.put("openapi", Json.encode(openApi3));

		writeFrom(bindingMap, "redoc/index.html", "redoc/redoc.standalone.js");
	}

	private void writeFrom(@NotNull Map<String, Object> bindingMap, @NotNull String html, @NotNull String js) throws IOException {
		String outputDir = Holder.getOctopusConf().getOutputPath();

		// Copied so the jsScript entry does not land in the caller's map.
		bindingMap = new HashMap<>(bindingMap);
		bindingMap.put("jsScript", ResourceUtil.readUtf8Str(js));

		// Named {key} placeholders in the template are filled from the map.
		String redocHtmlStr = StrUtil.format(ResourceUtil.readUtf8Str(html), bindingMap);

		File htmlFile;
		try (var redocHtmlStream = IoUtil.toStream(redocHtmlStr, CharsetUtil.CHARSET_UTF_8)) {
			// The resource path is reused under the output directory, giving
			// outputPath/redoc/index.html.
			htmlFile = FileUtil.file(outputDir, html);
			FileUtil.writeFromStream(redocHtmlStream, htmlFile, false);
		}

		// A browser failure is only logged as a warning, since the file is already written by this
		// point.
		try {
			SystemUtils.openBrowser(htmlFile.getAbsolutePath());
		} catch (Exception e) {
			log.logWarn(() -> "使用默认浏览器打开指定doc地址[{}]发生例外！", htmlFile.getAbsolutePath(), e);
		}
	}
}
