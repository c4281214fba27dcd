/*
 * Base service whose onBind returns null, so clients cannot bind to it unless a subclass overrides
 * onBind.
 */
package com.renvalin.fateyandroid.twilio.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Base for all services.
 */
open class BaseService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
