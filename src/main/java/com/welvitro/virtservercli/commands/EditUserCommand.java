/*
 * Implements edituser. execute validates the options and turns them into an optional new password
 * and an optional admin flag. editUser posts an EditUserRequest to /users/edit that holds the
 * login plus only the fields that were given. A null password or a null role leaves that field
 * unset on the request.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.api.VirtServerApi;
import com.welvitro.virtservercli.client.api.requests.EditUserRequest;
import com.welvitro.virtservercli.tools.CommandLineTools;
import com.welvitro.virtservercli.tools.CommonTools;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang.StringUtils;

public class EditUserCommand extends BaseCliCommand {

    /**
     * These are the only two accepted -er values, compared case-sensitively.
     */
    private final String ADMIN = "admin";
    private final String USER = "user";

    @Override
    public String getName() {
        return "edituser";
    }

    private void editUser(VirtServerApi virtServerApi, String userName, String newPassword,
                          Boolean isAdmin) throws ApiException {
        EditUserRequest editUserRequest = new EditUserRequest(userName);
        // An empty -epw value is treated like an absent one and is not set.
        if (StringUtils.isNotEmpty(newPassword)) {
            editUserRequest.setPassword(newPassword);
        }
        // isAdmin is a Boolean rather than a boolean so null can mean no role was given.
        if (isAdmin != null) {
            editUserRequest.setAdmin(isAdmin);
        }
        executeRequest(virtServerApi, "/users/edit", "POST", editUserRequest);
    }

    /**
     * Method that performs an editUser operation to the VirtServer.
     *
     * @param commandLine   Arguments from command line.
     * @param virtServerApi VirtServerApi instance.
     */
    @Override
    public void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        // -eu is required plus at least one of -epw and -er; both may be given together.
        if (!CommandLineTools.hasServerArgument(commandLine) ||
                !commandLine.hasOption("eu") || (!commandLine.hasOption("epw") && !commandLine.hasOption("er"))) {
            CommonTools.exitWithErrorMessage("Not all the flags needed to edit the user are present. The needed flags are -s, -eu, -epw/-er");
        }

        String login = commandLine.getOptionValue("eu");

        String newPassword = null;
        if (commandLine.hasOption("epw")) {
            newPassword = commandLine.getOptionValue("epw");
        }

        Boolean isAdmin = null;
        if (commandLine.hasOption("er")) {
            // Check if role argument value is valid.
            if (!commandLine.getOptionValue("er").equals(ADMIN) && !commandLine.getOptionValue("er").equals(USER)) {
                CommonTools.exitWithErrorMessage("The user role argument value is invalid. Please, use correct value.");
            }
            // -er admin gives true and -er user gives false; any other spelling, such as Admin,
            // was rejected just above.
            isAdmin = commandLine.getOptionValue("er").equals(ADMIN);
        }

        editUser(virtServerApi, login, newPassword, isAdmin);
    }
}
