/*
 * Empty marker class with a no-argument constructor and no state.
 */
package com.renvalin.fateyandroid.custom.listener.event;

public class BuyPointEvent {
    public BuyPointEvent() {
    }
}
