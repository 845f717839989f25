/*
 * Reports whether the VirtServer address option was given, so commands can check for it.
 */
package com.welvitro.virtservercli.tools;

import com.welvitro.virtservercli.options.VirtServerCLIOptions;

import org.apache.commons.cli.CommandLine;

public class CommandLineTools {

    public static boolean hasServerArgument(CommandLine commandLine) {
        return commandLine.hasOption(VirtServerCLIOptions.VIRT_SERVER);
    }
}
