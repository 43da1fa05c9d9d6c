/*
 * Static helpers for an Android app built around a web view: parsing cookie strings, dates, unit
 * conversions, permission checks and error reporting to Sentry. setCredentials reads the web
 * view's cookies and splits them into HttpCookie objects. getCookieValue pulls the session key and
 * user id from those cookies, and both are handed to GeoCheckScheduler and
 * SessionDurationScheduler. getLGCUINF turns a saved pipe-separated cookie into an LgCuInf, which
 * getLGCUINFAsString renders as query parameters. The only shared mutable state is the static
 * formatter used by getMillisInDate, which resets its time zone on every call.
 */
package com.jalvatro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonElement;
import com.jalvatro.net.models.DismissGeoDialogEvent;
import com.jalvatro.net.models.DismissPopUpEvent;
import com.jalvatro.net.models.GeoCheckSuccessEvent;
import com.jalvatro.utils.user.log.VLog;

import io.sentry.Sentry;
import io.sentry.event.EventBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Utils are class with static method.
 * - getLogDirectory() : create log directory and return it.
 */
public class Utils {

    /**
     * Fallback zone ID that getMillisInDate uses when the caller passes a null or empty timezone.
     */
    private static final String TIME_ZONE_GMT = "GMT";

    /**
     * One formatter is shared by every getMillisInDate call, which sets the time zone right before
     * parsing so a zone left by an earlier call never applies. The pattern uses k (hour 1-24) and
     * single-letter minutes and seconds, so unpadded values such as "T9:5:7" are accepted.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'k:m:s", Locale.US);

    /**
     * method for get cookie value by name
     *
     * @param name    name cookie we search
     * @param cookies all cookies which contain in system
     * @return null if correspond cookie not found
     */
    @Nullable
    public static String getCookieValue(String name, List<HttpCookie> cookies) {
        // Scans in list order and returns the first cookie whose name matches exactly
        // (case-sensitive), so later duplicates are ignored; an empty list returns null.
        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * parse Date string to GMT in millis
     *
     * @param timezone   timezone, that need change in GMT
     * @param dateString string format: "yyyy-MM-dd'T'k:m:s"
     * @return time in millis in GMT
     */
    public static long getMillisInDate(String dateString, String timezone) throws ParseException {
        // TimeZone.getTimeZone maps an unknown ID to GMT, so a misspelled zone silently parses as
        // GMT instead of failing.
        if (timezone == null || timezone.equals("")) {
            timezone = TIME_ZONE_GMT;
        }
        sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        // Throws ParseException when the start of the text does not match the pattern;
        // DateFormat.parse(String) may leave trailing text unread.
        Date date = sdf.parse(dateString);
        Log.d("getMillisInDate", "\n\n\n date: " + dateString);
        Log.d("getMillisInDate", "date: " + date.getTime() + "\n\n");
        // The epoch value does not depend on zone: "T10:0:0" parsed in a zone two hours ahead of
        // GMT yields the instant of 8:00 GMT.
        return date.getTime();
    }

    /**
     * Positive when firstEvent is later than secondEvent, negative when it is earlier.
     */
    public static long getDelay(Date firstEvent, Date secondEvent) {
        return firstEvent.getTime() - secondEvent.getTime();
    }

    /**
     * Returns the external folder only when external storage is mounted. The path is returned even
     * if mkdirs fails, and that failure is only logged.
     */
    public static File getLogDirectory(Context context) {
        // Store the log files at SDCARD/cie_pennsylvania when external storage is mounted
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), "cie_pennsylvania");
            // Create the folder if it does not exists
            if (!dir.exists() && !dir.mkdirs()) {
                // Returns FALSE if folder was not able to be created
                VLog.d(Utils.class, "Directory not created");
            }
            return dir;
        }
        // Falls back to the app's internal files directory when external storage is not mounted.
        return context.getFilesDir();
    }

    /**
     * The only effect is clearing all loggers through CasinoApplication; callers always receive
     * null.
     */
    public static File getLogFile(Context context) {
        CasinoApplication.clearAllLoggers();
        return null;
    }

    /**
     * Milliseconds from now until the given epoch time; negative once that time has passed.
     */
    public static long getDelay(long when) {
        return when - System.currentTimeMillis();
    }

    @Nullable
    public static LgCuInf getLGCUINF(Context context) {
        String savedCookieValue = PreferenceStorage.getInstance().getSavedCookieValue(context, GameWebViewClient.SiteCookie.LG_CU_INF);
        if (TextUtils.isEmpty(savedCookieValue)) {
            return null;
        }
        // The pipe is escaped because split takes a regex. split also drops trailing empty fields,
        // so "A|B" fills only customerCurrency and operator and leaves every later field null.
        String[] lg_cu_in = savedCookieValue.split("\\|");
        LgCuInf lgCuInf = new LgCuInf();
        // Fields are mapped by position. Index 5 has no case, so the sixth field is discarded, and
        // any field after index 9 is ignored.
        for (int i = 0; i < lg_cu_in.length; i++) {
            switch (i) {
                case 0: {
                    lgCuInf.customerCurrency = lg_cu_in[i];
                    break;
                }
                case 1: {
                    lgCuInf.operator = lg_cu_in[i];
                    break;
                }
                case 2: {
                    lgCuInf.bonusPlan = lg_cu_in[i];
                    break;
                }
                case 3: {
                    lgCuInf.language = lg_cu_in[i];
                    break;
                }
                case 4: {
                    lgCuInf.countryResidence = lg_cu_in[i];
                    break;
                }
                case 6: {
                    lgCuInf.customerState = lg_cu_in[i];
                    break;
                }
                case 7: {
                    lgCuInf.webSitePartner = lg_cu_in[i];
                    break;
                }
                case 8: {
                    lgCuInf.customerGroup = lg_cu_in[i];
                    break;
                }
                case 9: {
                    lgCuInf.customerGroupTier = lg_cu_in[i];
                    break;
                }
            }
        }
        return lgCuInf;
    }

    public static String getLGCUINFAsString(Context context) {
        LgCuInf lgCuInf = getLGCUINF(context);
        if (lgCuInf == null) {
            return null;
        }
        // HashMap gives no fixed iteration order, so the order of the four pairs in the output is
        // unspecified. A null field is appended as the text "null".
        Map<String, String> lgcuinf = new HashMap<>();
        lgcuinf.put("customerState", lgCuInf.customerState);
        lgcuinf.put("customerGroup", lgCuInf.customerGroup);
        lgcuinf.put("customerGroupTier", lgCuInf.customerGroupTier);
        lgcuinf.put("bonusPlan", lgCuInf.bonusPlan);
        StringBuilder lgcuinfStr = new StringBuilder();
        for (Map.Entry<String, String> entry : lgcuinf.entrySet()) {
            // Every pair, including the first, starts with "&", so the result can be appended
            // straight onto an existing query, e.g. "&bonusPlan=B&customerState=S...". Values are
            // not URL-encoded.
            lgcuinfStr.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return lgcuinfStr.toString();
    }

    /**
     * True only when the instant falls within New York daylight saving time; in winter, standard
     * time, it returns false.
     */
    public static boolean ifTimeInEST(Date date) {
        TimeZone fromTZ = TimeZone.getTimeZone("America/New_York");
        return fromTZ.inDaylightTime(date);
    }

    public static String readFromAssets(String name, Context context) {
        InputStream input = null;
        InputStreamReader inputStream = null;
        StringBuilder text = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            input = context.getResources().getAssets()
                    .open(name, AssetManager.ACCESS_RANDOM);
            inputStream = new InputStreamReader(input);
            bufferedReader = new BufferedReader(inputStream);
            String line;
            // readLine strips line terminators and lines are appended with no separator, so a
            // multi-line asset comes back as one line.
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (input != null) {
                    input.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return text.toString();
    }

    /**
     * @param context, used to get The Content Resolver for retrieving and modifying preferences
     * @return the best interface to use for retrieving and modifying preference values.
     * <p>
     * Utility function for retrieving and modifying preference values.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Drawable getDrawable(Context context, int identifier) {
        Drawable drawable;
        // From Lollipop on, the theme-aware overload is used so theme attributes in the drawable
        // resolve; older versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(identifier, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(identifier);
        }
        return drawable;
    }

    public static int dp2px(Context context, int size) {
        Resources r = context.getResources();
        // For example, 16dp at density 2.0 gives 32px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
    }

    public static int px2dp(Context context, int size) {
        Resources r = context.getResources();
        // Inverse of dp2px, also truncating: 33px at density 2.0 gives 16dp.
        return (int) (size / r.getDisplayMetrics().density);
    }

    public static boolean isSchedulersAlready() {
        // Returns true only when both getInstance calls finish without throwing; an exception from
        // either one yields false.
        try {
            GeoCheckScheduler.getInstance();
            SessionDurationScheduler.getInstance();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is the request code passed with the resolution dialog, so the activity can
                // recognize the outcome in onActivityResult.
                googleAPI.getErrorDialog(activity, result,
                        9000).show();
            }
            // Also returns false, without showing a dialog, when the error cannot be resolved by
            // the user.
            return false;
        }
        return true;
    }

    public static void removeAllStickyEvents() {
        // Each of the three sticky events is removed only if one is present, so a subscriber
        // registering later does not receive a stale dismissal or geo-check success.
        DismissGeoDialogEvent stickyGeoDialogEvent = EventBus.getDefault().getStickyEvent(DismissGeoDialogEvent.class);
        DismissPopUpEvent stickypopUpEvent = EventBus.getDefault().getStickyEvent(DismissPopUpEvent.class);
        GeoCheckSuccessEvent stickyGeoCheckSuccessEvent = EventBus.getDefault().getStickyEvent(GeoCheckSuccessEvent.class);
        if (stickyGeoDialogEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyGeoDialogEvent);
        }
        if (stickypopUpEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickypopUpEvent);
        }
        if (stickyGeoCheckSuccessEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyGeoCheckSuccessEvent);
        }
    }

    public static void showUrlInBrowser(Context context, Intent intent) {
        // A link is opened only when the intent has extras and the boolean flag is true; otherwise
        // the reason is logged.
        if (intent != null && intent.getExtras() != null) {
            boolean isNeedToShowPushUrl = intent.getExtras()
                    .getBoolean("com.ongame.androidwrapper.penncasinoNEED_SHOW_LINK_IN_BROWSER", false);
            if (isNeedToShowPushUrl) {
                String pushUrl = intent.getStringExtra("com.ongame.androidwrapper.penncasinoPUSH_URL");
                if (!TextUtils.isEmpty(pushUrl)) {
                    try {
                        // Any exception from startActivity, such as ActivityNotFoundException when
                        // no app handles the URI, is logged and swallowed.
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(pushUrl));
                        VLog.d(Utils.class, "Start browser with url: " + pushUrl);
                        context.startActivity(viewIntent);
                    } catch (Exception e) {
                        VLog.d(Utils.class, "Error while ACTION_VIEW " + e);
                    }
                }
            } else {
                VLog.d(Utils.class, "com.ongame.androidwrapper.penncasinoNEED_SHOW_LINK_IN_BROWSER false");
            }
        } else {
            VLog.d(Utils.class, "Browser intent without extras or null");
        }
    }

    /**
     * On an encoding error the input is returned unchanged.
     */
    public static String urlDecode(String s) {
        try {
            // Decodes "+" to a space and %XX sequences as UTF-8 bytes. A malformed escape such as
            // "%zz" throws IllegalArgumentException, which is not caught here.
            s = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.d(Utils.class, "Error while decode string : " + s);
        }
        return s;
    }

    public static String convertJsonElementToStr(JsonElement jsonElement) {
        String result = "";
        try {
            // Strips every double quote from the JSON text: the primitive "abc" becomes abc, and
            // {"a":"b"} becomes {a:b}. A null element throws inside the try, and "" is returned.
            result = jsonElement.toString().replaceAll("\"", "");
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isTablet(Context context) {
        // Masks the screen-size bits; LARGE and XLARGE both count as tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setCredentials(String url) {
        // Cookie acceptance is turned on before reading the cookie string for the URL.
        CookieManager.getInstance().setAcceptCookie(true);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie == null) VLog.d(MainActivity.class, "cookie Null");
        if (cookie != null) {
            String newSessionKey;
            String userId;

            // The cookie header has the form "a=1; b=2", and each ";"-separated token becomes one
            // candidate cookie.
            StringTokenizer tokens = new StringTokenizer(cookie, ";");
            List<HttpCookie> cookies = new LinkedList<>();
            while (tokens.hasMoreTokens()) {
                try {
                    // split("=") cuts at every "=", so "k=a=b" keeps only "a" as the value. Tokens
                    // without "=" fail the length check, and names HttpCookie rejects are skipped
                    // by the catch.
                    String[] split = tokens.nextToken().split("=");
                    if (split.length > 1) {
                        cookies.add(new HttpCookie(split[0], split[1]));
                    }
                } catch (Exception ignored) {
                    // NOSONAR
                }
            }
            newSessionKey = Utils.getCookieValue(GameWebViewClient.SiteCookie.LG_AP_SID, cookies);
            userId = Utils.getCookieValue(GameWebViewClient.SiteCookie.LG_CU_AID, cookies);

            if (newSessionKey == null) VLog.d(MainActivity.class, "newSessionKey Null");
            if (userId == null) VLog.d(MainActivity.class, "mUserId Null");
            // Both values are required; if either cookie is missing, the schedulers keep whatever
            // credentials they already held.
            if (userId != null && newSessionKey != null) {
                GeoCheckScheduler.getInstance().setCredential(userId, newSessionKey);
                GeoCheckScheduler.getInstance().setCookie(cookie);
                SessionDurationScheduler.getInstance().setSessionKey(newSessionKey);
            }
        }
    }

    /**
     * Same parsing as setCredentials but without the length check, so a token lacking "=" throws
     * inside the try and is skipped. Returns null for a null cookie string or an absent token.
     */
    public static String getCookieToken(String cookie, String token) {
        String result = null;
        if (cookie != null) {
            StringTokenizer tokens = new StringTokenizer(cookie, ";");
            List<HttpCookie> cookies = new LinkedList<>();
            while (tokens.hasMoreTokens()) {
                try {
                    String[] split = tokens.nextToken().split("=");
                    cookies.add(new HttpCookie(split[0], split[1]));
                } catch (Exception ignored) {
                    // NOSONAR
                }
            }
            result = Utils.getCookieValue(token, cookies);
        }
        return result;
    }

    /**
     * Groups the runtime permissions the app requests, with helpers that check which are still
     * missing.
     */
    public static class CasinoPermissions {

        final static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        final static String[] telephonePermissions = {Manifest.permission.CALL_PHONE};
        final static String[] contactsPermissions = {Manifest.permission.GET_ACCOUNTS};
        /**
         * Filled by the static block below: the storage pair from Jelly Bean on, and an empty
         * array on older versions.
         */
        static String[] storagePermissions;

        static {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                storagePermissions = new String[]{};
            }
        }

        /**
         * Builds a new list on each call, in the order location, contacts, storage, telephone.
         */
        public static List<String> getAllPermissions() {
            List<String> permissions = new ArrayList<>();
            permissions.addAll(Arrays.asList(locationPermissions));
            permissions.addAll(Arrays.asList(contactsPermissions));
            permissions.addAll(Arrays.asList(storagePermissions));
            permissions.addAll(Arrays.asList(telephonePermissions));
            return permissions;
        }

        public static boolean isAllPermissionGranted(Context context) {
            List<String> permissionsNotGranted;
            try {
                // If getPermissionNotGranted returns null, Arrays.asList throws
                // NullPointerException, and the catch turns that into a false result.
                permissionsNotGranted = Arrays.asList(getPermissionNotGranted(context));
            } catch (Exception e) {
                permissionsNotGranted = null;
            }

            if (permissionsNotGranted == null) {
                return false;
            }
            if (permissionsNotGranted.size() == 0) {
                return true;
            }
            if (permissionsNotGranted.contains(null)) {
                return false;
            }
            // The listed permissions were all just found not granted, so a non-empty list yields
            // true only if every one became granted between the two checks.
            for (String permission : permissionsNotGranted) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns each permission from getAllPermissions that ContextCompat reports as not
         * granted; an empty array means all are granted.
         */
        public static String[] getPermissionNotGranted(Context context) {
            List<String> allPermissions = getAllPermissions();
            List<String> permissionsNotGranted = new ArrayList<>();
            if (allPermissions == null) {
                return null;
            }
            if (allPermissions.size() == 0) {
                return null;
            }
            if (allPermissions.contains(null)) {
                return null;
            }
            for (String permission : allPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(permission);
                }
            }
            return permissionsNotGranted.toArray(new String[0]);
        }

        public static boolean isPermissionGranted(Context context, String permission) {
            // Asks PackageManager whether the permission is granted to this app's package name,
            // instead of using the context-based check the other helpers use.
            return context.getPackageManager().checkPermission(permission, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Holds the fields of the saved LG_CU_INF cookie, filled by position in getLGCUINF; any field
     * may be null when the value has fewer parts.
     */
    public static class LgCuInf {
        public String customerCurrency;
        public String operator;
        public String bonusPlan;
        public String language;
        public String countryResidence;
        public String customerState;
        public String webSitePartner;
        public String customerGroup;
        public String customerGroupTier;
    }

    public static void postSentryEventEnvironment(String message, String logger) {
        // Sends an event tagged with the "Production" environment and the given logger name.
        Sentry.capture(new EventBuilder()
                .withMessage(message)
                .withEnvironment("Production")
                .withLogger(logger));
    }

    public static void postSentryEventEnvironment(String message) {
        // Same as the two-argument overload but with no logger name set.
        Sentry.capture(new EventBuilder()
                .withMessage(message)
                .withEnvironment("Production"));
    }

    public static void postSentryEvent(@NonNull String message) {
        // Captures only the plain message, with no environment or logger tag.
        Sentry.capture(message);
    }
}
