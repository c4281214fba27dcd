package com.renvalin.fateyandroid.iab;

/**
 * The outcome of an in-app billing operation: a response code of the billing service (0 is
 * success) or one of IabHelper's own negative codes, and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = (message == null || message.trim().isEmpty())
                ? "response " + response : message + " (response " + response + ")";
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
