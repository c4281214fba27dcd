package com.twilio.sync;

/**
 * A listener interface to receive notifications of {@link SuccessListener} events.
 */
public interface SuccessListener<T> {
    /**
     * A notification when operation was successful.
     *
     * @param result The operation result.
     */
    void onSuccess(T result);

    /**
     * An error occurred during completion of the operation.
     * @param errorInfo Information about the error
     */
    default void onError(ErrorInfo errorInfo) {}
}
