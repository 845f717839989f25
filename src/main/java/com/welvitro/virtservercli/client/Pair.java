/*
 * Name and value of one query parameter; buildCall encodes only the value.
 */
package com.welvitro.virtservercli.client;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One query parameter.
 */
@Getter
@AllArgsConstructor
public class Pair {
    private String name;
    private String value;
}
