/* Stand-in for Facebook Audience Network's AdSettings, which no registry here serves: called members only. */
package com.facebook.ads;

public final class AdSettings {
    /** The data processing options last set, with their country and state. */
    public static String[] dataProcessingOptions = new String[0];
    public static int dataProcessingCountry;
    public static int dataProcessingState;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options.clone();
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
