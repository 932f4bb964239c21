/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: called members only. */
package com.google.android.gms.ads;

import standin.StandIn;

public final class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    /** The estimated revenue that StandIn gives a shown ad. */
    public static AdValue ofStandInRevenue() {
        return new AdValue(1, "USD", Math.round(StandIn.revenue * 1_000_000));
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
