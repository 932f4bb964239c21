/* Stand-in for the AppLovin MAX SDK, which no registry here serves: called members only. */
package com.applovin.mediation;

import standin.StandIn;

/** A native ad's assets, as StandIn gives them at load time; 0 is the ratio of an ad without media. */
public final class MaxNativeAd {
    private final String title = StandIn.headline;
    private final String body = StandIn.body;
    private final String advertiser = StandIn.advertiser;
    private final String callToAction = StandIn.callToAction;
    private final float mediaContentAspectRatio = StandIn.aspectRatio == null ? 0f : StandIn.aspectRatio;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }
}
