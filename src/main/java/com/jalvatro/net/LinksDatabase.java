package com.jalvatro.net;

/**
 * This class is like a data base (enum) of all website links.
 */
public class LinksDatabase {

    /**
     * Base site URL with a trailing slash. Suffixes that start with '/' therefore produce a double
     * slash when they are appended directly.
     */
    public static final String WEB_SITE_DOMEN = "https://casino.example/";

    public static final String HOME_SITE_DOMAIN = WEB_SITE_DOMEN;
    /**
     * This class is a list of suffixes for all website pages.
     */
    public static class WebsiteSuffixes {

        public static final String LOG_IN = "login/";
        public static final String LOG_OUT = "logout/";
        public static final String SIGNUP_READY = "/signup/ready/";
        public static final String LOGIN_READY = "/login/ready/";
        public static final String REAL_GAME = "/play/real/";
        public static final String WELCOME_BACK = "login/welcome-back/";
        public static final String SIMULATION_TESTING = "";
        public static final String FREE_GAME = "play/free/";
        public static final String CASHIER_DEPOSIT_SUCCESS = "/cashier/deposit/success/";

        public static final String MANUAL_GEO_CHECK = "/account/geocheck-manual/";
        public static final String SUFIX_NATIVE_APP = "nativeApp";
        public static final String SUFIX_LOBBYURL = "lobbyurl";
    }

    /**
     * This class is a list of suffixes for all server requests.
     */
    public static class RequestingSuffixes {
        /**
         * Format templates. Each %s is filled with String.format, in order: first the session id,
         * then the packet.
         */
        public static final String SESSION_DURATION = "request=getSessionTime&sid=%s";
        public static final String SERVER_REQUEST = "native/?nativeApp=true";
        public static final String GEO_CHECK = "request=geocheck&sid=%s&packet=%s";
        public static final String GEO_LICENSE = "request=geoLicense&sid=%s";
    }

    /**
     * This class is a list of template pages.
     */
    public static class TemplatePages {

        /**
         * Local pages bundled in the app's assets, loaded in place of remote content.
         */
        public static final String GEO_CHECK_PAGE = "file:///android_asset/geocheck.html";
        public static final String CONNECTION_ERROR_PAGE = "file:///android_asset/connection-error.html";
        public static final String GEO_CHECK_TIME_OUT = "file:///android_asset/geocheck_timeout.html";

    }
}
