/*
 * Console output helpers, plus a way for commands to stop with an error that main handles.
 */
package com.welvitro.virtservercli.tools;

import com.welvitro.virtservercli.exceptions.UniversalExitException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import lombok.SneakyThrows;

public class CommonTools {

    public static void printInfo(String message) {
        System.out.println("[INFO] " + message);
    }

    public static void printMessage(String message) {
        System.out.println(message);
    }

    public static String prettyJson(String json) {
        // Parses the text and writes it out again indented; text that is not valid JSON makes Gson
        // throw.
        return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
    }

    /**
     * Ends the command: the start prints the message and exits with code 1.
     */
    @SneakyThrows
    public static void exitWithErrorMessage(String message) {
        // SneakyThrows lets this checked exception leave without a throws clause; false means no
        // usage hint.
        throw new UniversalExitException(1, message, false);
    }
}
