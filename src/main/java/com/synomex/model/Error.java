/*
 * Immutable pair of a numeric error code and its message.
 */
package com.synomex.model;

public class Error {

    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
