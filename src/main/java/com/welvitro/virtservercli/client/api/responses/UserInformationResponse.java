package com.welvitro.virtservercli.client.api.responses;

/**
 * One entry of the user list; Gson fills it, and any other field the server sends is dropped.
 */
public class UserInformationResponse {
    private String login;
    /**
     * A Boolean so that a missing value stays null and is left out when printed again.
     */
    private Boolean admin;
}
