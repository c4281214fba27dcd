/*
 * Empty view model that gives the incoming screen its BaseViewModel type.
 */
package com.renvalin.fateyandroid.twilio.screen.incoming

import com.renvalin.fateyandroid.twilio.base.BaseViewModel

class IncomingViewModel : BaseViewModel()
