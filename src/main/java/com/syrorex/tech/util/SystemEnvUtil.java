/*
 * Returns the configuration directory named by a system property, ending in a separator.
 */
package com.syrorex.tech.util;

import java.io.File;

/**
 * 系统环境工具类。
 */
public class SystemEnvUtil {

	/** 配置目录对应的JVM系统属性名 */
	public static final String CONFIG_DIR_PROPERTY = "fps.config.dir";

	/**
	 * 获取配置文件目录（以分隔符结尾）。
	 * 
	 * @return 配置目录，未设置时返回null
	 */
	public static String getSystemConfigFilePath() {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		if (dir == null || dir.trim().length() == 0) {
			return null;
		}
		// /etc/fps becomes /etc/fps plus File.separator; a trailing / is kept on every platform.
		if (!dir.endsWith("/") && !dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		return dir;
	}
}
