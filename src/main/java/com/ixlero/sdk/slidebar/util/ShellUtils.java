/*
 * Runs commands as root by starting sh, which launches su, then writing the command to su's
 * standard input and returning its exit code.
 */
package com.ixlero.sdk.slidebar.util;

import java.io.DataOutputStream;

/**
 * 以root身份执行shell命令
 */
public class ShellUtils {

	/**
	 * 手机是否已root（su可以执行）
	 */
	public static boolean checkRootPermission() {
		// echo exits with 0 only if su accepted and ran the command, so a true result means root
		// is available.
		return execAsRoot("echo root") == 0;
	}

	/**
	 * 用su执行命令（su由手机系统的sh查找），返回退出码；su无法执行时返回-1
	 */
	static int execAsRoot(String command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "/system/bin/sh", "-c", "su" });
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// exit ends the su session, so waitFor can return instead of waiting for more input.
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			return process.waitFor();
		} catch (Exception e) {
			// -1 covers any failure to start the process, write to it or wait for it.
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
