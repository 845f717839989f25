/*
 * Turns an ApiException into one user-facing error message, checking in a fixed order. Status 401
 * and 403 come first, then a timeout or connection-failure cause, and finally the JSON error body
 * returned by the server.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.tools.CommonTools;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ApiExceptionHandler {
    public void handleApiException(ApiException apiException) {
        if (apiException.getCode() == 401) {
            CommonTools.exitWithErrorMessage("Incorrect username/password combination.");
        }
        if (apiException.getCode() == 403) {
            CommonTools.exitWithErrorMessage("The user does not have permission to perform this operation.");
        }
        String responseBody = apiException.getResponseBody();
        if (apiException.getCause() instanceof SocketTimeoutException) {
            CommonTools.exitWithErrorMessage("Request to VirtServer timed out. Either it is because VirtServer could not finish the request in time or something is wrong with the network. Ensure the request is correct and the network is performing well before trying again.");
        }
        if (apiException.getCause() instanceof ConnectException) {
            // The connection exception's own message is shown as is.
            CommonTools.exitWithErrorMessage(apiException.getCause().getMessage());
        }
        try {
            // A body of {"message":"x"} reports x. JSON without a message, or a null or empty body
            // (for which Gson returns null), reports the raw body. Text that is not valid JSON is
            // caught below and also reported raw.
            ErrorResponse errorResponse = new Gson().fromJson(responseBody, ErrorResponse.class);
            if (errorResponse != null && errorResponse.getMessage() != null) {
                CommonTools.exitWithErrorMessage(errorResponse.getMessage());
            } else {
                CommonTools.exitWithErrorMessage(responseBody);
            }
        } catch (JsonSyntaxException e) {
            CommonTools.exitWithErrorMessage(responseBody);
        }
    }
}
