// Stand-in for the Google Mobile Ads SDK ad listener (obfuscated callback names: d() is "loaded").
package com.google.android.gms.ads;

public abstract class AdListener {
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void c() {
    }

    public void e() {
    }

    public void a() {
    }
}
