/* Stand-in for the AppLovin SDK, which no registry here serves: called members only. */
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    /** The stand-in retries nothing and serves no ad unit across apps, whatever these say. */
    public void setExtraParameter(String key, String value) {
    }
}
