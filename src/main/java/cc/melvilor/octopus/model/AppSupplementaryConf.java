/*
 * Extra application settings that supply the server list for the generated document. Under
 * NON_NULL inclusion, Jackson leaves servers out when it is null, but it still writes an empty
 * list.
 */
package cc.melvilor.octopus.model;

import cc.melvilor.octopus.openapi.model.Server;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * 应用程序的补充描述配置
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppSupplementaryConf {

    /**
     * 应用的服务器地址
     */
    private List<Server> servers;

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    public List<Server> getServers() {
        return servers;
    }
}
