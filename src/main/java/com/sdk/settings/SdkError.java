/*
 * Wraps an error message; toString prefixes it with "AcmeKitError :" for display.
 */
package com.sdk.settings;

public class SdkError {

    private String message;

    public SdkError(String errorMessage) {
        message = errorMessage;
    }

    @Override
    public String toString() {
        return"AcmeKitError :" + message;
    };
}
