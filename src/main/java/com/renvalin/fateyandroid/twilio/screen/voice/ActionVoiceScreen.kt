/*
 * Defines the one-shot actions that show or hide the point-purchase dialog.
 */
package com.renvalin.fateyandroid.twilio.screen.voice

sealed class ActionVoiceScreen{
    class ShowBuyPointDialog() : ActionVoiceScreen()
    class HiddenBuyPointDialog() : ActionVoiceScreen()
}
