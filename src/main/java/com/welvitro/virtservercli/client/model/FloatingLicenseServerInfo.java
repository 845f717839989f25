package com.welvitro.virtservercli.client.model;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * JSON body that activates a floating license from a license server at host:port.
 */
@Setter
@Accessors(fluent = true)
public class FloatingLicenseServerInfo {
    /**
     * The constant name is the JSON issuer value, "JPROD".
     */
    public enum IssuerEnum {
        JPROD
    }

    private String host;
    /**
     * Sent as a JSON number, for example "port":1099.
     */
    private Integer port;
    private IssuerEnum issuer;
}
