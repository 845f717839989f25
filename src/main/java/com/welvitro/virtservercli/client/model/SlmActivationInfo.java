package com.welvitro.virtservercli.client.model;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * JSON body that activates an SLM license from a server, an access key or both.
 */
@Setter
@Accessors(fluent = true)
public class SlmActivationInfo {
    /**
     * The constant name is the JSON issuer value, "SLM".
     */
    public enum IssuerEnum {
        SLM
    }

    /**
     * Gson writes fields in declaration order, giving issuer, server, accessKey.
     */
    private IssuerEnum issuer;
    private String server;
    private String accessKey;
}
