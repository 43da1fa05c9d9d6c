/*
 * Model of the geo check message sent to the web page, built through setters into nested detail
 * and payload objects. Gson takes the JSON names from the SerializedName annotations, so the Java
 * field names can change without changing the JSON.
 */
package com.jalvatro.model;

import com.google.gson.annotations.SerializedName;

/**
 * Geo check message exchanged with the web page as JSON:
 * {detail: {type, payload: {responseCode, nextCheckTime, isValid}}}.
 */
public class GeoResponseMsg {

    @SerializedName("detail")
    private Detail detail;

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public static class Detail {

        @SerializedName("type")
        private String type;

        /**
         * Stored as mPayload but written as "payload"; it is set through setmPayload.
         */
        @SerializedName("payload")
        private Payload mPayload;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setmPayload(Payload payload) {
            mPayload = payload;
        }

        /**
         * nextCheckTime is kept as text. responseCode and isValid default to 0 and false when
         * their setters are never called.
         */
        public static class Payload {

            @SerializedName("responseCode")
            private int responseCode;

            @SerializedName("nextCheckTime")
            private String nextCheckTime;

            @SerializedName("isValid")
            private boolean isValid;

            public void setResponseCode(int responseCode) {
                this.responseCode = responseCode;
            }

            public void setNextCheckTime(String nextCheckTime) {
                this.nextCheckTime = nextCheckTime;
            }

            public void setValid(boolean valid) {
                isValid = valid;
            }
        }
    }
}
