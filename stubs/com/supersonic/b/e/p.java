// Stands in for the Supersonic (obfuscated) offerwall: it has no offers and credits
// nothing; it only keeps the listener, so only a test's own call on it can credit.
package com.supersonic.b.e;

import android.app.Activity;

public class p {

    private k listener;

    public void setOfferwallListener(k listener) {
        this.listener = listener;
    }

    // the listener last set, for a test to call
    public k getOfferwallListener() {
        return listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
    }

    public void getOfferwallCredits() {
    }

    public void showOfferwall() {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
