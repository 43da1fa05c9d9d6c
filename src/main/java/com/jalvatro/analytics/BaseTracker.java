/*
 * Common base for the trackers: it prints each sent event to VLog as a blank line, the source and
 * event name, the URL, and the parameter map when that map is not null.
 */
package com.jalvatro.analytics;

import com.jalvatro.utils.user.log.VLog;

import java.util.Map;

public class BaseTracker {

    protected void printMapInLog(String from, String eventName, String url, Map<String, Object> sendParam) {
        VLog.i(getClass(), "\n");
        VLog.i(getClass(), ">>>>>> Send event (" + from + ") name => " + eventName);
        VLog.i(getClass(), "url = " + url);
        if (sendParam != null) {
            VLog.i(getClass(), sendParam.toString());
        }
    }
}
