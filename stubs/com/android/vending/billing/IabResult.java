// Stand-in for the Play in-app billing helper's IabResult (outside code that can't be had).
package com.android.vending.billing;

public class IabResult {
    static final int OK = 0;
    static final int ERROR = 6;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Response code. */
    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    /** Success. */
    public boolean c() {
        return response == OK;
    }
}
