package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.api.VirtServerApi;

import org.apache.commons.cli.CommandLine;

/**
 * A command of the CLI, chosen by the option that carries its name.
 */
public interface CliCommand {
    /**
     * Must equal an option name defined in VirtServerCLIOptions; run selects the command by this
     * name.
     */
    String getName();

    /**
     * An ApiException propagates to run, which hands it to ApiExceptionHandler.
     */
    void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException;
}
