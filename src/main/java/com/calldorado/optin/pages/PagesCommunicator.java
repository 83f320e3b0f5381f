package com.calldorado.optin.pages;

/**
 * Told when an info page is done.
 */
public interface PagesCommunicator {
    void onContinue();
}
