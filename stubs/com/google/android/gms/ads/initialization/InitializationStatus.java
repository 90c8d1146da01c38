// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the status handed to an
// initialisation listener, of which the app reads nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
