/* Stand-in for the AppLovin MAX SDK, which no registry here serves: called members only. */
package com.applovin.mediation;

import standin.StandIn;

public final class MaxAd {
    private static int creatives;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;
    private final String creativeId = "creative-" + ++creatives;
    private final double revenue = StandIn.revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Always StandIn here, unlike MAX, where this names the network that served the ad.
     */
    public String getNetworkName() {
        return "StandIn";
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }
}
