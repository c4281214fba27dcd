/*
 * Adapts a SuccessListener so that results and errors are posted as Runnables to a Handler
 * obtained from HandlerUtil. The callbacks therefore run when that handler processes them, not
 * directly on the thread that reported them.
 */
package com.twilio.sync.internal;

import android.os.Handler;

import com.twilio.sync.ErrorInfo;
import com.twilio.sync.SuccessListener;

/**
 * Forwarder for SuccessListener which posts events to the listener handler.
 */
public class SuccessListenerForwarder<T> implements SuccessListener<T> {

    /**
     * The handler is set up once per forwarder, when the forwarder is constructed.
     */
    final Handler handler = HandlerUtil.setupListenerHandler();
    final SuccessListener<T> listener;

    public SuccessListenerForwarder(SuccessListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed; the posted event is then dropped without effect.
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void onError(final ErrorInfo error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
