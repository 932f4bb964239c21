/* Stand-in for the AppLovin SDK, which no registry here serves: called members only. */
package com.applovin.sdk;

import android.content.Context;

/** The stand-in SDK needs neither key nor mediation provider to start. */
public final class AppLovinSdkInitializationConfiguration {
    private AppLovinSdkInitializationConfiguration() {
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
