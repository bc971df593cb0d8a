/*
 * Holds the settings for one generated document: an alias, the output path, package include and
 * exclude lists, and two nested settings objects. Jackson leaves null fields out, and @Valid makes
 * bean validation descend into the nested objects.
 */
package cc.melvilor.octopus.model;

import cn.hutool.core.util.ObjectUtil;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.validation.Valid;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 配置封装
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OctopusConf {

    /**
     * 文件名
     */
    public static final String OPEN_API_FILE_NAME = "octopus-openapi3.json";

    /**
     * 别名 用于区分文档
     */
    private String alias;

    /**
     * 输出路径
     */
    private String outputPath;

    /**
     * 扫描的包名
     */
    private List<String> scanPackages;

    /**
     * 排除扫描的包名
     */
    private List<String> excludePackages;

    /**
     * 应用程序的补充描述配置
     */
    @Valid
    private AppSupplementaryConf appSupplementary;

    /**
     * octopus服务器配置
     */
    @Valid
    private OctopusServerConf octopusServer;

    /**
     * Never returns null. When the field is unset, each call builds a new empty
     * AppSupplementaryConf and does not store it, so changes made to that returned object are lost
     * unless it is passed to the setter.
     */
    public @NotNull AppSupplementaryConf getAppSupplementary() {
        return ObjectUtil.defaultIfNull(appSupplementary, AppSupplementaryConf::new);
    }

    /**
     * Works like getAppSupplementary: an unset field yields a new, unstored OctopusServerConf on
     * each call.
     */
    public @NotNull OctopusServerConf getOctopusServer() {
        return ObjectUtil.defaultIfNull(octopusServer, OctopusServerConf::new);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setScanPackages(List<String> scanPackages) {
        this.scanPackages = scanPackages;
    }

    public void setExcludePackages(List<String> excludePackages) {
        this.excludePackages = excludePackages;
    }

    public void setAppSupplementary(AppSupplementaryConf appSupplementary) {
        this.appSupplementary = appSupplementary;
    }

    public void setOctopusServer(OctopusServerConf octopusServer) {
        this.octopusServer = octopusServer;
    }

    public String getAlias() {
        return alias;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public List<String> getScanPackages() {
        return scanPackages;
    }

    public List<String> getExcludePackages() {
        return excludePackages;
    }
}
