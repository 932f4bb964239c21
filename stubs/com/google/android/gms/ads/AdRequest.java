/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: called members only. */
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
