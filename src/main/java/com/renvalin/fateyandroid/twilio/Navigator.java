/*
 * Singleton that opens TwilioMainActivity for a call, passing the call data as a Parcelable inside
 * a Bundle extra.
 */
package com.renvalin.fateyandroid.twilio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvalin.fateyandroid.twilio.model.DataTwilioCall;

public class Navigator {

    private Navigator() {

    }

    public static Navigator getInstance() {
        // The holder class is initialized only on first access, so the single instance is created
        // lazily and thread-safely by class loading.
        return NavigatorHolder.INSTANCE;
    }

    private static class NavigatorHolder {
        private static final Navigator INSTANCE = new Navigator();
    }

    public void navigateToTwilio(Context context, DataTwilioCall dataTwilioCall) {
        Intent intent = new Intent(context, TwilioMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_twilio_parcel", dataTwilioCall);
        // The receiver must unwrap two levels: the "data_twilio" bundle extra, then the
        // "data_twilio_parcel" entry inside it.
        intent.putExtra("data_twilio", bundle);
        context.startActivity(intent);
    }
}
