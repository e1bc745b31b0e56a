package com.google.api;

public class GoogleAPIException extends Exception {
    public GoogleAPIException(String message) {
        super(message);
    }

    public GoogleAPIException(Throwable cause) {
        super(cause);
    }
}
