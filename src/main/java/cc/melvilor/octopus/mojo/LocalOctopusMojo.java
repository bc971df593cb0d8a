/*
 * Binds the generic pipeline to the "local" goal, running a forked compile phase first and
 * requiring compile-scope dependency collection. Only the mode handler changes, to
 * LocalModeHandler.
 */
package cc.melvilor.octopus.mojo;

import cc.melvilor.octopus.service.ModeHandler;
import cc.melvilor.octopus.service.impl.LocalModeHandler;

import org.apache.maven.plugins.annotations.Execute;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * 本地模式的处理执行器
 */
@Execute(phase = LifecyclePhase.COMPILE)
@Mojo(name = "local", requiresDependencyCollection = ResolutionScope.COMPILE)
public class LocalOctopusMojo extends GenericOctopusMojo {

    @Override
    public ModeHandler getModeHandler() {
        return new LocalModeHandler();
    }
}
