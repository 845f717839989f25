/*
 * JSON body for adding a user: login, then password, in that order.
 */
package com.welvitro.virtservercli.client.api.requests;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class AddUserRequest {
    private String login;
    private String password;
}
