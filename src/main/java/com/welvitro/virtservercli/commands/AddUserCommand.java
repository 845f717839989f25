/*
 * Implements adduser. execute checks that the server, new username and new password options are
 * given, then addUser posts an AddUserRequest built from those two values to /users/add through
 * the shared executeRequest.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.api.VirtServerApi;
import com.welvitro.virtservercli.client.api.requests.AddUserRequest;
import com.welvitro.virtservercli.tools.CommandLineTools;
import com.welvitro.virtservercli.tools.CommonTools;

import org.apache.commons.cli.CommandLine;

public class AddUserCommand extends BaseCliCommand {

    @Override
    public String getName() {
        return "adduser";
    }

    /**
     * Sent as the request body with an empty query list. The server's reply is not read, so
     * success prints nothing and a failure goes through ApiExceptionHandler.
     */
    private void addUser(VirtServerApi virtServerApi, String userName, String password) throws ApiException {
        AddUserRequest addUserRequest = new AddUserRequest(userName, password);
        executeRequest(virtServerApi, "/users/add", "POST", addUserRequest);
    }

    /**
     * Method that performs an addUser operation to the VirtServer
     *
     * @param commandLine   Arguments from command line.
     * @param virtServerApi VirtServerApi instance.
     */
    @Override
    public void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        // All three options are checked in one condition, so a single message lists every required
        // flag.
        if (!CommandLineTools.hasServerArgument(commandLine) || !commandLine.hasOption("nu") || !commandLine.hasOption("npw")) {
            CommonTools.exitWithErrorMessage("Not all the flags needed to add a new user are present. The needed flags are -s, -nu, -npw");
        }

        String newUsername = commandLine.getOptionValue("nu");
        String newUserPassword = commandLine.getOptionValue("npw");

        addUser(virtServerApi, newUsername, newUserPassword);
    }
}
