/*
 * Implements enumerateusers. execute checks for the server option, enumerateUsers fetches GET
 * /users/userslist as a raw JSON string and reformats it, and the result is printed.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.ApiResponse;
import com.welvitro.virtservercli.client.api.VirtServerApi;
import com.welvitro.virtservercli.client.api.responses.UserInformationResponse;
import com.welvitro.virtservercli.tools.CommandLineTools;
import com.welvitro.virtservercli.tools.CommonTools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.commons.cli.CommandLine;

public class EnumerateUsersCommand extends BaseCliCommand {

    @Override
    public String getName() {
        return "enumerateusers";
    }

    public String enumerateUsers(VirtServerApi virtServerApi) throws ApiException {
        ApiResponse<String> response = executeRequest(virtServerApi, "/users/userslist", "GET", null);
        // Parsing into UserInformationResponse[] and serializing again keeps only the fields that
        // class declares, and pretty-printing adds indentation. Null data makes Gson return null,
        // which is then written out as "null".
        UserInformationResponse[] usersInformationArray = new Gson().fromJson(response.getData(), UserInformationResponse[].class);
        return new GsonBuilder()
                .setPrettyPrinting()
                .create().toJson(usersInformationArray);
    }

    /**
     * Method that performs an enumerateUsers operation to the VirtServer.
     *
     * @param commandLine   Arguments from command line.
     * @param virtServerApi VirtServerApi instance.
     */
    @Override
    public void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        if (!CommandLineTools.hasServerArgument(commandLine)) {
            CommonTools.exitWithErrorMessage("Not all the flags needed to enumerate users are present. The needed flag is -s");
        }

        // Reached only after the server check, which shares one message naming the -s flag.
        String result = enumerateUsers(virtServerApi);

        CommonTools.printMessage(result);
    }
}
