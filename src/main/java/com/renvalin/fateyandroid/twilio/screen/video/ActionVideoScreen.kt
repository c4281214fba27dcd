/*
 * One-shot commands that show or hide the point-purchase dialog.
 */
package com.renvalin.fateyandroid.twilio.screen.video

sealed class ActionVideoScreen {
    class ShowBuyPointDialog : ActionVideoScreen()
    class HiddenBuyPointDialog : ActionVideoScreen()
}
