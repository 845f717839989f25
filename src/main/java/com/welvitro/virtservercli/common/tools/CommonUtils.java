/*
 * Prints an error message to standard error with an [ERROR] prefix.
 */
package com.welvitro.virtservercli.common.tools;

public class CommonUtils {

	public static void printError(String message) {
		System.err.println("[ERROR] " + message);
	}
}
