/*
 * Shared base for commands that call VirtServer. executeRequest builds a call on the API's
 * ApiClient with an Accept: application/json header and a Client: CLI default header. It executes
 * the call, expects the body back as a String, and hands any ApiException to a single
 * ApiExceptionHandler instance. The four-argument overload fills in an empty query list.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiClient;
import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.ApiResponse;
import com.welvitro.virtservercli.client.Pair;
import com.welvitro.virtservercli.client.api.VirtServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.squareup.okhttp.Call;

public abstract class BaseCliCommand implements CliCommand {

    public static final String ABSENT_HOST_ARGUMENT_MESSAGE = "Not all the flags are present. The needed flag is -s 'hostname'";

    private final ApiExceptionHandler apiExceptionHandler = new ApiExceptionHandler();

    protected ApiResponse<String> executeRequest(VirtServerApi virtServerApi, String path,
                                                 String method, List<Pair> queryParams, Object bodyObject) throws ApiException {
        Map<String, String> headerParams = new HashMap<>();

        ApiClient apiClient = virtServerApi.getApiClient();
        apiClient.addDefaultHeader("Client", "CLI");
        // An empty array names no authentication schemes for buildCall.
        String[] authNames = new String[0];
        headerParams.put("Accept", "application/json");

        Call call = apiClient.buildCall(path, method, queryParams,
                bodyObject, headerParams, null, authNames, null);

        ApiResponse<String> response = null;
        try {
            // The reply body is returned as a plain String for each command to parse as it needs.
            response = apiClient.execute(call, String.class);
        } catch (ApiException apiException) {
            // If the handler returns instead of ending the run, response stays null and the caller
            // receives null.
            apiExceptionHandler.handleApiException(apiException);
        }
        return response;
    }

    /**
     * Supplies an empty query list, so commands without query parameters need not build one.
     */
    protected ApiResponse<String> executeRequest(VirtServerApi virtServerApi, String path, String method, Object bodyObject) throws ApiException {
        List<Pair> queryParams = new ArrayList<>();
        return executeRequest(virtServerApi, path, method, queryParams, bodyObject);
    }
}
