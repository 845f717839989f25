package com.welvitro.virtservercli.client.api.requests;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Fields left null are not sent, so the server keeps their values.
 */
@Setter
@RequiredArgsConstructor
public class EditUserRequest {
    /**
     * Login is the only constructor argument and names the user to edit.
     */
    private final String login;
    private String password;
    /**
     * A Boolean rather than boolean, so it can stay null and be left out of the JSON.
     */
    private Boolean admin;
}
