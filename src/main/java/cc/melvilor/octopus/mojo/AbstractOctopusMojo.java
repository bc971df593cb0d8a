/*
 * Base class for Maven plugin goals that sends the OctopusLogging calls to the Maven Log returned
 * by getLog. Each level has a supplier-only overload, which forwards an empty argument array, and
 * a variadic form. The variadic form checks first that the level is enabled, then evaluates the
 * supplier, and passes the message, the arguments and a handler for that level to logging. The
 * handler connects the Log's plain method and its throwable-taking method for the same level, so
 * every level follows the same path.
 */
package cc.melvilor.octopus.mojo;

import cc.melvilor.octopus.service.OctopusLogging;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.logging.Log;
import org.jetbrains.annotations.NotNull;

/**
 * Octopus 的 Maven 插件基类，日志输出到 Maven 的日志中
 */
public abstract class AbstractOctopusMojo extends AbstractMojo implements OctopusLogging {

    /**
     * One shared empty array, so the supplier-only overloads allocate nothing per call.
     */
    private static final Object[] NO_ARGS = new Object[0];

    @Override
    public void logDebug(@NotNull Supplier<String> supplier) {
        logDebug(supplier, NO_ARGS);
    }

    @Override
    public void logDebug(@NotNull Supplier<String> supplier, Object... args) {
        Log log = getLog();
        // The enabled check comes before supplier.get, so an expensive debug message is never
        // built while debug output is off.
        if (log.isDebugEnabled()) {
            logging(supplier.get(), args, handler(log::debug, log::debug));
        }
    }

    @Override
    public void logInfo(@NotNull Supplier<String> supplier) {
        logInfo(supplier, NO_ARGS);
    }

    @Override
    public void logInfo(@NotNull Supplier<String> supplier, Object... args) {
        Log log = getLog();
        if (log.isInfoEnabled()) {
            logging(supplier.get(), args, handler(log::info, log::info));
        }
    }

    @Override
    public void logWarn(@NotNull Supplier<String> supplier) {
        logWarn(supplier, NO_ARGS);
    }

    @Override
    public void logWarn(@NotNull Supplier<String> supplier, Object... args) {
        Log log = getLog();
        if (log.isWarnEnabled()) {
            logging(supplier.get(), args, handler(log::warn, log::warn));
        }
    }

    @Override
    public void logError(@NotNull Supplier<String> supplier) {
        logError(supplier, NO_ARGS);
    }

    @Override
    public void logError(@NotNull Supplier<String> supplier, Object... args) {
        Log log = getLog();
        if (log.isErrorEnabled()) {
            logging(supplier.get(), args, handler(log::error, log::error));
        }
    }

    /**
     * Each method reference resolves to a different Log overload: the first to the CharSequence
     * method and the second to the (CharSequence, Throwable) method. One level's pair of Log
     * methods therefore backs both variants of the handler.
     */
    private LoggingHandler handler(Consumer<CharSequence> log, BiConsumer<CharSequence, Throwable> logWithCause) {
        return new LoggingHandler() {
            @Override
            public void log(String message) {
                log.accept(message);
            }

            @Override
            public void log(String message, Throwable cause) {
                logWithCause.accept(message, cause);
            }
        };
    }
}
