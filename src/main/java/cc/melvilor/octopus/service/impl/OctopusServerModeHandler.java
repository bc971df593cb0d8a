/*
 * Pushes the OpenAPI file to a remote server using the server settings held by Holder. handle
 * sends one multipart PUT with the spec file and a params.json part built from ProjectPushOutput,
 * which carries the group certificate, project title and version; redirects are not followed.
 * LoggingInterceptor debug-logs the request before it is sent and the response after it arrives.
 * Any failure, including a non-2xx status, reaches the caller as a RuntimeException.
 */
package cc.melvilor.octopus.service.impl;

import cc.melvilor.octopus.model.OctopusServerConf;
import cc.melvilor.octopus.openapi.model.OpenApi3;
import cc.melvilor.octopus.service.ModeHandler;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.utils.Holder;
import cc.melvilor.octopus.utils.json.Json;

import cn.hutool.core.io.resource.StringResource;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpBase;
import cn.hutool.http.HttpException;
import cn.hutool.http.HttpInterceptor;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * 远程服务器模式文档处理器
 */
public class OctopusServerModeHandler implements ModeHandler {

	private static final OctopusLogging log = OctopusLogging.getInstance();

	@Override
	public void handle(@NotNull OpenApi3 openApi3, @NotNull File openApiFile) throws Exception {
		OctopusServerConf octopusServer = Holder.getOctopusConf().getOctopusServer();

		ProjectPushOutput pushOutput = new ProjectPushOutput();
		pushOutput.setProjectGroupCertificate(octopusServer.getProjectGroupCertificate());
		pushOutput.setProjectName(openApi3.getInfo().getTitle());
		pushOutput.setProjectVersion(openApi3.getInfo().getVersion());

		// The request below sends the JSON as a StringResource named params.json, so it goes as a
		// file part rather than a plain form field.
		String url = URLUtil.completeUrl(octopusServer.getServerBaseUrl(), "/api/project?source=octopus");

		// 发起请求
		HttpRequest request = HttpRequest
			.put(url)
			.setFollowRedirects(false)
			.form("file", openApiFile)
			.form("params", new StringResource(Json.encode(pushOutput), "params.json"));
		request.addRequestInterceptor(new LoggingInterceptor<>());
		request.addResponseInterceptor(new LoggingInterceptor<>());

		try (HttpResponse response = request.execute()) {
			// isOk accepts status codes 200 to 299; any other status becomes an error carrying the
			// status and body.
			if (!response.isOk()) {
				throw new HttpException(String.format("推送远端失败，响应状态码：%s，响应体：%s", response.getStatus(), response.body()));
			}
			log.logInfo(() -> "数据推送成功！");
		} catch (Exception e) {
			throw new RuntimeException("推送数据至远端发生例外：" + e.getMessage(), e);
		}
	}

	public static class ProjectPushOutput {
		private String projectGroupCertificate;
		private String projectName;
		private String projectVersion;

		public void setProjectGroupCertificate(String projectGroupCertificate) {
			this.projectGroupCertificate = projectGroupCertificate;
		}

		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}

		public void setProjectVersion(String projectVersion) {
			this.projectVersion = projectVersion;
		}

		public String getProjectGroupCertificate() {
			return projectGroupCertificate;
		}

		public String getProjectName() {
			return projectName;
		}

		public String getProjectVersion() {
			return projectVersion;
		}
	}

	/**
	 * One class serves both interceptor lists; process tells request from response by runtime
	 * type.
	 */
	public static class LoggingInterceptor<T extends HttpBase<T>> implements HttpInterceptor<T> {

		private static final OctopusLogging log = OctopusLogging.getInstance();

		@Override
		public void process(T httpObj) {
			if (httpObj instanceof HttpRequest request) {
				log.logDebug(request::toString);
			}

			if (httpObj instanceof HttpResponse response) {
				log.logDebug(() -> '\n' + response.toString());
			}

		}
	}

}
