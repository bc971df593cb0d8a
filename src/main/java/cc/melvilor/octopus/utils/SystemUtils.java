/*
 * Opens a local file in the default browser by turning the path into a file URI and passing it to
 * the desktop.
 */
package cc.melvilor.octopus.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.swing.DesktopUtil;

/**
 * 系统相关的工具
 */
public class SystemUtils {

    /**
     * 使用默认浏览器打开指定文件，无法打开时抛出异常
     *
     * @param path 文件路径
     */
    public static void openBrowser(String path) {
        DesktopUtil.browse(FileUtil.file(path).toURI());
    }
}
