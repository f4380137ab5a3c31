// Stand-in for the IronSource ads SDK (not served by any registry): only the members this app calls. No ad content.
package com.ironsource.mediationsdk.logger;

/** Passed to onAdShowFailed; the app reads its message. */
public class IronSourceError {

    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
