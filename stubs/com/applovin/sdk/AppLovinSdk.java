/* Stand-in for the AppLovin SDK, which no registry here serves: called members only. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** One SDK per application. Its start completes later on the main looper; its debuggers only log. */
public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) instance = new AppLovinSdk(application);
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The configuration is ignored and the start always succeeds, with no SDK configuration passed
     * on, unlike AppLovin's listener, which receives one.
     */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized();
        });
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger shown");
    }

    public void showCreativeDebugger() {
        Log.i("AppLovinSdk", "Creative debugger shown");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
