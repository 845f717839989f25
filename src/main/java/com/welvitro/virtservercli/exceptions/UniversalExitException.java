/*
 * Checked exception carrying an exit code, message and command-error-hint flag, with
 * Lombok-generated getters and constructor.
 */
package com.welvitro.virtservercli.exceptions;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UniversalExitException extends Exception {
    private int code;
    /**
     * Lombok's getMessage for this field overrides Throwable.getMessage.
     */
    private String message;
    private boolean printCommandErrorHint;
}
