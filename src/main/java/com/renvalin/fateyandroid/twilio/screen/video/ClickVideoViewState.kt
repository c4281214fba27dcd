/*
 * Steps of the tap cycle on the video view; ThirdClick also carries whether to animate.
 */
package com.renvalin.fateyandroid.twilio.screen.video

sealed class ClickVideoViewState{
    object None : ClickVideoViewState()
    object FirstClick : ClickVideoViewState()
    object SecondClick : ClickVideoViewState()
    class ThirdClick(val isAnimate: Boolean) : ClickVideoViewState()
}
