/*
 * Implements deactivatelicense by sending DELETE /license with no body through the shared
 * executeRequest; no options are read and the reply is not printed.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.api.VirtServerApi;

import org.apache.commons.cli.CommandLine;

public class DeactivateLicenseCommand extends BaseCliCommand {

    @Override
    public String getName() {
        return "deactivatelicense";
    }

    @Override
    public void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        executeRequest(virtServerApi, "/license", "DELETE", null);
    }
}
