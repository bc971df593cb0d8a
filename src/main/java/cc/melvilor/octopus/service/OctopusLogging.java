/*
 * Declares leveled logging in which messages come from suppliers and use SLF4J-style {}
 * placeholders. getInstance gives a wrapper that forwards every call to whatever
 * Holder.getOctopusLogging() returns, while NotOutputLogging discards everything and
 * SystemOutLogging prints to standard output. SystemOutLogging goes through the default logging
 * method, which separates a trailing Throwable from the arguments, formats the message and hands
 * the result to a LoggingHandler callback that decides where it is written.
 */
package cc.melvilor.octopus.service;

import cc.melvilor.octopus.utils.Holder;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * octopus 自定义日志输出，请注意提供的日志内容输出，使用 SLF4J 的日志接口格式
 * 在该类有效输出日志的方法中，如果 args 最后一个参数是 {@link Throwable}，将被作为异常输出的进日志内容中
 * <p>
 * 例如 <code>log.logInfo(() -> "成功转换{}个数据", 12);</code>
 * <p>
 */
public interface OctopusLogging {

	/**
	 * DEBUG级别日志输出，包（含）octopus 将以此名称输出相关有用的调试信息
	 *
	 * @param supplier 将记录日志
	 */
	void logDebug(@NotNull Supplier<String> supplier);

	/**
	 * DEBUG级别日志输出，包（含）octopus 将以此名称输出相关有用的调试信息
	 *
	 * @param supplier 将记录日志
	 * @param args     日志内容参数
	 */
	void logDebug(@NotNull Supplier<String> supplier, Object... args);

	/**
	 * INFO级别日志输出，包（含）octopus 将以此名称输出相关信息
	 *
	 * @param supplier 将记录日志
	 */
	void logInfo(@NotNull Supplier<String> supplier);

	/**
	 * INFO级别日志输出，包（含）octopus 将以此名称输出相关信息
	 *
	 * @param supplier 将记录日志
	 * @param args     日志内容参数
	 */
	void logInfo(@NotNull Supplier<String> supplier, Object... args);

	/**
	 * WARN级别日志输出，包（含）octopus 将以此名称输出警告信息
	 *
	 * @param supplier 将记录日志
	 */
	void logWarn(@NotNull Supplier<String> supplier);

	/**
	 * WARN级别日志输出，包（含）octopus 将以此名称输出警告信息
	 *
	 * @param supplier 将记录日志
	 * @param args     日志内容参数
	 */
	void logWarn(@NotNull Supplier<String> supplier, Object... args);

	/**
	 * ERROR级别日志输出，包（含）octopus 将以此名称输出错误信息
	 *
	 * @param supplier 将记录日志
	 */
	void logError(@NotNull Supplier<String> supplier);

	/**
	 * ERROR级别日志输出，包（含）octopus 将以此名称输出错误信息
	 *
	 * @param supplier 将记录日志
	 * @param args     日志内容参数
	 */
	void logError(@NotNull Supplier<String> supplier, Object... args);

	/**
	 * Each call returns a new wrapper with no state of its own; which logger receives the calls is
	 * decided at logging time, not here.
	 */
	@Contract(value = " -> new", pure = true)
	static @NotNull OctopusLogging getInstance() {
		return new OctopusLoggingHolderWrapper();
	}

	/**
	 * 处理日志
	 *
	 * @param message        消息内容
	 * @param args           消息参数
	 * @param loggingHandler 日志输出回调
	 */
	default void logging(@NotNull String message, @NotNull Object[] args, @NotNull LoggingHandler loggingHandler) {
		// The caller's array is used as is unless a trailing Throwable has to be split off.
		Object[] paramArgs = args;
		Throwable cause = null;
		// Empty args skip the check; e.g. args ["a", ex] give paramArgs ["a"] and cause ex, so
		// "read {}" becomes "read a" logged with ex.
		if (ArrayUtil.isNotEmpty(paramArgs)) {
			Object arg = args[args.length - 1];
			if (arg instanceof Throwable) {
				paramArgs = new Object[args.length - 1];
				System.arraycopy(args, 0, paramArgs, 0, args.length - 1);
				cause = (Throwable) arg;
			}
		}

		// Placeholders {} are filled from paramArgs in order, so a split-off Throwable never fills
		// one.
		message = StrUtil.format(message, paramArgs);

		// The handler gets the two-argument form only when a cause was found.
		if (Objects.isNull(cause)) {
			loggingHandler.log(message);
		} else {
			loggingHandler.log(message, cause);
		}
	}

	/**
	 * Every method looks up Holder.getOctopusLogging() on each call, so a logger kept in a static
	 * field, as the handlers here do, follows whatever implementation Holder returns at that
	 * moment.
	 */
	class OctopusLoggingHolderWrapper implements OctopusLogging {

