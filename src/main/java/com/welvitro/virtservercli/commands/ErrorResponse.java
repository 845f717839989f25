package com.welvitro.virtservercli.commands;

import lombok.Getter;

/**
 * The JSON error body that VirtServer answers with.
 */
@Getter
public class ErrorResponse {
    /**
     * Gson fills this from the "message" key of an error body; it is null if that key is absent.
     */
    private String message;
}
