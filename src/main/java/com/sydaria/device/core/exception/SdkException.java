package com.sydaria.device.core.exception;

public class SdkException extends Exception {
    public enum ErrorCode {
        GENERAL_ERROR
    }

    public SdkException(final ErrorCode code, final String message, final Throwable cause) {
        // The message starts with the code name, e.g. "GENERAL_ERROR: timeout".
        super(code + ": " + message, cause);
    }
}
