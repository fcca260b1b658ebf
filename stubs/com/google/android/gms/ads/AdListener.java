// Stand-in for the ad service's listener (not served here): only what SeleccionarScreen calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
