/*
 * Adds an optional PagesCommunicator that info pages notify before the activity moves on.
 */
package com.calldorado.optin.pages;

public abstract class BaseInfoPage extends BasePage {

    protected PagesCommunicator communicator;

    protected void setCommunicator(PagesCommunicator communicator) {
        this.communicator = communicator;
    }
}
