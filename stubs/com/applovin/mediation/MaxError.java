/* Stand-in for the AppLovin MAX SDK, which no registry here serves: called members only. */
package com.applovin.mediation;

public final class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error a stand-in load answers with when StandIn says that its ad unit fails. */
    public static MaxError noFill() {
        return new MaxError(204, "No Fill");
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
