package com.calldorado.optin;

/**
 * The stored "denied, do not ask again" answers of the first three permissions the SDK asked for.
 */
public class OldPermission {

    private boolean noStatus;
    private boolean firstDeniedDoNotAskAgain;
    private boolean secondDeniedDoNotAskAgain;
    private boolean thirdDeniedDoNotAskAgain;

    public void setNoStatus(boolean noStatus) {
        this.noStatus = noStatus;
    }

    public void setFirstDeniedDoNotAskAgain(boolean denied) {
        this.firstDeniedDoNotAskAgain = denied;
    }

    public void setSecondDeniedDoNotAskAgain(boolean denied) {
        this.secondDeniedDoNotAskAgain = denied;
    }

    public void setThirdDeniedDoNotAskAgain(boolean denied) {
        this.thirdDeniedDoNotAskAgain = denied;
    }

    @Override
    public String toString() {
        return "OldPermission{noStatus=" + noStatus + ", first=" + firstDeniedDoNotAskAgain + ", second="
                + secondDeniedDoNotAskAgain + ", third=" + thirdDeniedDoNotAskAgain + "}";
    }
}
