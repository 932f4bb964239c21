/* Stand-in for the AdMob mediation adapter, which no registry here serves: the class names its network extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
