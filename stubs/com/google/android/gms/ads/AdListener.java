// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the callbacks that the
// app overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