		@Override
		public void logDebug(@NotNull Supplier<String> supplier) {
			Holder.getOctopusLogging().logDebug(supplier);
		}

		@Override
		public void logDebug(@NotNull Supplier<String> supplier, Object... args) {
			Holder.getOctopusLogging().logDebug(supplier, args);
		}

		@Override
		public void logInfo(@NotNull Supplier<String> supplier) {
			Holder.getOctopusLogging().logInfo(supplier);
		}

		@Override
		public void logInfo(@NotNull Supplier<String> supplier, Object... args) {
			Holder.getOctopusLogging().logInfo(supplier, args);
		}

		@Override
		public void logWarn(@NotNull Supplier<String> supplier) {
			Holder.getOctopusLogging().logWarn(supplier);
		}

		@Override
		public void logWarn(@NotNull Supplier<String> supplier, Object... args) {
			Holder.getOctopusLogging().logWarn(supplier, args);
		}

		@Override
		public void logError(@NotNull Supplier<String> supplier) {
			Holder.getOctopusLogging().logError(supplier);
		}

		@Override
		public void logError(@NotNull Supplier<String> supplier, Object... args) {
			Holder.getOctopusLogging().logError(supplier, args);
		}
	}

	/**
	 * 不输出日志内容
	 */
	class NotOutputLogging implements OctopusLogging {

		@Override
		public void logDebug(@NotNull Supplier<String> supplier) {
			// nothing ...
		}

		@Override
		public void logDebug(@NotNull Supplier<String> supplier, Object... args) {
			// nothing ...
		}

		@Override
		public void logInfo(@NotNull Supplier<String> supplier) {
			// nothing ...
		}

		@Override
		public void logInfo(@NotNull Supplier<String> supplier, Object... args) {
			// nothing ...
		}

		@Override
		public void logWarn(@NotNull Supplier<String> supplier) {
			// nothing ...
		}

		@Override
		public void logWarn(@NotNull Supplier<String> supplier, Object... args) {
			// nothing ...
		}

		@Override
		public void logError(@NotNull Supplier<String> supplier) {
			// nothing ...
		}

		@Override
		public void logError(@NotNull Supplier<String> supplier, Object... args) {
			// nothing ...
		}
	}

	/**
	 * 使用{@code System.out.println} 输出日志
	 */
	class SystemOutLogging implements OctopusLogging {

		@Override
		public void logDebug(@NotNull Supplier<String> supplier) {
			printLogging("debug", supplier.get());
		}

		@Override
		public void logDebug(@NotNull Supplier<String> supplier, Object... args) {
			printLogging("debug", supplier.get(), args);
		}

		@Override
		public void logInfo(@NotNull Supplier<String> supplier) {
			printLogging("info", supplier.get());
		}

		@Override
		public void logInfo(@NotNull Supplier<String> supplier, Object... args) {
			printLogging("info", supplier.get(), args);
		}

		@Override
		public void logWarn(@NotNull Supplier<String> supplier) {
			printLogging("warn", supplier.get());
		}

		@Override
		public void logWarn(@NotNull Supplier<String> supplier, Object... args) {
			printLogging("warn", supplier.get(), args);
		}

		@Override
		public void logError(@NotNull Supplier<String> supplier) {
			printLogging("error", supplier.get());
		}

		@Override
		public void logError(@NotNull Supplier<String> supplier, Object... args) {
			printLogging("error", supplier.get(), args);
		}

		/**
		 * All eight public methods end here; the one-argument forms pass an empty args array, so
		 * their content still runs through placeholder formatting. Every level prints, and the
		 * supplier is evaluated on each call.
		 */
		private void printLogging(String prefix, String content, Object... args) {
			logging(content, args, new LoggingHandler() {
				@Override
				public void log(String message) {
					// Output looks like "[warn] message", the prefix being the lowercase level
					// name.
					System.out.println("[" + prefix + "] " + message);
				}

				@Override
				public void log(String message, Throwable cause) {
					System.out.println("[" + prefix + "] " + message);
					// The stack trace follows the message on standard output rather than standard
					// error, so both stay together in order.
					cause.printStackTrace(System.out);
				}
			});
		}
	}

	/**
	 * Receives an already formatted message from logging; implementations decide only where it
	 * goes.
	 */
	interface LoggingHandler {

		/**
		 * 处理日志
		 *
		 * @param message 消息内容
		 */
		void log(String message);

		/**
		 * 处理日志
		 *
		 * @param message 消息内容
		 * @param cause   异常
		 */
		void log(String message, Throwable cause);

	}

}
