/*
 * Listener for the two outcomes of a network check: connected or ignored.
 */
package com.renvalin.fateyandroid.utils;

public interface CheckNetworkCallback {

    public void networkConnected();

    public void networkIgnored();
}
