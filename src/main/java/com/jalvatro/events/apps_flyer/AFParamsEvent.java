/*
 * Carries a success flag and a sub4 string, both set once in the constructor and only read
 * afterwards through the two getters.
 */
package com.jalvatro.events.apps_flyer;

public class AFParamsEvent {

    private boolean isSuccess;
    private String afSub4;

    public AFParamsEvent(boolean isSuccess, String sub4) {
        this.afSub4 = sub4;
        this.isSuccess = isSuccess;
    }

    public String getSub4Param(){
        return afSub4;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }
}
