/*
 * Implements deleteuser. execute requires the server option and -du. deleteUser then sends the
 * username as the login query parameter of a POST without a body to /users/delete, via
 * executeRequest.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.Pair;
import com.welvitro.virtservercli.client.api.VirtServerApi;
import com.welvitro.virtservercli.tools.CommandLineTools;
import com.welvitro.virtservercli.tools.CommonTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;

public class DeleteUserCommand extends BaseCliCommand {

    @Override
    public String getName() {
        return "deleteuser";
    }

    private void deleteUser(VirtServerApi virtServerApi, String userName) throws ApiException {
        List<Pair> queryParams = new ArrayList<>();
        // The username travels in the query string, so -du tester gives
        // /users/delete?login=tester; encoding the value is left to ApiClient.
        queryParams.add(new Pair("login", userName));
        executeRequest(virtServerApi, "/users/delete", "POST", queryParams, null);
    }

    /**
     * Method that performs a deleteUser operation to the VirtServer
     *
     * @param commandLine   Arguments from command line.
     * @param virtServerApi VirtServerApi instance.
     */
    @Override
    public void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        // Both checks share one message, so it lists every required flag at once.
        if (!CommandLineTools.hasServerArgument(commandLine) || !commandLine.hasOption("du")) {
            CommonTools.exitWithErrorMessage("Not all the flags needed to delete the user are present. The needed flags are -s, -du");
        }

        String username = commandLine.getOptionValue("du");

        deleteUser(virtServerApi, username);
    }
}
