/*
 * Gives commands the one ApiClient, already set with server, credentials and timeouts.
 */
package com.welvitro.virtservercli.client.api;

import com.welvitro.virtservercli.client.ApiClient;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class VirtServerApi {
    private ApiClient apiClient;
}
