/*
 * Wraps the decoded answer of one call as its data.
 */
package com.welvitro.virtservercli.client;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ApiResponse<T> {
    private T data;
}
