/*
 * Carries the octopus server address and the project group certificate. Both must be non-blank
 * only when validation runs with the OctopusServerMode group; validation with the default group
 * leaves them unchecked. OctopusServerMode is an empty marker used only as that group key.
 */
package cc.melvilor.octopus.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.constraints.NotBlank;

/**
 * octopus服务器配置
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OctopusServerConf {

    /**
     * octopus 服务基础地址
     */
    @NotBlank(groups = OctopusServerMode.class)
    private String serverBaseUrl;

    /**
     * 如果配置了 octopus 的服务器地址，需要在服务端创建工程组进行授权
     */
    @NotBlank(groups = OctopusServerMode.class)
    private String projectGroupCertificate;

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    public void setProjectGroupCertificate(String projectGroupCertificate) {
        this.projectGroupCertificate = projectGroupCertificate;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public String getProjectGroupCertificate() {
        return projectGroupCertificate;
    }

    /**
     * 服务器验证模式
     */
    public interface OctopusServerMode {
    }

}
