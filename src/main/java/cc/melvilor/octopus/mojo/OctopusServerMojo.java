/*
 * Binds the generic pipeline to the "octopusServer" goal after a forked compile phase. It swaps in
 * OctopusServerModeHandler and validates the configuration against an additional validation group.
 */
package cc.melvilor.octopus.mojo;

import cc.melvilor.octopus.model.OctopusConf;
import cc.melvilor.octopus.model.OctopusServerConf;
import cc.melvilor.octopus.service.ModeHandler;
import cc.melvilor.octopus.service.impl.OctopusServerModeHandler;
import cc.melvilor.octopus.utils.ValidatorHolder;

import jakarta.validation.groups.Default;

import org.apache.maven.plugins.annotations.Execute;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Octopus 服务端模式的处理执行器
 */
@Execute(phase = LifecyclePhase.COMPILE)
@Mojo(name = "octopusServer", requiresDependencyCollection = ResolutionScope.COMPILE)
public class OctopusServerMojo extends GenericOctopusMojo {

    /**
     * Checks both the Default group and the OctopusServerMode group, so constraints marked for
     * server mode are enforced only under this goal.
     */
    @Override
    public void validateConf(OctopusConf octopusConf) {
        ValidatorHolder.validateAndThrow(octopusConf, Default.class, OctopusServerConf.OctopusServerMode.class);
    }

    @Override
    public ModeHandler getModeHandler() {
        return new OctopusServerModeHandler();
    }

}
