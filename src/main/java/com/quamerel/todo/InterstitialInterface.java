/*
 * Callback that InterstitialSingleton calls when an interstitial ad is closed.
 */
package com.quamerel.todo;

public interface InterstitialInterface {
    void eventAdClosed();
}
