/*
 * Stand-in switch for the ad-network stand-ins in stubs/ (no real SDK has this class): which loads
 * fail and what a filled ad holds. Only tests set it; reset() restores the defaults.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class StandIn {
    /** Loads of these ad units answer with a load error; every other ad unit fills. */
    public static final Set<String> failingAdUnits = new HashSet<>();
    public static String headline;
    public static String body;
    public static String callToAction;
    public static String advertiser;
    public static String store;
    public static Double starRating;
    /** Aspect ratio of a native ad's media; null gives an ad without media. */
    public static Float aspectRatio;
    /** Revenue, in dollars, that a shown or rendered ad reports. */
    public static double revenue;
    /** When set, a shown interstitial reports a click between displayed and hidden. */
    public static boolean clickWhenShown;

    static {
        reset();
    }

    private StandIn() {
    }

    public static void reset() {
        failingAdUnits.clear();
        headline = "Headline";
        body = "Body";
        callToAction = "Install";
        advertiser = "Advertiser";
        store = null;
        starRating = null;
        aspectRatio = 1.91f;
        revenue = 0.01;
        clickWhenShown = false;
    }

    /**
     * Answers a load of adUnit later on the main looper, never inside the call that asked: it
     * fails if adUnit is among failingAdUnits by then, and fills otherwise.
     */
    public static void answer(String adUnit, Runnable filled, Runnable failed) {
        new Handler(Looper.getMainLooper()).post(() -> (failingAdUnits.contains(adUnit) ? failed : filled).run());
    }
}
