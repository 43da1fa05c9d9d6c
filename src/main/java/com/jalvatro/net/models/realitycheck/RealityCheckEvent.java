/*
 * Mutable pair of a message string and a cookie string, both set by the constructor and
 * replaceable through setters.
 */
package com.jalvatro.net.models.realitycheck;

public class RealityCheckEvent {

    private String message;

    private String mCookie;

    @Override
    public String toString() {
        // A null field prints as null inside the quotes, as message='null', which reads the same
        // as the literal text null.
        return "RealityCheckEvent{" +
                "message='" + message + '\'' +
                ", mCookie='" + mCookie + '\'' +
                '}';
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getmCookie() {
        return mCookie;
    }

    public void setmCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public RealityCheckEvent(String message, String mCookie) {
        this.message = message;
        this.mCookie = mCookie;
    }
}
